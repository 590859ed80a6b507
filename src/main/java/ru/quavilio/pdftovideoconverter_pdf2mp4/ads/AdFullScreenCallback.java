package ru.quavilio.pdftovideoconverter_pdf2mp4.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * Attached to each loaded interstitial. Every outcome clears AdmobAds.interstitialAd, so
 * isInterstitialReady returns false and loadInterstitial may request a new ad.
 */
public final class AdFullScreenCallback extends FullScreenContentCallback {

  // Ссылка на AdmobAds — владелец обработчиков событий полноэкранной рекламы
  public final AdmobAds ads;

  public AdFullScreenCallback(AdmobAds manager) {
    super();
    this.ads = manager;
  }
  // Сбрасываем ссылку после показа, объект нельзя использовать повторно
  @Override
  public final void onAdDismissedFullScreenContent() {
    super.onAdDismissedFullScreenContent();
    ads.interstitialAd = null;
    if (ads.host != null) {
      MainActivity mainActivity = (MainActivity) ads.host.getAdsActivity();

      mainActivity.onAdClosed();
    } else {
      // A dismissal with no host is replayed from AdmobAds.onResume.
      ads.pendingDismissed = true;
    }
  }

  @Override
  public final void onAdFailedToShowFullScreenContent(AdError e) {
    super.onAdFailedToShowFullScreenContent(e);
    ads.interstitialAd = null;
    // The ad ends without showing: the host goes on as after a dismissal.
    onAdDismissedFullScreenContent();
  }

  @Override
  public final void onAdShowedFullScreenContent() {
    super.onAdShowedFullScreenContent();
    ads.interstitialAd = null;
  }

  @Override
  public final void onAdClicked() {
    super.onAdClicked();
  }
}
