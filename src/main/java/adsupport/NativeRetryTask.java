package adsupport;

import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdmobAds;

/**
 * Retries the native ad load through the host's activity. Without a host the request is kept in
 * pendingNativeRequest and replayed from AdmobAds.onResume.
 */
public final class NativeRetryTask implements Runnable {
    public final AdmobAds ads;

    public NativeRetryTask(AdmobAds ads) {
        this.ads = ads;
    }

    @Override
    public void run() {
        if (ads.host != null) ads.loadNative(ads.host.getAdsActivity());
        else ads.pendingNativeRequest = true;
    }
}
