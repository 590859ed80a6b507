// Stand-in for AppMetrica's YandexMetrica: records activation and activity tracking so a test can see them; sends nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public class YandexMetrica {
    private static YandexMetricaConfig activatedConfig;
    private static boolean activityAutoTracking;

    public static void activate(Context context, YandexMetricaConfig config) {
        activatedConfig = config;
    }

    public static void enableActivityAutoTracking(Application application) {
        activityAutoTracking = true;
    }

    /** Test hook: the config of the last activate call, or null. */
    public static YandexMetricaConfig getActivatedConfig() {
        return activatedConfig;
    }

    /** Test hook: whether enableActivityAutoTracking was called. */
    public static boolean isActivityAutoTrackingEnabled() {
        return activityAutoTracking;
    }
}
