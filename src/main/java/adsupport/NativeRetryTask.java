package adsupport;

import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdmobAds;

/**
 * Kind 2 (the only kind used): retries the native ad load through the host's activity. Without a
 * host the request is kept in pendingNativeRequest and replayed from AdmobAds.onResume.
 */
public final class NativeRetryTask implements Runnable {
    public final int kind;
    public final Object target;

    public NativeRetryTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        AdmobAds ads = (AdmobAds) target;
        if (ads.host != null) ads.loadNative(ads.host.getAdsActivity());
        else ads.pendingNativeRequest = true;
    }
}
