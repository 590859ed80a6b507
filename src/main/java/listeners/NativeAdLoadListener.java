package listeners;

import com.google.android.gms.ads.nativead.NativeAd;

import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdmobAds;

/**
 * Keeps the loaded native ad. Without a host the result is kept in pendingNativeLoaded, which
 * AdmobAds.onResume replays with the stored ad.
 */
public final class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {
    public final AdmobAds ads;

    public NativeAdLoadListener(AdmobAds ads) {
        this.ads = ads;
    }

    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        ads.nativeLoading = false;
        ads.nativeAd = ad;
        if (ads.host != null) ads.host.onNativeLoaded();
        else ads.pendingNativeLoaded = true;
    }
}
