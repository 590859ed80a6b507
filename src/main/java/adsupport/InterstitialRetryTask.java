package adsupport;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdmobAds;

/**
 * Retries the interstitial load through the host's activity. Without a host the request is kept
 * in pendingInterstitialRequest and replayed from AdmobAds.onResume.
 */
public final class InterstitialRetryTask implements Runnable {
    public final AdmobAds ads;

    public InterstitialRetryTask(AdmobAds ads) {
        this.ads = ads;
    }

    @Override
    public void run() {
        if (ads.host != null) ads.loadInterstitial((MainActivity) ads.host.getAdsActivity());
        else ads.pendingInterstitialRequest = true;
    }
}
