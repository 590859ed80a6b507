/*
 * Manages the app's AdMob ads of three kinds (banner, interstitial, native): it starts the SDK,
 * loads each kind, shows the interstitial and frees them all when the owning lifecycle is
 * destroyed. SDK callbacks usually report to the host (an ActivityAdsHandler, cast to MainActivity
 * where needed). When host is null, they set pending flags instead, and onResume replays those
 * flags once a host is present. Loads that fail with error code 2 are retried by posting a retry
 * task on mainHandler after 30 seconds. Every load and show first checks the AD_REMOVED flag in
 * AppPrefs, so AppPrefs.instance must already exist, as App.onCreate sets it up.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

import listeners.NativeAdLoadListener;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.ActivityAdsHandler;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

import adsupport.InitListener;
import adsupport.InitRetryTask;
import adsupport.InterstitialRetryTask;
import adsupport.NativeRetryTask;

import prefs.AppPrefs;

import tasks.BannerRetryTask;

public class AdmobAds implements DefaultLifecycleObserver {

  // Флаги «отложенного» действия: события SDK могут наступить в момент,
  // когда получатель событий недоступен
  public boolean pendingDismissed = false;
  public boolean pendingInterstitialFailed = false;
  public boolean pendingInterstitialLoaded = false;
  public boolean pendingBannerLoad = false;
  public boolean pendingNativeLoaded = false;
  /**
   * Both flags are cleared at the start of initialize() and are read only in onResume, which calls
   * host.onAdsInitialized or re-runs initialize once a host is present.
   */
  public boolean pendingInitCallback = false;
  public boolean pendingInitAds = false;
  public boolean pendingInterstitialRequest = false;
  public boolean pendingNativeRequest = false;

  // Служебные флаги, предотвращающие дублирующую загрузку того же типа рекламы
  public boolean interstitialLoading = false;
  public boolean bannerLoading = false;
  public boolean nativeLoading = false;

  // SDK инициализирован — нельзя использовать до MobileAds.initialize()
  public boolean sdkInitialized = false;
  /**
   * Set by loadBanner when it is called before sdkInitialized becomes true.
   */
  public boolean pendingBannerRequest = false;

  // Флаги запросов загрузки, поступивших до инициализации SDK
  public boolean pendingInterstitialShow = false;
  public boolean pendingNativeShow = false;

  // Получатель событий рекламы
  public ActivityAdsHandler host = null;

  // Загруженные рекламные объекты
  public AdView bannerView;
  public InterstitialAd interstitialAd;
  public NativeAd nativeAd;

  // Все обратные вызовы размещённые через Handler выполняются в главном потоке UI
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  // Колбэк полноэкранной рекламы
  // Если host == null, результат сохраняется флагом
  public final InterstitialAdLoadCallback interstitialCallback =
    new InterstitialAdLoadCallback() {

      // Полноэкранная реклама загружена успешно — сохраняем её в переменную
      @Override
      public final void onAdLoaded(InterstitialAd ad) {
        // The loading flag is cleared before anything else, so a later loadInterstitial is not
        // blocked by the guard on interstitialLoading.
        interstitialLoading = false;
        interstitialAd = ad;
        // Each loaded ad gets its own AdFullScreenCallback, which sets interstitialAd back to null
        // when the ad is shown, fails or is dismissed, and tells MainActivity when it closes.
        interstitialAd.setFullScreenContentCallback(
          new AdFullScreenCallback(AdmobAds.this));
        // With no host, the result waits in pendingInterstitialLoaded until onResume calls
        // host.onInterstitialLoaded.
        if (host != null) host.onInterstitialLoaded();
        else pendingInterstitialLoaded = true;
      }

      // Реклама не загрузилась, код 2 означает ошибку сети
      // и на этот случай запускается повторная попытка загрузки через 30 секунд
      @Override
      public final void onAdFailedToLoad(LoadAdError e) {
        super.onAdFailedToLoad(e);
        interstitialLoading = false;
        e.getMessage(); // сообщение об ошибке из SDK (для отладки)
        interstitialAd = null;
        if (host != null) {
          MainActivity mainActivity = (MainActivity) host.getAdsActivity();

          // The queued hideLoadingTask is cancelled and the loading view is hidden at once, then
          // onAdClosed lets the activity carry on as if an ad had been closed.
          mainActivity.mainHandler.removeCallbacks(mainActivity.hideLoadingTask);
          mainActivity.adsLoadingView.setVisibility(View.GONE);
          mainActivity.onAdClosed();
        } else {
          pendingInterstitialFailed = true;
        }

        // Only code 2 is retried. For example, a code 2 failure posts interstitialRetry to run 30
        // 000 ms later, while any other code ends the attempt with no retry.
        if (e.getCode() == 2) mainHandler.postDelayed(interstitialRetry, 30_000);
      }
    };

  // Колбэк баннерной рекламы
  public final com.google.android.gms.ads.AdListener bannerListener =
    new com.google.android.gms.ads.AdListener() {

      // После загрузки показываем скрытый баннер
      @Override
      public final void onAdLoaded() {
        super.onAdLoaded();
        bannerLoading = false;

        // bannerView may already have been cleared by release() before the load result arrives.
        if (bannerView == null) return;
        if (bannerView.getVisibility() == View.GONE) {
          bannerView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public final void onAdFailedToLoad(LoadAdError e) {
        super.onAdFailedToLoad(e);
        bannerLoading = false;
        e.getMessage();
        // This uses the same rule as the interstitial: only code 2 schedules bannerRetry, 30
        // seconds later.
        if (e.getCode() == 2) {
          mainHandler.postDelayed(bannerRetry, 30_000);
        }
      }

      @Override
      public final void onAdClicked() {
        super.onAdClicked();
      }
    };

  // Объекты используются как Runnable и ставятся в очередь Handler
  public final BannerRetryTask bannerRetry = new BannerRetryTask(this);
  public final InterstitialRetryTask interstitialRetry = new InterstitialRetryTask(this);
  public final NativeRetryTask nativeRetry = new NativeRetryTask(this);
  public final InitRetryTask initRetry = new InitRetryTask(this);

  // В конструкторе регистрируем AdmobAds как наблюдателя жизненного цикла,
  // после lifecycle.addObserver(this) методы onCreate/onPause/onResume/onDestroy будут автоматически вызываться
  public AdmobAds(Lifecycle lifecycle) {
    // Once registered, the lifecycle calls the overrides below, and onDestroy hands cleanup to
    // release().
    lifecycle.addObserver(this);
  }

  @Override
  public final void onCreate(LifecycleOwner owner) {

  }

  @Override
  public final void onStart(LifecycleOwner owner) {

  }

  @Override
  public final void onStop(LifecycleOwner owner) {

  }

  @Override
  public final void onDestroy(LifecycleOwner owner) {
    release();
  }

  // Поле nativeAd не освобождается самим SDK — нужно явно вызвать ad.destroy()
  public final void release() {
    // The loading flags are reset so that a later load is not blocked by a request that was in
    // flight here.
    interstitialLoading = false;
    bannerLoading = false;
    nativeLoading = false;
    if (bannerView != null) {
      // The banner is paused and destroyed before the reference is dropped, so the AdView does no
      // further work.
      bannerView.pause();
      bannerView.destroy();
      bannerView.removeAllViews();
      bannerView = null;
    }

    if (interstitialAd != null) interstitialAd = null;
    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }

    // Queued banner, interstitial and native retries are removed so that none of them runs after
    // the ads are released.
    mainHandler.removeCallbacks(bannerRetry);
    mainHandler.removeCallbacks(interstitialRetry);
    mainHandler.removeCallbacks(nativeRetry);
  }

  // Инициализация SDK; при ошибке повторная попытка через 3 секунды
  public final void initialize(Context context) {
    // Any deferred init request is dropped, because initialization is now happening directly.
    pendingInitCallback = false;
    pendingInitAds = false;

    // An exception from initialization or from the request configuration leaves sdkInitialized
    // false and posts initRetry to run after 3000 ms.
    try {
      MobileAds.initialize(context, new InitListener(this));
      // The list is empty, so the configuration registers no test devices.
      List<String> testDeviceIds = new ArrayList<>();

      RequestConfiguration configuration =
        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
      MobileAds.setRequestConfiguration(configuration);
    } catch (Exception e) {
      sdkInitialized = false;
      e.getMessage();
      mainHandler.postDelayed(initRetry, 3000);
    }
  }

  // Полноэкранная реклама готова к показу, если реклама не отключена и уже загружена
  public final boolean isInterstitialReady() {
    // This returns false while ads are removed, even if an interstitial is still cached.
    if (AppPrefs.instance.getFlag("AD_REMOVED")) return false;
    return interstitialAd != null;
  }

  // Загрузка баннера; до инициализации SDK запрос откладывается
  public final void loadBanner() {
    // Nothing happens until a bannerView has been assigned, or while ads are removed.
    if (bannerView == null || AppPrefs.instance.getFlag("AD_REMOVED")) return;

    if (!sdkInitialized) {
      pendingBannerRequest = true;
      return;
    }

    // The bannerLoading guard keeps only one banner request in flight. It is cleared in both
    // bannerListener callbacks.
    if (bannerLoading) return;
    bannerLoading = true;
    bannerView.loadAd(new AdRequest.Builder().build());
  }

  public final void loadInterstitial(MainActivity activity) {
    if (AppPrefs.instance.getFlag("AD_REMOVED")) return;

    if (!sdkInitialized) {
      // Before the SDK is ready the request is only recorded in pendingInterstitialShow, and no
      // load starts.
      pendingInterstitialShow = true;
      return;
    }

    // No new load starts while one is running or while an unshown ad is still cached.
    if (interstitialLoading || interstitialAd != null) return;

    interstitialLoading = true;
    InterstitialAd.load(activity,
      "YOUR_INTERSTITIAL_AD_UNIT_ID",
      new AdRequest.Builder().build(),
      interstitialCallback);
  }

  public final void loadNative(Activity activity) {
    if (AppPrefs.instance.getFlag("AD_REMOVED")) return;

    if (!sdkInitialized) {
      pendingNativeShow = true;
      return;
    }

    // This follows the interstitial rule: nothing loads while a native load is in progress or an
    // ad is held.
    if (nativeLoading || nativeAd != null) return;

    nativeLoading = true;
    VideoOptions videoOptions =
      new VideoOptions.Builder().build();
    // A successful native ad goes to NativeAdLoadListener. Failures reach the inline AdListener,
    // which clears nativeLoading and retries code 2 after 30 seconds.
    AdLoader adLoader = new AdLoader.Builder(
      activity, "YOUR_NATIVE_AD_UNIT_ID")
      .forNativeAd(new NativeAdLoadListener(this))
      .withAdListener(new com.google.android.gms.ads.AdListener() {
        @Override
        public final void onAdFailedToLoad(LoadAdError e) {
          super.onAdFailedToLoad(e);
          nativeLoading = false;

          e.getMessage();
          nativeAd = null;

          if (e.getCode() == 2) {
            mainHandler.postDelayed(nativeRetry, 30_000);
          }
        }

        @Override
        public final void onAdClicked() {
          super.onAdClicked();
        }
      })
      .withNativeAdOptions(new NativeAdOptions.Builder()
        .setVideoOptions(videoOptions)
        .build())
      .build();
    adLoader.loadAd(new AdRequest.Builder().build());
  }

  public final void showInterstitial(Activity activity) {
    if (AppPrefs.instance.getFlag("AD_REMOVED")) return;
    if (interstitialAd == null) return;
    // interstitialAd is not cleared here. AdFullScreenCallback sets it to null once the ad is
    // shown or fails to show.
    interstitialAd.show(activity);
  }

  @Override
  public final void onResume(LifecycleOwner owner) {

    if (bannerView != null) {
      bannerView.resume();
    }

    // Deferred work is replayed in a fixed order: init callback, init, interstitial and native
    // requests, banner and native results, dismissal, interstitial failure and interstitial load.
    // Each flag is cleared after it is handled, so each event is delivered once.
    if (host != null) {
      if (pendingInitCallback) {
        host.onAdsInitialized();
        pendingInitCallback = false;
      }

      if (pendingInitAds) {
        MainActivity mainActivity = (MainActivity) host.getAdsActivity();
        // initialize() runs again only if the activity still holds an AdmobAds instance.
        if (mainActivity.admobAds != null)
          mainActivity.admobAds.initialize(mainActivity);

        pendingInitAds = false;
      }

      if (pendingInterstitialRequest) {
        MainActivity mainActivity = (MainActivity) host.getAdsActivity();
        if (mainActivity.admobAds != null)
          mainActivity.admobAds.loadInterstitial(mainActivity);

        pendingInterstitialRequest = false;
      }

      if (pendingNativeRequest) {
        MainActivity mainActivity = (MainActivity) host.getAdsActivity();
        if (mainActivity.admobAds != null)
          mainActivity.admobAds.loadNative(mainActivity);

        pendingNativeRequest = false;
      }

      // A deferred banner result is delivered only if the view has not been released in the
      // meantime.
      if (bannerView != null && pendingBannerLoad) {
        host.onBannerLoaded(bannerView);
        pendingBannerLoad = false;
      }

      if (nativeAd != null && pendingNativeLoaded) {
        host.onNativeLoaded();
        pendingNativeLoaded = false;
      }

      if (pendingDismissed) {
        MainActivity mainActivity = (MainActivity) host.getAdsActivity();

        mainActivity.onAdClosed();
        pendingDismissed = false;
      }

      // The interstitial failure is replayed just as onAdFailedToLoad handles it with a host
      // present: the loading view is hidden and onAdClosed is called.
      if (pendingInterstitialFailed) {
        MainActivity mainActivity = (MainActivity) host.getAdsActivity();

        mainActivity.mainHandler.removeCallbacks(mainActivity.hideLoadingTask);
        mainActivity.adsLoadingView.setVisibility(View.GONE);
        mainActivity.onAdClosed();

        pendingInterstitialFailed = false;
      }

      if (pendingInterstitialLoaded) {
        host.onInterstitialLoaded();
        pendingInterstitialLoaded = false;
      }
    }
  }

  @Override
  public final void onPause(LifecycleOwner owner) {
    // The banner is paused while the owner is paused, and onResume resumes it.
    if (bannerView != null) {
      bannerView.pause();
    }
  }
}
