package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's boolean settings, kept in SharedPreferences. App creates the one instance at start.
 */
public final class AppPrefs {
    public static AppPrefs instance;

    public static final String PREF_DEBUG_ADS = "PREF_DEBUG_ADS";
    public static final String PREF_DEBUG_BILLING = "PREF_DEBUG_BILLING";

    public final SharedPreferences preferences;
    public boolean debugAds;
    public boolean debugBilling;
    /**
     * Set by nothing: while false, purchases go through billing.
     */
    public boolean debugPurchases = false;
    /**
     * Turns on the lifecycle toasts; set by nothing.
     */
    public boolean debug = false;

    public AppPrefs(Context context) {
        this.preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        this.debugAds = getBoolean(PREF_DEBUG_ADS);
        this.debugBilling = getBoolean(PREF_DEBUG_BILLING);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public void setFlag(String key, Boolean value) {
        putBoolean(key, value);
    }

    public boolean isDebugBuild() {
        return debug;
    }
}
