/*
 * Robolectric tests that drive MainActivity's support screen, in-app ad removal and ad loading by
 * clicking views and draining the main looper. Each test resets the shared static state, launches
 * the activity from the package's launch intent and asserts on views, prefs flags, toasts, dialogs
 * and the admobAds fields. A restart is simulated by creating a new AppPrefs over the same
 * application and launching a second activity. Only what AppPrefs persisted carries over to that
 * second activity. The hidden debug menu is reached through openDebugMenu, which several tests
 * share.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import app.pdfrender.FrameAnimator;
import com.android.billingclient.api.a_2;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import prefs.AppPrefs;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;

@RunWith(RobolectricTestRunner.class)
public class SupportAdsTest {
    /**
     * The Robolectric application, used to build launch intents and fresh AppPrefs instances.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        a_2.reset();
        // AppPrefs.instance and MainActivity.editorFrames are static and outlive one activity, so
        // they are replaced and cleared here. Without this, flags or frames from an earlier test
        // would reach the next.
        AppPrefs.instance = new AppPrefs(app);
        MainActivity.editorFrames.clear();
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs what those
     * steps posted. The controller is returned so a test can later pause and resume the same
     * activity.
     */
    private ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    private MainActivity start() {
        return launch().get();
    }

    /**
     * Runs every task queued on the main looper up to now, but not delayed ones. Tests that need a
     * delay to pass use idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks often post their work, so the looper is drained before the caller asserts on the
     * result.
     */
    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Four taps on the version label must leave no dialog showing, and the fifth must show one.
     * This proves the menu opens on exactly the fifth tap.
     */
    private static AlertDialog openDebugMenu(MainActivity a) {
        for (int i = 0; i < 4; i++) click(a, R.id.tv_support_version);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.tv_support_version);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Opening support must hide the editor and stop the preview animation, and show both offered
     * prices. Going back must restore the editor and restart the animation.
     */
    @Test
    public void supportScreenShowsPricesPausesAndBackPlaysPreview() {
        a_2.offerProduct("remove_ads_v1", "inapp", "1.99 $");
        a_2.offerProduct("donate_v1", "inapp", "0.99 $");
        MainActivity a = start();
        // the preview's drawing thread, which the surface (absent under Robolectric) would start
        a.videoView.renderer = new FrameAnimator(a.videoView.getHolder(), a);
        a.videoView.renderer.setAnimating(true);

        click(a, R.id.iv_support);
        assertEquals(View.VISIBLE, a.supportInclude.getVisibility());
        assertEquals(View.GONE, a.editorInclude.getVisibility());
        // The renderer was set animating just above, so false here means opening support paused
        // it.
        assertFalse(a.videoView.renderer.animating);
        assertEquals("1.99 $", text(a, R.id.tv_support_ads_value));
        assertEquals("0.99 $", text(a, R.id.tv_support_donate_value));

        click(a, R.id.iv_toolbar_back);
        assertEquals(View.VISIBLE, a.editorInclude.getVisibility());
        assertEquals(View.GONE, a.supportInclude.getVisibility());
        assertTrue(a.videoView.renderer.animating);
    }

    /**
     * Ads are removed only once remove_ads_v1 is paid. Clicks without payment, the debug switches
     * and a paid donation all leave AD_REMOVED clear and the single banner in place.
     */
    @Test
    public void removeAdsOnlyOncePaidAndStaysRemovedAfterRestart() {
        a_2.offerProduct("remove_ads_v1", "inapp", "1.99 $");
        a_2.offerProduct("donate_v1", "inapp", "0.99 $");
        MainActivity a = start();
        AdView banner = a.admobAds.bannerView;
        click(a, R.id.iv_support);

        // unpaid: nothing changes
        click(a, R.id.btn_remove_ads);
        click(a, R.id.btn_donate);
        // With nothing paid, the three clicks keep the same banner object in the container and end
        // with the error_purchase toast.
        click(a, R.id.iv_ads);
        assertFalse(AppPrefs.instance.getFlag("AD_REMOVED"));
        assertEquals(1, a.adContainer.getChildCount());
        assertEquals(banner, a.admobAds.bannerView);
        assertEquals(a.getString(R.string.error_purchase), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // the hidden debug switches do not pay
        AlertDialog menu = openDebugMenu(a);
        menu.findViewById(R.id.switchDebugPro).performClick();
        menu.findViewById(R.id.switchDebugAds).performClick();
        click(a, R.id.btn_remove_ads);
        assertFalse(AppPrefs.instance.getFlag("AD_REMOVED"));
        assertEquals(1, a.adContainer.getChildCount());

        // a paid donation removes no ads
        a_2.markPaid("donate_v1");
        click(a, R.id.btn_donate);
        assertFalse(AppPrefs.instance.getFlag("AD_REMOVED"));

        // After remove_ads_v1 is marked paid, going back and tapping the ads icon sets the flag,
        // empties the ad container, and drops both the banner and host references.
        a_2.markPaid("remove_ads_v1");
        click(a, R.id.iv_toolbar_back);
        click(a, R.id.iv_ads);
        assertTrue(AppPrefs.instance.getFlag("AD_REMOVED"));
        assertEquals(0, a.adContainer.getChildCount());
        assertNull(a.admobAds.bannerView);
        assertNull(a.admobAds.host);

        assertRemovedAfterRestart();
    }

    /**
     * The purchase is paid before launch, so startup alone must remove the ads without any click.
     */
    @Test
    public void restoredPurchaseRemovesAds() {
        a_2.markPaid("remove_ads_v1");
        MainActivity a = start();
        assertTrue(AppPrefs.instance.getFlag("AD_REMOVED"));
        assertEquals(0, a.adContainer.getChildCount());
        assertNull(a.admobAds.bannerView);

        assertRemovedAfterRestart();
    }

    /**
     * The new AppPrefs reads only what was persisted. A null admobAds means the restarted activity
     * creates no ad object at all, and its remove-ads button is disabled. Its support value reads
     * as bought.
     */
    private void assertRemovedAfterRestart() {
        AppPrefs.instance = new AppPrefs(app);
        MainActivity b = start();
        assertNull(b.admobAds);
        assertEquals(0, b.adContainer.getChildCount());
        assertFalse(b.findViewById(R.id.btn_remove_ads).isEnabled());
        click(b, R.id.iv_support);
        assertEquals(b.getString(R.string.bought), text(b, R.id.tv_support_ads_value));
        // no ad before opening a file: the picker opens at once
        click(b, R.id.iv_toolbar_back);
        click(b, R.id.iv_add_file);
        assertEquals(View.GONE, b.adsLoadingView.getVisibility());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(b).getNextStartedActivity().getAction());
    }

    /**
     * The restore dialog closes through its negative button. Share and rate both use the store
     * link, and each debug switch writes only its own pref, which survives a restart.
     */
    @Test
    public void restoreShareRateAndDebugMenu() {
        MainActivity a = start();
        click(a, R.id.iv_support);

        click(a, R.id.tv_support_restore);
        AlertDialog restore = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(restore.isShowing());
        assertEquals(a.getString(R.string.close), restore.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        restore.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(restore.isShowing());

        // Built from the package name. The share text need only contain it, while the rate
        // intent's data must equal it exactly.
        String store = "https://play.google.com/store/apps/details?id=" + a.getPackageName();
        click(a, R.id.btn_support_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(store));

        click(a, R.id.btn_support_rate);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        AlertDialog menu = openDebugMenu(a);
        SwitchCompat ads = menu.findViewById(R.id.switchDebugAds);
        SwitchCompat billing = menu.findViewById(R.id.switchDebugPro);
        assertFalse(ads.isChecked() || billing.isChecked());
        // Turning ads on sets only PREF_DEBUG_ADS. Then billing on and ads off leaves ads false
        // and billing true, so each switch writes its own key.
        ads.performClick();
        assertTrue(AppPrefs.instance.getBoolean(AppPrefs.PREF_DEBUG_ADS));
        assertFalse(AppPrefs.instance.getBoolean(AppPrefs.PREF_DEBUG_BILLING));
        billing.performClick();
        ads.performClick();
        assertFalse(AppPrefs.instance.getBoolean(AppPrefs.PREF_DEBUG_ADS));
        assertTrue(AppPrefs.instance.getBoolean(AppPrefs.PREF_DEBUG_BILLING));
        menu.dismiss();

        // After the restart the switches are initialised from the saved prefs, so ads shows off
        // and billing shows on.
        AppPrefs.instance = new AppPrefs(app);
        MainActivity b = start();
        click(b, R.id.iv_support);
        menu = openDebugMenu(b);
        assertFalse(((SwitchCompat) menu.findViewById(R.id.switchDebugAds)).isChecked());
        assertTrue(((SwitchCompat) menu.findViewById(R.id.switchDebugPro)).isChecked());
    }

    /**
     * Ads are initialised on launch with the banner as the container's first child. Failed loads
     * retry only for error code 2, and a native ad result that arrives while paused is attached on
     * resume.
     */
    @Test
    public void adsLoadShowRetryAndReplayAfterPause() {
        // Sets the all-files-access app op to MODE_ERRORED for this uid and package before launch.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> controller = launch();
        MainActivity a = controller.get();
        assertTrue(a.admobAds.sdkInitialized);
        AdView banner = a.admobAds.bannerView;
        assertEquals(banner, a.adContainer.getChildAt(0));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // a banner load failing: code 2 retries after 30 s, other codes do not
        banner.setVisibility(View.GONE);
        // The banner is hidden first so that only a retried load can make it visible again. With
        // code 3 it is still hidden after 31 s.
        a.admobAds.bannerListener.onAdFailedToLoad(new LoadAdError(3, "no fill"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, banner.getVisibility());
        a.admobAds.bannerListener.onAdFailedToLoad(new LoadAdError(2, "network"));
        // With code 2 it is still hidden at 29 s and visible at 30 s, so the retry fires after
        // exactly 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.GONE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // the interstitial alike
        a.admobAds.interstitialCallback.onAdFailedToLoad(new LoadAdError(1, "invalid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(a.admobAds.interstitialAd);
        // Code 1 leaves interstitialAd null after 31 s, while code 2 yields an ad after 30 s.
        a.admobAds.interstitialCallback.onAdFailedToLoad(new LoadAdError(2, "network"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(a.admobAds.interstitialAd);

        // the permission screen's native ad, its result arriving while paused
        a.requestStoragePermission();
        assertEquals(View.VISIBLE, a.permissionLayout.getVisibility());
        // The looper is drained while paused, so the native ad result lands then and nothing is
        // attached. Resume then adds exactly one child whose headline matches the loaded ad.
        controller.pause();
        idle();
        assertEquals(0, a.nativeAdLayout.getChildCount());
        controller.resume();
        idle();
        assertEquals(1, a.nativeAdLayout.getChildCount());
        TextView headline = a.nativeAdLayout.findViewById(R.id.ad_headline);
        assertEquals(a.admobAds.nativeAd.getHeadline(), headline.getText().toString());
    }
}
