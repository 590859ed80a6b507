/*
 * Each kind casts target to a different owner type, so the kind passed to the constructor must
 * match the object given, or run fails with ClassCastException. Kind 0 works on the activity held
 * by an ActivityCallbacks, kind 1 on a BillingManager, and every other kind on the service of a
 * VideoService.ServiceRenderCallback.
 */
package app.listeners;

import com.android.billingclient.api.a_2;
import com.google.android.gms.ads.BaseAdView;

import java.util.concurrent.ConcurrentHashMap;

import billing.BillingManager;
import app.billing.InAppPurchasesListener;
import app.billing.SubsPurchasesListener;
import app.query.PurchaseQueryParams;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdmobAds;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;
import ru.quavilio.pdftovideoconverter_pdf2mp4.service.VideoService;

/**
 * Runs one of three unrelated tasks picked by kind: 0 tears down ads, 1 queries purchases again,
 * and any other value stops the service.
 */
public final class CleanupRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public CleanupRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                MainActivity.ActivityCallbacks callbacks = (MainActivity.ActivityCallbacks) target;
                // Throws NullPointerException here if target is null, before any view is touched.
                callbacks.getClass();
                ConcurrentHashMap<Integer, FrameImage> frames = MainActivity.editorFrames;
                MainActivity activity = callbacks.activity;
                // The ad container is emptied even when admobAds is null.
                activity.adContainer.removeAllViews();
                AdmobAds admobAds = activity.admobAds;
                if (admobAds != null) {
                    // release is reached only when admobAds is non-null; a missing banner skips
                    // only the pause.
                    admobAds.host = null;
                    BaseAdView adView = admobAds.bannerView;
                    if (adView != null) {
                        adView.pause();
                    }
                    activity.admobAds.release();
                }
                return;
            }
            case 1: {
                BillingManager holder = (BillingManager) target;
                a_2 billing = holder.billingClient;
                // Runs only when a client exists and its b() returns true; otherwise the run ends
                // and purchases are left untouched.
                if (billing != null && billing.b()) {
                    // Emptied before either query is sent.
                    holder.purchases.clear();
                    a_2 billing2 = holder.billingClient;
                    PurchaseQueryParams inappParams = new PurchaseQueryParams();
                    inappParams.productType = "inapp";
                    String type = inappParams.productType;
                    InAppPurchasesListener listener = new InAppPurchasesListener(holder);
                    billing2.getClass();
                    billing2.k(type, listener);
                    // The subscription query is sent only when areSubscriptionsSupported returns
                    // true, while the in-app query is sent every time this branch runs.
                    if (holder.areSubscriptionsSupported()) {
                        a_2 billing3 = holder.billingClient;
                        PurchaseQueryParams subsParams = new PurchaseQueryParams();
                        subsParams.productType = "subs";
                        String type3 = subsParams.productType;
                        SubsPurchasesListener listener3 = new SubsPurchasesListener(holder);
                        billing3.getClass();
                        billing3.k(type3, listener3);
                        return;
                    }
                    return;
                }
                return;
            }
            default:
                // Every kind other than 0 and 1, including negative values, ends up here.
                VideoService.ServiceRenderCallback callback = (VideoService.ServiceRenderCallback) target;
                callback.service.stopForegroundService();
                return;
        }
    }
}
