package adsupport;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdmobAds;

/**
 * Called once the ads SDK has initialised. Without a host the callback is kept in a pending flag
 * and replayed from AdmobAds.onResume.
 */
public final class InitListener implements OnInitializationCompleteListener {
    public final AdmobAds ads;

    public InitListener(AdmobAds ads) {
        this.ads = ads;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        ads.sdkInitialized = true;
        if (ads.host != null) ads.host.onAdsInitialized();
        else ads.pendingInitCallback = true;
    }
}
