package ru.quavilio.pdftovideoconverter_pdf2mp4.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

/**
 * What AdmobAds reports to the activity that hosts its ads. AdmobAds.host is set only while the
 * activity is resumed.
 */
public interface ActivityAdsHandler {
    void onBannerLoaded(AdView adView);

    void onAdsInitialized();

    void onInterstitialLoaded();

    void onNativeLoaded();

    Activity getAdsActivity();
}
