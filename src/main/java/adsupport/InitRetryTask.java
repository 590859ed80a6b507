package adsupport;

import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdmobAds;

/**
 * Retries the SDK initialisation through the host's activity. Without a host the request is kept
 * in pendingInitAds and replayed from AdmobAds.onResume.
 */
public final class InitRetryTask implements Runnable {
    public final AdmobAds ads;

    public InitRetryTask(AdmobAds ads) {
        this.ads = ads;
    }

    @Override
    public void run() {
        if (ads.host != null) ads.initialize(ads.host.getAdsActivity());
        else ads.pendingInitAds = true;
    }
}
