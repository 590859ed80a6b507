/*
 * Runs the app's single screen host: one activity swaps between an editor, a PDF list, a page
 * grid, a support screen and a permission screen by setting currentView and calling
 * updateViewVisibility and updateToolbar. A PDF from the file picker or an ACTION_VIEW intent goes
 * through showRenderDialog. The chosen frames live in the static editorFrames map, which survives
 * activity recreation. Saving starts VideoService with the frames. A receiver registered only
 * between onResume and onPause turns progress, dismiss and saved broadcasts into UI updates. Ad
 * and billing callbacks are attached on resume and detached on pause or destroy.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.activity;

import utils.BitmapDecoder;
import utils.PermissionUtils;
import utils.StorageUtils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import handlers.BrowseClickListener;
import handlers.ClearClickListener;
import handlers.RateClickListener;

import navigation.BackClickListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.gallery.FrameAdapter;
import app.gallery.PdfAdapter;
import app.gallery.PdfPageAdapter;
import app.gallery.TransitionAdapter;
import app.listeners.ActionClickListener;
import app.listeners.ActionClickListener2;
import app.listeners.AdGateClickListener;
import app.listeners.ShowToastRunnable;
import app.listeners.ApplySettingsClickListener;
import app.listeners.CancelRenderClickListener;
import app.listeners.DebugBillingListener;
import app.listeners.DebugMenuClickListener;
import app.listeners.FileSelectionListener;
import app.listeners.FrameTimeSeekBarListener;
import app.listeners.MultiActionClickListener;
import app.listeners.PermissionResultListener;
import app.listeners.PurchaseClickListener;
import app.listeners.ToastRunnable;
import app.listeners.ResetTimingClickListener;
import app.listeners.RestorePurchasesClickListener;
import app.listeners.DebugSwitchListener;
import listeners.ShareAppClickListener;
import app.listeners.ShareVideoClickListener;
import app.listeners.StartRenderClickListener;
import app.listeners.StopSaveClickListener;
import app.listeners.StoragePermissionClickListener;
import app.listeners.TransitionListClickListener;
import app.listeners.TransitionSeekBarListener;
import app.listeners.VideoItemNameComparator;
import app.listeners.VideoViewListenerImpl;
import app.pdfrender.FrameCopier;
import app.pdfrender.PdfPageRenderer;
import app.pdfrender.FrameAnimator;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.ActivityAdsHandler;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdmobAds;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.StorageBean;
import ru.quavilio.pdftovideoconverter_pdf2mp4.service.VideoService;
import ru.quavilio.pdftovideoconverter_pdf2mp4.view.VideoView;

import billing.BillingListener;
import billing.BillingManager;
import billing.PurchaseFlow;

import prefs.AppPrefs;
import app.listeners.CleanupRunnable;
import common.DialogCancelListener;
import callbacks.FrameListener;
import common.FrameTouchCallback;
import common.GrantAccessListener;
import common.JpegQualitySeekListener;
import files.FileEntry;
import files.PdfFile;
import common.NotificationPermissionListener;
import common.RenderTypeChangeListener;
import ui.RenderEndAction;

public class MainActivity extends AppCompatActivity {

    /**
     * Frames of the current project, keyed by their position in the video. It is static, so it
     * outlives a recreated activity: onCreate clears and refills it from the saved bundle, and
     * onSaveInstanceState copies it out. startSaveService reads keys 0 to size minus one in order,
     * so positions must run from 0 without gaps or a null frame is sent. As a ConcurrentHashMap it
     * can be read and written from several threads without external locking.
     */
    public static final ConcurrentHashMap<Integer, FrameImage> editorFrames = new ConcurrentHashMap<>();

    public View mainLayout;
    public View toolbar;

    /**
     * Roots of four screens; the permission screen's root is permissionLayout.
     * updateViewVisibility shows the one matching currentView and hides the rest.
     */
    public View listInclude;
    public View imagesInclude;
    public View editorInclude;
    public View supportInclude;

    public LinearLayout adContainer;
    /**
     * Overlay shown while an ad loads. While it is visible onBackPressed ignores the back key;
     * onInterstitialLoaded or HideLoadingTask hides it again.
     */
    public View adsLoadingView;

    public TextView pagesProgressText;
    public ProgressBar renderProgressBar;
    public TextView percentText;
    /**
     * Progress overlay; like adsLoadingView, while it is visible the back key is ignored.
     */
    public View progressDialog;

    public VideoView videoView;
    public ItemTouchHelper itemTouchHelper;

    /**
     * Which screen is shown, one of the STATE_ values. It starts at the editor and is saved under
     * EXTRA_CURRENT_VIEW. It drives updateViewVisibility, updateToolbar and onBackPressed, and
     * decides whether onResume and onPause touch the preview video.
     */
    public int currentView = STATE_EDITOR;
    private static final int STATE_LIST = 0;
    private static final int STATE_IMAGES = 1;
    private static final int STATE_EDITOR = 2;
    private static final int STATE_SUPPORT = 3;
    private static final int STATE_NO_PERMISSION = 4;

    // For editor.
    public TextView editorTitle;
    public RecyclerView imagesRecycler;
    public RelativeLayout editorButtons;
    public SeekBar transitionTimeSeek;
    public SeekBar frameTimeSeek;
    public LinearLayout transitionsLayout;
    public LinearLayout frameSettingsLayout;
    public TextView transitionTimeText;
    public TextView frameTimeText;
    public TransitionAdapter transitionAdapter;

    // For dialog:
    public AlertDialog dialog;

    public ImageView videoIcon;
    public ImageView detailImageView;
    public TextView renderPercentText;
    public TextView renderFramesText;
    public TextView adsValueText;
    public TextView donateValueText;
    public RecyclerView transitionsRecycler;
    public FrameAdapter editorAdapter = null;
    public PdfAdapter listAdapter;
    public PdfPageAdapter imagesAdapter;
    public RecyclerView listRecycler;
    public TextView placeholderText;
    public View detailContainer;
    public LinearLayout editorDetailLayout;
    public LinearLayout nativeAdLayout;
    public View permissionLayout;

    public ImageView toolbarBackIcon;
    public ImageView toolbarSelectIcon;
    public ImageView toolbarForwardIcon;
    public TextView toolbarTitle;

    public View renderView;
    public TextView framesLabel;

    /**
     * Whether the page grid's select-all toggle is on; updateToolbar picks the filled or empty
     * check box icon from it. It is saved only while the page grid is shown.
     */
    public boolean imagesSelected = true;
    /**
     * Name of the output video without extension; saveVideo appends .mp4, so it must be set before
     * saving or the file is named null.mp4.
     */
    public String fileBaseName;
    public int renderRatio = 0;
    /**
     * Which editor panel is open, one of the EDITOR_ values; updateEditorViews maps it to a title
     * and panel visibility, and it is saved under EXTRA_EDITOR_STATE.
     */
    public int editorState = EDITOR_FRAMES;
    private static final int EDITOR_FRAMES = 0;
    private static final int EDITOR_MOVE = 1;
    private static final int EDITOR_TIME = 2;
    private static final int EDITOR_TRANSITIONS = 3;

    public boolean storagePermissionGranted = false;

    /**
     * Request codes that route results: the storage ones go to onRequestPermissionsResult and
     * REQ_FILE_PICK to onActivityResult. Each must stay distinct, since the switch statements
     * there match on them.
     */
    private static final int REQ_STORAGE_PERMISSION = 102;
    private static final int REQ_SAVE_VIDEO_PERMISSION = 103;
    private static final int REQ_FILE_PICK = 101;
    private static final int REQ_VIEW_PDF_PERMISSION = 104;

    public BillingManager billingManager = null;

    /**
     * ACTION_VIEW intent parked while storage permission is requested below Android 11; a grant
     * for REQ_VIEW_PDF_PERMISSION replays it through handleViewIntent and then clears it.
     */
    public Intent pendingIntent = null;

    // ── Ad flow state ─────────────────────────────────────────────────────────
    private static final int PENDING_AD_NONE = -1;
    private static final int PENDING_AD_BROWSE = 0;
    private static final int PENDING_AD_BACK = 1;
    /**
     * Navigation to finish after an interstitial. onBackPressed sets PENDING_AD_BACK before
     * showing one. onAdClosed performs the action and resets the value to PENDING_AD_NONE. While
     * it is NONE, onInterstitialLoaded only hides the loading view.
     */
    public int pendingAdAction = PENDING_AD_NONE;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AdmobAds admobAds = null;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause and onDestroy.
     */
    public RenderReceiver renderReceiver;

    /**
     * Holds only a reference back to the activity for the frame copier's callbacks.
     */
    public final CopyCallbacks frameCopyCallback = new CopyCallbacks(this);

    public static final class CopyCallbacks implements FrameCopier.CopyListener {
        public final MainActivity activity;

        public CopyCallbacks(MainActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Renderer callbacks; holds only the activity reference and moves each event onto the UI
     * thread.
     */
    public final RenderCallbacks renderCallbacks = new RenderCallbacks(this);

    public static final class RenderCallbacks implements PdfPageRenderer.RenderListener {
        public final MainActivity activity;

        public RenderCallbacks(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * runOnUiThread runs the action at once when already on the main thread and otherwise
         * queues it there, so the renderer may call this from any thread. RenderEndAction receives
         * this callback object together with its code.
         */
        public final void onRenderFinished() {
            activity.runOnUiThread(new RenderEndAction(3, this));
        }

        /**
         * Same thread hop for messages: the string resource id is handed to ToastRunnable, which
         * runs on the UI thread.
         */
        public final void showMessage(int messageId) {
            activity.runOnUiThread(new ToastRunnable(messageId, 0, this));
        }
    }

    /**
     * Starts a drag when a frame asks for one. itemTouchHelper is assigned in onCreate right after
     * the adapter that gets this listener, and it is attached to the same frame recycler.
     */
    public final FrameListener frameListener = new PageListOwner(this) {
        @Override
        public void onFrameStartDrag(int position, FrameAdapter.FrameViewHolder viewHolder) {
            itemTouchHelper.startDrag(viewHolder);
        }
    };

    /* ── BillingCallbacks ─────────────────────────────────────────────────────── */

    public final ActivityCallbacks billingListener = new ActivityCallbacks(this);

    /**
     * Billing callbacks for this activity. billingManager gets it in onCreate and again in each
     * onResume, and onPause and onDestroy clear the manager's listener.
     */
    public static final class ActivityCallbacks implements BillingListener {
        public final MainActivity activity;

        public ActivityCallbacks(MainActivity activity) {
            this.activity = activity;
        }

        // Only the remove-ads product changes state. The flag is set first, so every later
        // KEY_AD_REMOVED check skips ads. host is cleared before release so no ad callback reaches
        // this activity afterwards. Billing answers off the main thread, so the teardown runs on
        // the UI thread.
        @Override
        public void onPurchaseComplete(String productId) {
            if (SKU_REMOVE_ADS.equals(productId)) {
                AppPrefs.instance.setFlag(KEY_AD_REMOVED, Boolean.TRUE);
                activity.runOnUiThread(new CleanupRunnable(0, this));
            }
        }

        /**
         * Every failure shows the same generic message; the product id and error text are not
         * displayed. The toast is posted to the UI thread, as the teardown above is.
         */
        @Override
        public void onPurchaseFailed(String productId, String error) {
            activity.runOnUiThread(new ShowToastRunnable(this, R.string.error_purchase));
        }

        @Override
        public void onBillingReady() {
        }

        @Override
        public void onAvailableProducts(Set<String> ids) {
        }
    }

    /* ── AdsCallbacks ─────────────────────────────────────────────────────────── */

    public final ActivityAdsHandler adsHandler = new ActivityAdsHandler() {
        // AdmobAds reaches this activity through its host field. onResume sets that field to this
        // handler, and onPause, onDestroy and the debug purchase path set it to null.
        // getAdsActivity hands the ad code the outer activity for calls that need an Activity.
        @Override
        public final Activity getAdsActivity() {
            return MainActivity.this;
        }

        // Replaces whatever the container held, so at most one banner is attached even when this
        // is called again with a new view.
        @Override
        public final void onBannerLoaded(AdView view) {
            adContainer.removeAllViews();
            adContainer.addView(view);
        }

        // Serves requests flagged before the ad SDK finished initializing: each pending flag
        // triggers its load once and is then cleared. Returns early when no AdmobAds exists
        // because ads were removed.
        @Override
        public final void onAdsInitialized() {
            AdmobAds ads = admobAds;
            if (ads == null) return;

            if (ads.pendingBannerRequest) {
                ads.loadBanner();
                ads.pendingBannerRequest = false;
            }
            if (ads.pendingInterstitialShow) {
                ads.loadInterstitial(MainActivity.this);
                ads.pendingInterstitialShow = false;
            }
            if (ads.pendingNativeShow) {
                ads.loadNative(MainActivity.this);
                ads.pendingNativeShow = false;
            }
        }

        // Cancelling hideLoadingTask first stops it from calling onAdClosed while the interstitial
        // is on screen. With no pending action the loaded ad is only kept. Otherwise it is shown
        // if ready; if not, the action runs at once, so navigation does not wait on an ad that
        // cannot show.
        @Override
        public final void onInterstitialLoaded() {
            mainHandler.removeCallbacks(hideLoadingTask);
            adsLoadingView.setVisibility(View.GONE);
            if (pendingAdAction == PENDING_AD_NONE) return;
            if (admobAds != null && admobAds.isInterstitialReady()) {
                admobAds.showInterstitial(MainActivity.this);
            } else {
                onAdClosed();
            }
        }

        // Rebuilds the native ad. The layout is emptied first, so a stale ad disappears even when
        // nothing new is shown. Nothing new is shown when ads were removed, no native ad is
        // loaded, or the activity is finishing.
        @Override
        public final void onNativeLoaded() {
            nativeAdLayout.removeAllViews();

            AdmobAds ads = admobAds;
            if (ads == null) return;

            ViewGroup container = nativeAdLayout;
            boolean adRemoved = AppPrefs.instance.getFlag(KEY_AD_REMOVED);
            NativeAdView adView = null;
            if (!adRemoved && ads.nativeAd != null && !isFinishing()) {
                // Inflated without a parent; it is added to nativeAdLayout at the end, and only
                // when it was built.
                adView = (NativeAdView) LayoutInflater.from(MainActivity.this).inflate(R.layout.ad_unified, null);
                MediaView mediaView = adView.findViewById(R.id.ad_media);
                if (mediaView != null) {
                    adView.setMediaView(mediaView);
                }
                // Each optional asset follows one rule: if the ad lacks it, the view is hidden;
                // otherwise it is filled and registered with the ad view.
                TextView headlineView = adView.findViewById(R.id.ad_headline);
                if (headlineView != null) {
                    if (ads.nativeAd.getHeadline() != null) {
                        headlineView.setVisibility(View.VISIBLE);
                        headlineView.setText(ads.nativeAd.getHeadline());
                        adView.setHeadlineView(headlineView);
                    } else {
                        // INVISIBLE keeps the slot's space, so the other assets keep their
                        // positions when the headline is missing.
                        headlineView.setVisibility(View.INVISIBLE);
                    }
                }
                TextView bodyView = adView.findViewById(R.id.ad_body);
                if (bodyView != null) {
                    if (ads.nativeAd.getBody() == null) {
                        bodyView.setVisibility(View.INVISIBLE);
                    } else {
                        bodyView.setVisibility(View.VISIBLE);
                        bodyView.setText(ads.nativeAd.getBody());
                        adView.setBodyView(bodyView);
                    }
                }
                Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
                if (callToActionView != null) {
                    if (ads.nativeAd.getCallToAction() == null) {
                        callToActionView.setVisibility(View.INVISIBLE);
                    } else {
                        callToActionView.setVisibility(View.VISIBLE);
                        callToActionView.setText(ads.nativeAd.getCallToAction());
                        adView.setCallToActionView(callToActionView);
                    }
                }
                ImageView iconView = adView.findViewById(R.id.ad_app_icon);
                if (iconView != null) {
                    if (ads.nativeAd.getIcon() == null) {
                        // Unlike the text assets, a missing icon uses GONE, so its space
                        // collapses.
                        iconView.setVisibility(View.GONE);
                    } else {
                        iconView.setImageDrawable(ads.nativeAd.getIcon().getDrawable());
                        iconView.setVisibility(View.VISIBLE);
                        adView.setIconView(iconView);
                    }
                }
                TextView priceView = adView.findViewById(R.id.ad_price);
                if (priceView != null) {
                    if (ads.nativeAd.getPrice() == null) {
                        priceView.setVisibility(View.INVISIBLE);
                    } else {
                        priceView.setVisibility(View.VISIBLE);
                        priceView.setText(ads.nativeAd.getPrice());
                        adView.setPriceView(priceView);
                    }
                }
                TextView storeView = adView.findViewById(R.id.ad_store);
                if (storeView != null) {
                    if (ads.nativeAd.getStore() == null) {
                        storeView.setVisibility(View.INVISIBLE);
                    } else {
                        storeView.setVisibility(View.VISIBLE);
                        storeView.setText(ads.nativeAd.getStore());
                        adView.setStoreView(storeView);
                    }
                }
                RatingBar starsView = adView.findViewById(R.id.ad_stars);
                if (starsView != null) {
                    if (ads.nativeAd.getStarRating() == null) {
                        starsView.setVisibility(View.INVISIBLE);
                    } else {
                        // The rating is a Double; floatValue narrows it for RatingBar, e.g. 4.5
                        // becomes 4.5f.
                        starsView.setRating(ads.nativeAd.getStarRating().floatValue());
                        starsView.setVisibility(View.VISIBLE);
                        adView.setStarRatingView(starsView);
                    }
                }
                TextView advertiserView = adView.findViewById(R.id.ad_advertiser);
                if (advertiserView != null) {
                    if (ads.nativeAd.getAdvertiser() == null) {
                        advertiserView.setVisibility(View.INVISIBLE);
                    } else {
                        advertiserView.setText(ads.nativeAd.getAdvertiser());
                        advertiserView.setVisibility(View.VISIBLE);
                        adView.setAdvertiserView(advertiserView);
                    }
                }
                // Bound last, after every available asset view has been registered on adView.
                adView.setNativeAd(ads.nativeAd);
            }
            if (adView != null) {
                container.addView(adView);
            }
        }
    };

    /**
     * A single instance, so mainHandler.removeCallbacks in onInterstitialLoaded can find and
     * cancel this exact runnable by identity.
     */
    public final HideLoadingTask hideLoadingTask = new HideLoadingTask(this);

    public int debugClickCount;

    public final ActivityResultLauncher<String> permissionLauncher;

    /**
     * The permission launcher is created in the constructor, so it exists before the activity
     * reaches onCreate. Results go to PermissionResultListener.
     */
    public MainActivity() {
        ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
        PermissionResultListener callback = new PermissionResultListener(this);
        permissionLauncher = registerForActivityResult(contract, callback);
    }

    /**
     * Opens the full-screen preview for the image file at path s. Making detailContainer visible
     * before updateToolbar matters, because updateToolbar hides the select and forward icons while
     * the preview is open. The file is read twice. decodeBounds returns options that, together
     * with half the video width and height, feed calculateInSampleSize. The bitmap is then decoded
     * with that sample size.
     */
    public static void showPreview(MainActivity mainActivity, String s) {
        mainActivity.detailContainer.setVisibility(View.VISIBLE);
        mainActivity.updateToolbar();
        BitmapFactory.Options higher = BitmapDecoder.decodeBounds(s);

        BitmapFactory.Options lower = new BitmapFactory.Options();
        lower.inSampleSize = BitmapDecoder.calculateInSampleSize(higher, BitmapDecoder.getVideoWidth() / 2, BitmapDecoder.getVideoHeight() / 2);
        Bitmap bitmap = BitmapFactory.decodeFile(s, lower);
        mainActivity.detailImageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read before any screen is chosen, because the restore and intent paths below use it to
        // pick between the list, the permission screen and a parked intent.
        storagePermissionGranted = PermissionUtils.hasStoragePermission(this);

        // Created here but registered only in onResume, so broadcasts reach it just while the
        // activity is in the foreground.
        renderReceiver = new RenderReceiver();

        // ── Initialise AdMob ──────────────────────────────────────────────
        if (!AppPrefs.instance.getFlag(KEY_AD_REMOVED)) {
            admobAds = new AdmobAds(getLifecycle());

            // Use a separate WebView data directory when running outside the main process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    String processName = null;
                    for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                        if (info.pid == android.os.Process.myPid()) {
                            processName = info.processName;
                            break;
                        }
                    }
                    if (!getPackageName().equals(processName)) {
                        WebView.setDataDirectorySuffix(processName + ".webview");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            admobAds.initialize(this);

            // Create the adaptive banner.
            if (!AppPrefs.instance.getFlag(KEY_AD_REMOVED)) {
                // Any earlier banner is destroyed before it is replaced, so only the new banner
                // stays active.
                if (admobAds.bannerView != null) {
                    admobAds.bannerView.destroy();
                    admobAds.bannerView.removeAllViews();
                    admobAds.bannerView = null;
                }
                admobAds.bannerView = new AdView(this);
                // Banner width in dp is the screen width in pixels divided by the density, e.g.
                // 1080 px at density 2.75 gives 392 dp after the cast drops the fraction. System
                // resources supply the whole display's metrics.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                        (int) (displayMetrics.widthPixels / displayMetrics.density));
                admobAds.bannerView.setAdSize(adSize);
                admobAds.bannerView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                admobAds.bannerView.setAdListener(admobAds.bannerListener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                admobAds.bannerView.setLayoutParams(params);
                // Attached hidden, so it takes no space while it is gone.
                admobAds.bannerView.setVisibility(View.GONE);
                // If no ad host is attached yet, pendingBannerLoad records that the banner still
                // has to be handed over; otherwise it goes straight into the container through
                // onBannerLoaded.
                ActivityAdsHandler host = admobAds.host;
                if (host != null) {
                    host.onBannerLoaded(admobAds.bannerView);
                } else {
                    admobAds.pendingBannerLoad = true;
                }
            }
        }

        mainLayout = findViewById(R.id.main_activity);
        toolbar = findViewById(R.id.toolbar);
        listInclude = findViewById(R.id.include_list);
        imagesInclude = findViewById(R.id.include_images);
        editorInclude = findViewById(R.id.include_editor);
        supportInclude = findViewById(R.id.include_support);

        adContainer = findViewById(R.id.ad_container);
        adsLoadingView = findViewById(R.id.view_ads_loading);

        toolbarBackIcon = findViewById(R.id.iv_toolbar_back);
        toolbarTitle = findViewById(R.id.tv_toolbar_name);
        toolbarForwardIcon = findViewById(R.id.iv_toolbar_forward);
        toolbarSelectIcon = findViewById(R.id.iv_toolbar_select);

        // ── Toolbar click listeners ───────────────────────────────────────
        toolbarBackIcon.setOnClickListener(new BackClickListener(this));
        toolbarSelectIcon.setOnClickListener(new DebugSwitchListener(this, 0));
        toolbarForwardIcon.setOnClickListener(new DebugBillingListener(this, 0));

        Button accessButton = findViewById(R.id.btn_browse);
        listRecycler = findViewById(R.id.recycler_list);
        listRecycler.setLayoutManager(new LinearLayoutManager(this));
        placeholderText = findViewById(R.id.tv_placeholder);

        accessButton.setOnClickListener(new BrowseClickListener(1, this));

        imagesRecycler = findViewById(R.id.recycler_images);
        detailContainer = findViewById(R.id.detail_image_view);
        detailImageView = findViewById(R.id.iv_detail);

        // Set to 2 colums in portrait mode and 3 colums in landscape mode
        imagesRecycler.setLayoutManager(new GridLayoutManager(this, getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3));

        renderView = findViewById(R.id.editor_render);
        renderPercentText = findViewById(R.id.tv_progress_video_render);
        renderFramesText = findViewById(R.id.tv_render_progress_frames);
        RecyclerView frameRecycler = findViewById(R.id.recycler_frames);
        transitionsRecycler = findViewById(R.id.recycler_transitions);
        videoView = findViewById(R.id.video_view);
        ImageView adsBtn = findViewById(R.id.iv_ads);
        videoIcon = findViewById(R.id.iv_video);
        ImageView saveBtn = findViewById(R.id.iv_video_save);
        ImageView supportIcon = findViewById(R.id.iv_support);

        TextView cancelBtn = findViewById(R.id.tv_editor_cancel);
        TextView doneBtn = findViewById(R.id.tv_editor_done);
        editorButtons = findViewById(R.id.editor_buttons);
        transitionsLayout = findViewById(R.id.transitions_layout);
        editorTitle = findViewById(R.id.tv_editor_title);
        editorDetailLayout = findViewById(R.id.editor_detail);

        ImageView sortBtn = findViewById(R.id.iv_sort_frames);
        ImageView frameTimeBtn = findViewById(R.id.iv_frame_time);
        ImageView transBtn = findViewById(R.id.iv_transitions);
        ImageView addFileBtn = findViewById(R.id.iv_add_file);
        ImageView deleteAllBtn = findViewById(R.id.iv_clear_project);
        ImageView ratioBtn = findViewById(R.id.iv_frame_ratio);
        transitionTimeSeek = findViewById(R.id.seek_transition_time);
        Button cancelRenderBtn = findViewById(R.id.btn_render_cancel);

        frameTimeSeek = findViewById(R.id.seek_frame_time);
        frameSettingsLayout = findViewById(R.id.frame_settings);

        frameTimeText = findViewById(R.id.tv_frame_time);
        transitionTimeText = findViewById(R.id.tv_transition_time);
        framesLabel = findViewById(R.id.text_recycler_frames);

        // Horizontal strip of frames; its adapter gets frameListener, so drag requests come back
        // to itemTouchHelper.
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        editorAdapter = new FrameAdapter(frameListener);
        frameRecycler.setAdapter(editorAdapter);
        // Needed to drag and drop frames:
        FrameTouchCallback callback = new FrameTouchCallback(editorAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(frameRecycler);
        transitionsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        sortBtn.setOnClickListener(new StartRenderClickListener(this));
        cancelBtn.setOnClickListener(new CancelRenderClickListener(this));
        doneBtn.setOnClickListener(new ApplySettingsClickListener(this));
        frameTimeBtn.setOnClickListener(new ResetTimingClickListener(this));
        transBtn.setOnClickListener(new TransitionListClickListener(this));
        cancelRenderBtn.setOnClickListener(new StopSaveClickListener(this));
        addFileBtn.setOnClickListener(new AdGateClickListener(this));

        deleteAllBtn.setOnClickListener(new ClearClickListener(1, this));

        transitionTimeSeek.setOnSeekBarChangeListener(new TransitionSeekBarListener(this));
        frameTimeSeek.setOnSeekBarChangeListener(new FrameTimeSeekBarListener(this));

        videoView.setVideoCallback(new VideoViewListenerImpl(this));

        saveBtn.setOnClickListener(new ActionClickListener2(this, 1));

        adsBtn.setOnClickListener(new PurchaseClickListener(this, 1));

        // Support screen:

        supportIcon.setOnClickListener(new ActionClickListener(this));
        adsValueText = findViewById(R.id.tv_support_ads_value);
        donateValueText = findViewById(R.id.tv_support_donate_value);
        TextView restoreBtn = findViewById(R.id.tv_support_restore);
        TextView debugText = findViewById(R.id.tv_support_version);
        Button shareBtn = findViewById(R.id.btn_support_share);
        Button rateBtn = findViewById(R.id.btn_support_rate);
        LinearLayout removeAdsBtn = findViewById(R.id.btn_remove_ads);
        LinearLayout donateBtn = findViewById(R.id.btn_donate);
        ImageView removeAdsIcon = findViewById(R.id.iv_support_remove_ads);
        ImageView donateIcon = findViewById(R.id.iv_support_donate);

        Resources resources = getResources();
        donateIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_attach_money, getTheme()));
        removeAdsIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_support_ads_free, getTheme()));
        shareBtn.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(resources, R.drawable.ic_support_share, getTheme()), null, null, null);
        rateBtn.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(resources, R.drawable.ic_support_star, getTheme()), null, null, null);

        // Handle all the purchases:
        removeAdsBtn.setOnClickListener(new ActionClickListener2(this, 0));
        donateBtn.setOnClickListener(new PurchaseClickListener(this, 0));
        // The remove-ads button is disabled once the flag is set, so the product cannot be bought
        // again from here.
        removeAdsBtn.setEnabled(!AppPrefs.instance.getFlag(KEY_AD_REMOVED));

        rateBtn.setOnClickListener(new RateClickListener(1, this));
        shareBtn.setOnClickListener(new ShareAppClickListener(this));
        restoreBtn.setOnClickListener(new RestorePurchasesClickListener(this));

        debugText.setText("vc - 30 | vn - 1.0.30");
        debugText.setOnClickListener(new DebugMenuClickListener(this));

        progressDialog = findViewById(R.id.dialog_progress);
        percentText = findViewById(R.id.tv_progress_render);
        pagesProgressText = findViewById(R.id.tv_progress_pages);
        renderProgressBar = findViewById(R.id.progress_render);

        nativeAdLayout = findViewById(R.id.native_ad_layout);

        permissionLayout = findViewById(R.id.permission_layout);
        AppCompatButton permissionBtn = findViewById(R.id.btn_grant_permission);
        permissionBtn.setOnClickListener(new StoragePermissionClickListener(this));

        // Second remove-ads check: the banner loads only when ads are on and admobAds was created
        // above.
        if (!AppPrefs.instance.getFlag(KEY_AD_REMOVED)) {
            if (admobAds != null) {
                admobAds.loadBanner();
            }
        }

        // Billing callbacks go to billingListener; onResume sets it again and onPause clears it.
        billingManager = new BillingManager(this);
        billingManager.setListener(billingListener);

        // Restoring after recreation. The bundle holds the screen, the editor state and the
        // frames, and for the page grid also its pages and selection.
        if (savedInstanceState != null) {
            // A missing key gives 0, which is STATE_LIST.
            currentView = savedInstanceState.getInt(EXTRA_CURRENT_VIEW, 0);
            // Clearing first matters because the static map may still hold frames from the earlier
            // instance. When no frames were saved the key is absent, savedFrames is null, and the
            // map stays empty.
            editorFrames.clear();
            HashMap<Integer, FrameImage> savedFrames;
            // From Android 13 getSerializable takes the expected class; older releases need the
            // unchecked cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                savedFrames = savedInstanceState.getSerializable(EXTRA_EDITOR_FRAMES, HashMap.class);
            else
                savedFrames = (HashMap<Integer, FrameImage>) savedInstanceState.getSerializable(EXTRA_EDITOR_FRAMES);
            if (savedFrames != null) {
                editorFrames.putAll(savedFrames);
            }
            // The adapter is rebuilt from the map only when frames exist, and the preview is then
            // resized to match.
            if (!editorFrames.isEmpty()) {
                ArrayList<FrameImage> frameImages = BitmapDecoder.toFrameList(editorFrames);
                editorAdapter.setFrames(frameImages);
                updateVideoViewSize();
            }
            // A missing editor state gives 0, which is EDITOR_FRAMES.
            editorState = savedInstanceState.getInt(EXTRA_EDITOR_STATE, 0);
            updateEditorViews();
            // List and permission screens are not rebuilt directly: requestStoragePermission shows
            // the list when access is held and the permission screen otherwise.
            switch (currentView) {
                case STATE_LIST:
                case STATE_NO_PERMISSION:
                    requestStoragePermission();
                    break;
                case STATE_IMAGES:
                    ArrayList<FileEntry> currentImages = new ArrayList<FileEntry>();
                    ArrayList<FileEntry> selectedImages = new ArrayList<FileEntry>();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        currentImages.addAll((ArrayList<FileEntry>) savedInstanceState.getSerializable(EXTRA_IMAGES_CURRENT_PAGES, ArrayList.class));
                        selectedImages.addAll((ArrayList<FileEntry>) savedInstanceState.getSerializable(EXTRA_IMAGES_SELECTED_PAGES, ArrayList.class));
                    } else {
                        currentImages.addAll((ArrayList<FileEntry>) savedInstanceState.getSerializable(EXTRA_IMAGES_CURRENT_PAGES));
                        selectedImages.addAll((ArrayList<FileEntry>) savedInstanceState.getSerializable(EXTRA_IMAGES_SELECTED_PAGES));
                    }
                    // An empty saved page list falls back to the editor. Otherwise the grid is
                    // rebuilt with its selection. imagesSelected is set true for updateToolbar,
                    // then replaced by the saved value, and the icon for that value is set
                    // directly.
                    if (!currentImages.isEmpty()) {
                        currentView = STATE_IMAGES;
                        imagesSelected = true;
                        updateToolbar();
                        updateViewVisibility();
                        imagesAdapter = new PdfPageAdapter(currentImages, selectedImages, new FileSelectionListener(this));
                        imagesRecycler.setAdapter(imagesAdapter);
                        imagesSelected = savedInstanceState.getBoolean(EXTRA_IS_IMAGES_SELECTED, false);
                        if (imagesSelected) {
                            toolbarSelectIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_box));
                        } else {
                            toolbarSelectIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_box_outline_blank));
                        }
                    } else {
                        showHomeView();
                    }
                    break;
                case STATE_SUPPORT:
                    showSupportView();
                    break;
                default:
                    showHomeView();
                    break;
            }
        } else {
            // These BitmapDecoder preparations run only on a fresh start; a restored activity
            // skips them.
            BitmapDecoder.prepareCache(this);
            BitmapDecoder.prepareScreenSize(this);
            // If this is a new activity start we should be in editor mode.
            showHomeView();

            // For case user directly run activity via pdf url
            handleLaunchIntent();
        }

        // For case user directly run activity via pdf url
        handleLaunchIntent();
        // Debug builds show a toast marking each lifecycle step.
        if (AppPrefs.instance.isDebugBuild()) {
            Toast.makeText(getApplicationContext(), "Activity onCreate", Toast.LENGTH_SHORT).show();
        }
    }

    /* ── Lifecycle ─────────────────────────────────────────────────────────────── */

    @Override
    public final void onResume() {
        super.onResume();
        // Checked again because the grant can change while the activity is in the background, for
        // example in system settings.
        storagePermissionGranted = PermissionUtils.hasStoragePermission(this);

        // The listener cleared in onPause is attached again before refresh, so billing callbacks
        // from this point reach the activity.
        if (billingManager != null) {
            billingManager.setListener(billingListener);
            billingManager.refresh();
        }
        if (admobAds != null) {
            admobAds.host = adsHandler;
        }

        // A dialog that onPause only dismissed is shown again here.
        if (dialog != null) {
            dialog.show();
        }

        // The preview resumes only on the editor, and only when no save is running, since
        // renderView is visible during a save.
        if (currentView == STATE_EDITOR && renderView.getVisibility() == View.GONE)
            videoView.play();

        //Update progress from render service
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_EVENT_PROGRESS_UPDATE);
        filter.addAction(BROADCAST_EVENT_DISMISS);
        filter.addAction(BROADCAST_EVENT_VIDEO_SAVED);
        LocalBroadcastManager.getInstance(this).registerReceiver(renderReceiver, filter);

        if (AppPrefs.instance.debug)
            Toast.makeText(getApplicationContext(), "Activity onResume", Toast.LENGTH_SHORT).show();

        // ── POST_NOTIFICATIONS runtime permission (API 33+) ───────────────────
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityResultLauncher<String> launcher = permissionLauncher;
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(LayoutInflater.from(this).inflate(R.layout.dialog_ask_notification_permission, null, false));
                    builder.setNegativeButton(R.string.no_thanks, new DialogCancelListener());
                    builder.setPositiveButton(R.string.ok, new NotificationPermissionListener(launcher));
                    builder.create().show();
                } else {
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    /**
     * Detaches billing and ad callbacks first, so nothing that arrives while paused touches the
     * activity's views.
     */
    @Override
    public final void onPause() {
        if (billingManager != null) {
            billingManager.listener = null;
        }
        if (admobAds != null) {
            admobAds.host = null;
        }

        // A showing dialog is dismissed, not cleared, so onResume can show it again. One the user
        // already closed is dropped, so onResume does not bring it back.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        else
            dialog = null;
        // Only the editor shows the preview, so only there is it paused; onResume restarts it.
        if (currentView == STATE_EDITOR)
            videoView.pause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(renderReceiver);

        if (AppPrefs.instance.debug)
            Toast.makeText(getApplicationContext(), "Activity onPause", Toast.LENGTH_SHORT).show();
        super.onPause();
    }

    /**
     * Releases the ad and billing hooks. The billing client is closed and set to null only when
     * its b() call returns true; otherwise it is left as is.
     */
    @Override
    public final void onDestroy() {
        // Clear ad callbacks.
        if (admobAds != null) {
            admobAds.host = null;
        }

        // end the billing master
        if (billingManager != null) {
            billingManager.listener = null;
            if (billingManager.billingClient != null && billingManager.billingClient.b()) {
                billingManager.billingClient.a();
                billingManager.billingClient = null;
            }
        }
        if (currentView == STATE_EDITOR)
            videoView.pause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(renderReceiver);

        if (AppPrefs.instance.debug)
            Toast.makeText(getApplicationContext(), "Activity onDestroy", Toast.LENGTH_SHORT).show();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Ignore back while an ad is loading or the progress dialog is shown.
        if (adsLoadingView.getVisibility() == View.VISIBLE || progressDialog.getVisibility() == View.VISIBLE) return;

        // List and permission screens go back to the editor, through an interstitial when one is
        // ready; pendingAdAction records the move so onAdClosed can finish it. On the page grid,
        // back first closes an open preview and drops its bitmap. A second back returns to the
        // editor on Android 11 and later; below that it goes to requestStoragePermission, which
        // reopens the list when access is held. The support screen returns to the editor and
        // restarts the preview. From the editor, back finishes the activity.
        switch (currentView) {
            case STATE_LIST:
            case STATE_NO_PERMISSION:
                if (admobAds != null && admobAds.isInterstitialReady()) {
                    pendingAdAction = PENDING_AD_BACK;
                    admobAds.showInterstitial(this);
                } else {
                    currentView = STATE_EDITOR;
                    updateToolbar();
                    updateViewVisibility();
                }
                break;
            case STATE_IMAGES:
                if (detailContainer.getVisibility() == View.VISIBLE) {
                    detailContainer.setVisibility(View.GONE);
                    updateToolbar();
                    detailImageView.setImageBitmap(null);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Show editor view:
                        currentView = STATE_EDITOR;
                        updateToolbar();
                        updateViewVisibility();
                    } else {
                        requestStoragePermission();
                    }
                }
                break;
            case STATE_SUPPORT:
                currentView = STATE_EDITOR;
                updateToolbar();
                updateViewVisibility();
                if (videoView != null) {
                    videoView.play();
                }

                break;
            default:
                finish();
                break;
        }
    }

    /* ─────────────────────────────────────────────────────────────────────────
     * New Intent (single-top)
     * ───────────────────────────────────────────────────────────────────────── */
    @Override
    public final void onNewIntent(Intent intent) {
        // setIntent comes first because handleLaunchIntent reads getIntent(); without it a PDF
        // sent to the running activity would be missed and the old intent read again.
        setIntent(intent);
        handleLaunchIntent();
        super.onNewIntent(intent);
    }

    // ── Intent handling ───────────────────────────────────────────────────────
    public final void handleLaunchIntent() {
        // Only ACTION_VIEW is handled. From Android 11 the URI is opened without the legacy
        // storage permission. Below that, if the grant is missing, the intent is parked in
        // pendingIntent and WRITE_EXTERNAL_STORAGE is requested; the grant replays it.
        Intent intent = getIntent();
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                boolean isNewerSdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
                if (isNewerSdk) {
                    handleViewIntent(intent);
                } else {
                    if (storagePermissionGranted) {
                        handleViewIntent(intent);
                    } else {
                        pendingIntent = getIntent();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_VIEW_PDF_PERMISSION);
                    }
                }
            }
        }
    }

    public final void handleViewIntent(Intent intent) {
        // Opens the render dialog for the intent's URI. A persistable read grant keeps access
        // across restarts; when the URI offers none, the exception is only logged and the dialog
        // still opens. A null URI reaches showRenderDialog, which shows an error toast. Clearing
        // the action afterwards makes later handleLaunchIntent calls with the same intent do
        // nothing, so the dialog does not reopen.
        if (intent.getAction() == null) return;
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            try {
                getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showRenderDialog(data);

            // Mark action as used.
            intent.setAction(null);
        }
    }

    public final void updateViewVisibility() {
        // Each root is visible only for its own state, so with one currentView value at most one
        // screen shows; a value outside the five states hides them all.
        listInclude.setVisibility(currentView == STATE_LIST ? View.VISIBLE : View.GONE); //list
        imagesInclude.setVisibility(currentView == STATE_IMAGES ? View.VISIBLE : View.GONE); //images
        editorInclude.setVisibility(currentView == STATE_EDITOR ? View.VISIBLE : View.GONE); //editor
        supportInclude.setVisibility(currentView == STATE_SUPPORT ? View.VISIBLE : View.GONE); //support
        permissionLayout.setVisibility(currentView == STATE_NO_PERMISSION ? View.VISIBLE : View.GONE); //permission
    }

    /**
     * Inner class so it can reach the activity's views directly; activity is the same outer
     * instance.
     */
    public final class RenderReceiver extends BroadcastReceiver {
        public final MainActivity activity = MainActivity.this;

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;

            switch (intent.getAction()) {
                case BROADCAST_EVENT_DISMISS: {
                    // Render dismissed: the preview comes back and restarts, and the progress
                    // texts return to zero.
                    videoView.setVisibility(View.VISIBLE);
                    renderView.setVisibility(View.GONE);
                    videoView.play();
                    resetRenderProgress();
                    break;
                }
                case BROADCAST_EVENT_PROGRESS_UPDATE: {

                    // A missing progress extra gives -1, which is ignored. 100 or more counts as
                    // finished and is handled like a dismiss. Any other value pauses the preview
                    // and shows the render panel, e.g. 42 sets the percent text to 42%. The frame
                    // text is shown as sent.
                    int progress = intent.getIntExtra(EXTRA_PROGRESS, -1);
                    final String frame = intent.getStringExtra(EXTRA_PROGRESS_STR);
                    if (progress >= 100) {
                        videoView.setVisibility(View.VISIBLE);
                        renderView.setVisibility(View.GONE);
                        videoView.play();
                        resetRenderProgress();
                    } else if (progress != -1) {
                        videoView.pause();
                        renderView.setVisibility(View.VISIBLE);
                        videoIcon.setVisibility(View.GONE);
                        renderFramesText.setText(getString(R.string.frames_rendered, frame));
                        renderPercentText.setText(progress + "%");
                    }
                    break;
                }
                case BROADCAST_EVENT_VIDEO_SAVED: {
                    // The snackbar appears only when a file path came with the broadcast. Its
                    // message uses the relative path and its share action gets the full path; 5000
                    // is its duration in milliseconds.
                    final String path = intent.getStringExtra(EXTRA_FILEPATH);
                    final String relative = intent.getStringExtra(EXTRA_RELATIVE_PATH);
                    if (path != null) {

                        String msg = getString(R.string.video_saved_to, relative);
                        ShareVideoClickListener shareListener = new ShareVideoClickListener(this, path);
                        Snackbar snack = Snackbar.make(mainLayout, msg, 5000);
                        snack.setAction(R.string.share, shareListener);
                        snack.show();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that carries data goes on. A null MIME type is let through to the
        // dialog; only a known type other than application/pdf is refused with a toast.
        if (requestCode == REQ_FILE_PICK && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                ContentResolver contentResolver = getContentResolver();
                String type = contentResolver.getType(uri);
                if (type != null && !type.equals(MIME_TYPE_PDF)) {
                    Toast.makeText(getApplicationContext(), R.string.error_wrong_format, Toast.LENGTH_LONG).show();
                } else {
                    showRenderDialog(uri);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compared for exact equality with the resolver's type in onActivityResult.
     */
    private static final String MIME_TYPE_PDF = "application/pdf";

    public final void showRenderDialog(Uri uri) {
        // Builds the render options dialog and keeps it in dialog, so onPause and onResume can
        // hide and show it again. A null URI only shows an error toast. When the activity is
        // finishing, no dialog is built and dialog becomes null.
        if (uri == null) {
            Toast.makeText(getApplicationContext(), R.string.error_open_file, Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog renderDialog = null;
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_render, null, false);
            builder.setView(view);
            RadioGroup renderRadio = view.findViewById(R.id.render_radio);
            LinearLayout jpegLayout = view.findViewById(R.id.jpeg_layout);
            SeekBar qualitySeek = view.findViewById(R.id.render_seek);
            TextView qualityText = view.findViewById(R.id.tv_jpeg_quality);
            // The quality label starts from the seek bar's current progress, e.g. 80 shows as 80%
            // in the formatted string; JpegQualitySeekListener receives the label for later
            // changes.
            qualityText.setText(getString(R.string.choose_jpeg_quality, qualitySeek.getProgress() + "%"));
            qualitySeek.setOnSeekBarChangeListener(new JpegQualitySeekListener(qualityText));
            renderRadio.setOnCheckedChangeListener(new RenderTypeChangeListener(jpegLayout));
            builder.setNegativeButton(R.string.cancel, new DialogCancelListener());
            // No listener is passed here; the real one is attached after show().
            builder.setPositiveButton(R.string.ok, null);
            renderDialog = builder.create();
        }
        dialog = renderDialog;

        if (renderDialog != null) {
            renderDialog.show();
            // Replacing the positive button's click listener means OK no
            // longer dismisses the dialog by itself.
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // getButton returns the button only after show() has created it, hence this order;
            // MultiActionClickListener receives the URI to act on.
            positive.setOnClickListener(new MultiActionClickListener(this, 0, uri));
        }
    }

    public final void updateEditorViews() {
        // Maps editorState to the editor panels. EDITOR_FRAMES hides the title, buttons and label.
        // EDITOR_MOVE shows the move-frames label. EDITOR_TIME opens frame settings and
        // EDITOR_TRANSITIONS the transitions list, both with the select-frames label. Any other
        // value gets a visible frame order title and no label. The detail area is hidden whenever
        // the project has no frames.
        editorTitle.setVisibility(editorState == EDITOR_FRAMES ? View.GONE : View.VISIBLE);

        String title;
        switch (editorState) {
            case EDITOR_FRAMES:
            case EDITOR_MOVE:
            default:
                title = getString(R.string.frame_oder);
                break;
            case EDITOR_TIME:
                title = getString(R.string.time);
                break;
            case EDITOR_TRANSITIONS:
                title = getString(R.string.transitions);
                break;
        }

        editorTitle.setText(title);

        editorButtons.setVisibility(editorState == EDITOR_FRAMES ? View.GONE : View.VISIBLE);
        frameSettingsLayout.setVisibility(editorState == EDITOR_TIME ? View.VISIBLE : View.GONE);
        transitionsLayout.setVisibility(editorState == EDITOR_TRANSITIONS ? View.VISIBLE : View.GONE);
        framesLabel.setVisibility(editorState == EDITOR_MOVE || editorState == EDITOR_TIME || editorState == EDITOR_TRANSITIONS ? View.VISIBLE : View.GONE);
        if (editorState == EDITOR_MOVE) framesLabel.setText(R.string.move_frames);
        else framesLabel.setText(R.string.select_frames);

        editorDetailLayout.setVisibility(editorFrames.size() == 0 ? View.GONE : View.VISIBLE);
    }

    public final void updateToolbar() {
        // The toolbar and its back icon are hidden on the editor. The select and forward icons
        // appear only on the page grid while no preview is open. The select icon's image follows
        // imagesSelected on every call.
        toolbar.setVisibility(currentView == STATE_EDITOR ? View.GONE : View.VISIBLE);
        toolbarBackIcon.setVisibility(currentView == STATE_EDITOR ? View.GONE : View.VISIBLE);

        String title;
        switch (currentView) {
            case STATE_IMAGES:
                title = getString(R.string.select_image_for_video);
                break;
            case STATE_EDITOR:
                title = getString(R.string.video_editor);
                break;
            case STATE_SUPPORT:
                title = getString(R.string.support_projects_menu);
                break;
            case STATE_NO_PERMISSION:
                title = getString(R.string.accessing_device_data);
                break;
            default:
                title = getString(R.string.app_name);
                break;
        }
        toolbarTitle.setText(title);

        toolbarSelectIcon.setVisibility(currentView == STATE_IMAGES && detailContainer.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        toolbarForwardIcon.setVisibility(currentView == STATE_IMAGES && detailContainer.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);

        toolbarSelectIcon.setImageDrawable(imagesSelected ? ContextCompat.getDrawable(this, R.drawable.ic_check_box) : ContextCompat.getDrawable(this, R.drawable.ic_check_box_outline_blank));
    }

    /* ──────────────────────────────────────────────────────────────────
     * Navigation
     * ────────────────────────────────────────────────────────────────── */

    public final void onAdClosed() {
        // Finishes whatever navigation waited on an interstitial, then resets pendingAdAction, so
        // a second call does nothing. Browsing calls BitmapDecoder.openFilePicker from Android 11
        // on and otherwise goes through requestStoragePermission. Called from the interstitial
        // path when no ad could be shown, and from HideLoadingTask.
        switch (pendingAdAction) {
            case PENDING_AD_BROWSE:
                // After interstitial closed, launch permission/file-browse logic
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    BitmapDecoder.openFilePicker(this);
                else
                    requestStoragePermission();
                break;
            case PENDING_AD_BACK:
                currentView = STATE_EDITOR;
                updateToolbar();
                updateViewVisibility();
                break;
            default:
                break;
        }
        pendingAdAction = PENDING_AD_NONE;
    }

    public final void resetRenderProgress() {
        // Puts the render panel back to 0% and zero frames, ready for the next save.
        renderPercentText.setText("0%");
        renderFramesText.setText(getString(R.string.frames_rendered, "0"));
    }

    public final void requestStoragePermission() {
        // With access held, the list opens at once. Otherwise the permission screen is shown and
        // its native ad reloaded. From Android 11 a dialog offers the grant through
        // GrantAccessListener. Below that the runtime request is made, and its grant in
        // onRequestPermissionsResult opens the list. A denial leaves the permission screen in
        // place.
        if (storagePermissionGranted) {
            showFileList();
        } else {
            currentView = STATE_NO_PERMISSION;
            updateToolbar();
            updateViewVisibility();
            // Reload native ad for permission screen.
            if (!AppPrefs.instance.getFlag(KEY_AD_REMOVED)) {
                // Emptied before the new load, so the old ad is gone while the next one loads.
                nativeAdLayout.removeAllViews();
                if (admobAds != null) admobAds.loadNative(this);
            }
            boolean isNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
            if (isNewer) {
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.permission_message);
                    builder.setPositiveButton(R.string.grant, new GrantAccessListener(this));
                    builder.setNegativeButton(R.string.cancel, new DialogCancelListener());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Button colours can be set only after show(), because the buttons do not
                    // exist before.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_STORAGE_PERMISSION);
            }
        }
    }

    public final void showFileList() {
        // A fresh adapter is set on each call, then loadStorageVolumes fills it; the scan runs
        // synchronously on the calling thread.
        currentView = STATE_LIST;
        updateViewVisibility();
        updateToolbar();
        listAdapter = new PdfAdapter(new PdfListOwner(this));
        listRecycler.setAdapter(listAdapter);
        loadStorageVolumes();
    }

    public final void startSaveService(String fileName, String file) {
        // Starts VideoService with the frames so it can write the video. The preview is paused and
        // the render panel is shown at zero before the service starts. Frames are read by keys 0
        // to size minus one, so three frames at 0, 1 and 2 go in that order. The ratio is always
        // sent as 0, and width and height come from BitmapDecoder.
        videoView.pause();
        resetRenderProgress();

        renderView.setVisibility(View.VISIBLE);
        videoIcon.setVisibility(View.GONE);

        Intent intent = new Intent(this, VideoService.class);
        intent.setAction("START_SAVE_FILE");
        Bundle extras = new Bundle();
        ArrayList<FrameImage> imageArrayList = new ArrayList<>();

        for (int i = 0; i < editorFrames.size(); i++) {
            imageArrayList.add(editorFrames.get(i));
        }

        extras.putParcelableArrayList(EXTRA_FRAMES, imageArrayList);
        extras.putString(EXTRA_FILEPATH, fileName);
        extras.putString(EXTRA_RELATIVE_PATH, file);
        extras.putInt(EXTRA_RATIO, 0);
        extras.putInt(EXTRA_WIDTH, BitmapDecoder.getVideoWidth());
        extras.putInt(EXTRA_HEIGHT, BitmapDecoder.getVideoHeight());
        intent.putExtras(extras);
        intent.putExtras(extras);
        intent.putParcelableArrayListExtra(EXTRA_FRAMES, new ArrayList<>(imageArrayList));

        startService(intent);
    }

    public final void saveVideo() {
        // Saves into a PDF To Video folder at the external storage root. If the folder is missing
        // and cannot be made, nothing is saved and no message is shown. A failed createNewFile is
        // only logged, and the service is still started. The absolute path goes out as both the
        // file path and the relative path.
        File storage = new File(Environment.getExternalStorageDirectory(), "PDF To Video");

        if (!storage.exists() && !storage.mkdirs()) {
            return;
        }

        String fileName = this.fileBaseName + ".mp4";
        File videoFile = new File(storage, fileName);
        try {
            videoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String saveTo = videoFile.getAbsolutePath();
        startSaveService(saveTo, saveTo);
    }

    /* ────────────────────────────────────────────────────────────────── */

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The map is copied into a HashMap because onCreate reads it back as HashMap, and on
        // Android 13 the typed getSerializable would reject another class. An empty map is not
        // written at all, which the restore reads as null. Page lists are saved only on the page
        // grid and only when its adapter exists; the select flag is saved there either way.
        outState.putInt(EXTRA_CURRENT_VIEW, currentView);

        if (!editorFrames.isEmpty()) {
            HashMap<Integer, FrameImage> images = new HashMap<>(editorFrames);
            outState.putSerializable(EXTRA_EDITOR_FRAMES, images);
        }
        outState.putInt(EXTRA_EDITOR_STATE, editorState);
        switch (currentView) {
            case STATE_IMAGES:
                if (imagesAdapter != null) {
                    ArrayList<FileEntry> images = imagesAdapter.items;
                    ArrayList<FileEntry> selected = imagesAdapter.selectedPaths;
                    outState.putSerializable(EXTRA_IMAGES_CURRENT_PAGES, images);
                    outState.putSerializable(EXTRA_IMAGES_SELECTED_PAGES, selected);
                }
                outState.putBoolean(EXTRA_IS_IMAGES_SELECTED, imagesSelected);
                break;
        }
        super.onSaveInstanceState(outState);
    }

    public final void showHomeView() {
        // Makes the editor the current screen and refreshes visibility, toolbar and editor panels
        // in one step.
        currentView = STATE_EDITOR;
        updateViewVisibility();
        updateToolbar();
        updateEditorViews();
    }

    public final void showSupportView() {
        // Pause preview video.
        currentView = STATE_SUPPORT;
        updateViewVisibility();
        updateToolbar();
        if (videoView != null) {
            videoView.pause();
        }

        if (billingManager != null) {
            for (String productId : (Set<String>) billingManager.productDetails.keySet()) {
                if (productId.equals(SKU_DONATE)) {
                    com.android.billingclient.api.d_2 details = (com.android.billingclient.api.d_2) billingManager.productDetails.get(productId);
                    if (details != null) {
                        com.android.billingclient.api.d_2.a_2 prices = details.a();
                        if (prices != null) {
                            donateValueText.setText(prices.a);
                        }
                    }
                }
                if (productId.equals(SKU_REMOVE_ADS)) {
                    com.android.billingclient.api.d_2 details = (com.android.billingclient.api.d_2) billingManager.productDetails.get(productId);
                    if (details != null) {
                        com.android.billingclient.api.d_2.a_2 prices = details.a();
                        if (prices != null) {
                            adsValueText.setText(prices.a);
                        }
                    }
                }
            }
        }
        if (AppPrefs.instance.getFlag(KEY_AD_REMOVED)) {
            adsValueText.setText(R.string.bought);
        }
    }

    public final void updateVideoViewSize() {
        // Copies the video size from BitmapDecoder into the view and its renderer. The renderer's
        // fields are written while synchronized on the renderer, matching any code that locks the
        // same object to read them. The view is then set running.
        int videoWidth = BitmapDecoder.getVideoWidth();
        int videoHeight = BitmapDecoder.getVideoHeight();
        videoView.width = videoWidth;
        videoView.height = videoHeight;
        FrameAnimator renderThread = videoView.renderer;
        if (renderThread != null) {
            synchronized (renderThread) {
                renderThread.surfaceWidth = videoWidth;
                renderThread.surfaceHeight = videoHeight;
            }
        }

        videoView.setRunning(true);
    }

    public final void loadStorageVolumes() {
        ArrayList<PdfFile> videos = new ArrayList<>();
        // The old list is emptied and shown empty first, so stale rows vanish before the scan.
        listAdapter.items.clear();
        listAdapter.notifyDataSetChanged();

        // Enumerate storage volumes through the hidden StorageManager API.
        StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        List<StorageBean> paths;
        try {
            // Each reflective lookup can throw. Any failure, even on a single volume, makes the
            // whole list null, and the scan below falls back to the primary external storage root.
            // getState is optional; when it is missing, Environment.getStorageState on the path
            // supplies the state.
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getPath = volumeClass.getMethod("getPath");
            Method isRemovable = volumeClass.getMethod("isRemovable");
            Method getState;
            try {
                getState = volumeClass.getMethod("getState");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                getState = null;
            }
            Object volumes = getVolumeList.invoke(storageManager);
            int length = Array.getLength(volumes);
            ArrayList<StorageBean> storages = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(volumes, i);
                String path = (String) getPath.invoke(volume);
                boolean removable = (Boolean) isRemovable.invoke(volume);
                String state = getState != null ? (String) getState.invoke(volume)
                        : Environment.getStorageState(new File(path));
                long totalSize = 0L;
                long availableSize = 0L;
                // Sizes are measured only for mounted volumes; other volumes keep 0. Each size is
                // block size times block count, e.g. 4096-byte blocks times 1,000,000 blocks gives
                // 4,096,000,000 bytes. The math is done in long, so large volumes do not overflow.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    try {
                        StatFs fs = new StatFs(path);
                        totalSize = fs.getBlockSizeLong() * fs.getBlockCountLong();
                    } catch (Exception e) {
                        e.printStackTrace();
                        totalSize = 0L;
                    }
                    try {
                        StatFs fs = new StatFs(path);
                        long blockSize = fs.getBlockSizeLong();
                        availableSize = fs.getAvailableBlocksLong() * blockSize;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e("b", "path==" + path + " ,removable==" + removable + ",state==" + state + ",total size==" + totalSize
                        + "(" + StorageUtils.formatSize(totalSize) + "),availale size==" + availableSize + "("
                        + StorageUtils.formatSize(availableSize) + ")");
                StorageBean bean = new StorageBean();
                bean.freeBytes = availableSize;
                bean.totalBytes = totalSize;
                bean.path = path;
                bean.removable = removable;
                storages.add(bean);
            }
            paths = storages;
        } catch (Exception e) {
            e.printStackTrace();
            paths = null;
        }

        // Every volume path is scanned for PDFs into one list; without the volume list, only the
        // primary root is scanned.
        if (paths != null) {
            for (StorageBean bean : paths) {
                String path = bean.path;
                BitmapDecoder.findPdfFiles(path, videos);
            }
        } else {
            String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            BitmapDecoder.findPdfFiles(defaultPath, videos);
        }
        // Results are sorted with VideoItemNameComparator and then shown; an empty result swaps
        // the list for the placeholder text.
        Collections.sort(videos, new VideoItemNameComparator());
        listAdapter.items.addAll(videos);
        listAdapter.notifyDataSetChanged();

        if (listAdapter.getItemCount() == 0) {
            listRecycler.setVisibility(View.GONE);
            placeholderText.setVisibility(View.VISIBLE);
        } else {
            listRecycler.setVisibility(View.VISIBLE);
            placeholderText.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the legacy storage requests. An empty grantResults, as when the request is
        // cancelled, counts as a denial. A storage denial leaves the permission screen as it is,
        // while the save and view requests show a toast instead.
        switch (requestCode) {
            case REQ_STORAGE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Set the flag to true.
                    storagePermissionGranted = true;
                    // Show the pdf view.
                    showFileList();
                }
                break;
            }
            case REQ_SAVE_VIDEO_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveVideo();
                } else {
                    Toast.makeText(this, R.string.err_permission_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQ_VIEW_PDF_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Set the flag to true.
                    storagePermissionGranted = true;
                    // Show the viewer view.
                    if (pendingIntent != null) {
                        handleViewIntent(pendingIntent);
                        pendingIntent = null;
                    }
                } else {
                    Toast.makeText(this, R.string.err_permission_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void purchaseProduct(String product) {
        // Buys a product by id. With debugPurchases on, no billing runs and ads are removed
        // straight away. Otherwise the details are looked up among those the billing manager has
        // loaded. Any missing piece ends the call without a message: no manager, an unknown id,
        // unsupported subscriptions, a null h list, or a null a() for other products.
        AppPrefs prefs = AppPrefs.instance;
        if (!prefs.debugPurchases) {
            if (billingManager == null) return;
            com.android.billingclient.api.d_2 productDetails = null;
            for (String productId : (Set<String>) billingManager.productDetails.keySet()) {
                if (productId.equals(product)) {
                    productDetails = (com.android.billingclient.api.d_2) billingManager.productDetails.get(productId);
                    break;
                }
            }
            if (productDetails == null) return;

            com.android.billingclient.api.b_2 billingFlowParams;
            if (productDetails.d.equals("subs")) {
                //if is subscription
                if (!billingManager.areSubscriptionsSupported()) return;
                // Subscriptions take the offer token from the first entry of h, so h must hold at
                // least one entry.
                List<com.android.billingclient.api.d_2.c_2> offers = productDetails.h;
                if (offers == null) return;
                String offerToken = offers.get(0).a;

                ArrayList<com.android.billingclient.api.b_2.b_3> productDetailsParamsList = new ArrayList<>();
                com.android.billingclient.api.b_2.b_3.a_2 paramsBuilder = new com.android.billingclient.api.b_2.b_3.a_2();
                paramsBuilder.a = productDetails;
                if (productDetails.a() != null) {
                    paramsBuilder.b = productDetails.a().b;
                }
                paramsBuilder.b = offerToken;
                // These checks throw NullPointerException with the builder's messages instead of
                // returning when a part is missing.
                if (paramsBuilder.a == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                if (offerToken == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
                }
                productDetailsParamsList.add(new com.android.billingclient.api.b_2.b_3(paramsBuilder));

                com.android.billingclient.api.b_2.a_2 flowBuilder = new com.android.billingclient.api.b_2.a_2();
                flowBuilder.a = new ArrayList<>(productDetailsParamsList);
                billingFlowParams = flowBuilder.a();
            } else {
                // Other products need a non-null a(); its b becomes the builder's b, and both
                // parts are checked as in the subscription branch.
                if (productDetails.a() == null) return;

                ArrayList<com.android.billingclient.api.b_2.b_3> productDetailsParamsList = new ArrayList<>();
                com.android.billingclient.api.b_2.b_3.a_2 paramsBuilder = new com.android.billingclient.api.b_2.b_3.a_2();
                paramsBuilder.a = productDetails;
                if (productDetails.a() != null) {
                    paramsBuilder.b = productDetails.a().b;
                }
                if (paramsBuilder.a == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                if (paramsBuilder.b == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
                }
                productDetailsParamsList.add(new com.android.billingclient.api.b_2.b_3(paramsBuilder));

                com.android.billingclient.api.b_2.a_2 flowBuilder = new com.android.billingclient.api.b_2.a_2();
                flowBuilder.a = new ArrayList<>(productDetailsParamsList);
                billingFlowParams = flowBuilder.a();
            }
            // The flow is launched through billingManager with this activity and the built
            // parameters; the return skips the debug path below.
            billingManager.launch(new PurchaseFlow(billingManager, this, billingFlowParams));
            return;
        }
        // Purchases are unlocked without billing: remove ads directly.
        prefs.setFlag(KEY_AD_REMOVED, Boolean.TRUE);
        // Same teardown as a completed purchase: the banner leaves the screen, the host is
        // detached, and the banner is paused before the ads are released.
        adContainer.removeAllViews();
        if (admobAds != null) {
            admobAds.host = null;
            if (admobAds.bannerView != null) admobAds.bannerView.pause();
            admobAds.release();
        }
    }

    /**
     * Persisted flag for purchased ad removal. Once it is true, onCreate skips all ad setup on
     * later starts, and the ad loads in this class check it.
     */
    private static final String KEY_AD_REMOVED = "AD_REMOVED";

    /**
     * Keys for the saved instance state; onSaveInstanceState writes each one and onCreate reads it
     * under the same constant, so the two stay in step.
     */
    private static final String EXTRA_EDITOR_FRAMES = "EXTRA_EDITOR_FRAMES";
    private static final String EXTRA_CURRENT_VIEW = "EXTRA_CURRENT_VIEW";
    private static final String EXTRA_EDITOR_STATE = "EXTRA_EDITOR_STATE";
    /**
     * Extras of the start intent sent to VideoService and of the broadcasts read by
     * RenderReceiver.
     */
    private static final String EXTRA_FRAMES = "EXTRA_FRAMES";
    private static final String EXTRA_IMAGES_CURRENT_PAGES = "EXTRA_IMAGES_CURRENT_PAGES";
    private static final String EXTRA_IMAGES_SELECTED_PAGES = "EXTRA_IMAGES_SELECTED_PAGES";

    private static final String EXTRA_FILEPATH = "EXTRA_FILEPATH";
    private static final String EXTRA_RELATIVE_PATH = "EXTRA_RELATIVE_PATH";
    private static final String EXTRA_IS_IMAGES_SELECTED = "EXTRA_IS_IMAGES_SELECTED";

    private static final String EXTRA_RATIO = "EXTRA_RATIO";
    private static final String EXTRA_PROGRESS_STR = "EXTRA_PROGRESS_STR";
    private static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";
    /**
     * Broadcast actions used both in the filter registered in onResume and in the RenderReceiver
     * switch; a new action must be added to both.
     */
    private static final String BROADCAST_EVENT_PROGRESS_UPDATE = "UPDATE_PROGRESS";
    private static final String BROADCAST_EVENT_VIDEO_SAVED = "VIDEO_SAVED_SUCCESS";
    private static final String BROADCAST_EVENT_DISMISS = "DISMISS_SAVE";

    private static final String EXTRA_WIDTH = "EXTRA_WIDTH";
    private static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";

    /**
     * Product ids compared in onPurchaseComplete and showSupportView; purchaseProduct receives ids
     * from its callers.
     */
    private static final String SKU_REMOVE_ADS = "remove_ads_v1";
    private static final String SKU_DONATE = "donate_v1";
}
