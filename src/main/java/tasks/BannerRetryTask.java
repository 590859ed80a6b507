package tasks;

import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdmobAds;

/**
 * Retries the banner load. The banner view is held by AdmobAds, so no host is needed.
 */
public final class BannerRetryTask implements Runnable {
    public final AdmobAds ads;

    public BannerRetryTask(AdmobAds ads) {
        this.ads = ads;
    }

    @Override
    public void run() {
        ads.loadBanner();
    }
}
