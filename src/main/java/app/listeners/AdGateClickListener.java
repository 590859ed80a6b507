/*
 * Handles a click that puts an action behind an interstitial ad. When ads are removed or no ad
 * object exists, it goes straight to the activity's ad-closed path; otherwise it shows a ready ad
 * or starts loading one.
 */
package app.listeners;

import android.view.View;

import prefs.AppPrefs;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class AdGateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AdGateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        // Reset before every branch, including the early onAdClosed call.
        activity.pendingAdAction = 0;
        if (AppPrefs.instance.getBoolean("AD_REMOVED") || activity.admobAds == null) {
            activity.onAdClosed();
            return;
        }
        if (activity.admobAds.isInterstitialReady()) {
            activity.admobAds.showInterstitial(activity);
            return;
        }
        // No ad is ready yet, so the loading view is shown while a load is started.
        activity.adsLoadingView.setVisibility(View.VISIBLE);
        activity.admobAds.loadInterstitial(activity);
        // Runs hideLoadingTask after 5000 ms as a limit on how long the loading view waits for
        // the interstitial.
        activity.mainHandler.postDelayed(activity.hideLoadingTask, 5000);
    }
}
