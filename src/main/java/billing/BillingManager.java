/*
 * Connects to the billing client at construction; once setup answers OK it tells the listener,
 * requests details for two fixed product ids and re-reads owned purchases. Details land in
 * productDetails keyed by product id, and every purchase from updates or queries passes through
 * handlePurchase. The listener is read into a local before each call, so setListener may run
 * between callbacks.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.listeners.CleanupRunnable;

/**
 * Holds the billing client, the loaded product details and the owned purchases. A product counts
 * as bought only when the client reports it in a purchase whose state is purchased.
 */
public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener,
        ProductDetailsResponseListener {
    public a_2 billingClient;
    public BillingListener listener;
    public final Map<String, d_2> productDetails = new ConcurrentHashMap<>();
    /**
     * Callbacks may arrive off the main thread, as BillingListener notes, hence the concurrent map
     * and copy-on-write list.
     */
    public final List<Purchase> purchases = new CopyOnWriteArrayList<>();

    public BillingManager(Activity activity) {
        billingClient = new a_2(activity, this);
        billingClient.startConnection(this);
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    // Queries the owned purchases again; restored ones report onPurchaseComplete.
    public void refresh() {
        new CleanupRunnable(1, this).run();
    }

    public boolean areSubscriptionsSupported() {
        return billingClient != null
                && billingClient.isFeatureSupported("subscriptions").getResponseCode() == BillingResult.OK;
    }

    public void launch(PurchaseFlow flow) {
        // When the client is missing or b() is false the flow is dropped and no callback follows.
        if (billingClient != null && billingClient.b()) flow.run();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // After a failed setup nothing is reported and no queries are sent.
        if (result.getResponseCode() != BillingResult.OK) return;
        BillingListener l = listener;
        if (l != null) l.onBillingReady();
        // Only these two ids are requested; the answer comes back in onProductDetailsResponse.
        billingClient.queryProductDetails(Arrays.asList("remove_ads_v1", "donate_v1"), this);
        refresh();
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<d_2> details) {
        if (result.getResponseCode() != BillingResult.OK || details == null) return;
        // Entries are added or replaced by product id and earlier ones stay. keySet is a live view
        // of the concurrent map, not a copy.
        for (d_2 d : details) productDetails.put(d.getProductId(), d);
        BillingListener l = listener;
        if (l != null) l.onAvailableProducts(productDetails.keySet());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // Any non-OK result, and an OK with a null list, become a single failure with a null
        // product id and the client's debug message.
        if (result.getResponseCode() == BillingResult.OK && list != null) {
            for (Purchase p : list) handlePurchase(p);
        } else {
            BillingListener l = listener;
            if (l != null) l.onPurchaseFailed(null, result.getDebugMessage());
        }
    }

    // Only a purchased state unlocks; pending and other states unlock nothing.
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PURCHASED) return;
        // There is no duplicate check: the same purchase reported again is stored and reported
        // again.
        purchases.add(purchase);
        BillingListener l = listener;
        if (l == null) return;
        // One callback per product id in the purchase; the purchase is stored even when no
        // listener is set.
        for (String id : purchase.getProducts()) l.onPurchaseComplete(id);
    }
}
