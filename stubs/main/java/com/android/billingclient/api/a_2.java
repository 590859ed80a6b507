// Stand-in for Play Billing's BillingClient (obfuscated a_2): answers UNPAID; it knows only products a test offered, and only a test marks one paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class a_2 {
    // Test-facing state: empty until a test's own call fills it.
    private static final Map<String, d_2> offered = new LinkedHashMap<>();
    private static final Set<String> paid = new LinkedHashSet<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public a_2(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the store offers this product ("inapp" or "subs") at this formatted price. */
    public static void offerProduct(String productId, String type, String price) {
        offered.put(productId, new d_2(productId, type, price));
    }

    /** Test hook: the user pays for this product (its flow then succeeds, and purchase queries return it). */
    public static void markPaid(String productId) {
        paid.add(productId);
    }

    /** Test hook: forget every offered and paid product. */
    public static void reset() {
        offered.clear();
        paid.clear();
        purchases.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResult.OK, ""));
        });
    }

    // is ready
    public boolean b() {
        return ready;
    }

    // end connection
    public void a() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResult.OK, "");
    }

    public void queryProductDetails(List<String> productIds, ProductDetailsResponseListener detailsListener) {
        List<d_2> found = new ArrayList<>();
        for (String id : productIds) {
            if (offered.containsKey(id)) found.add(offered.get(id));
        }
        handler.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResult.OK, ""), found));
    }

    // query purchases of a product type
    public void k(String productType, PurchasesResponseListener purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        for (String id : paid) {
            d_2 details = offered.get(id);
            String type = details == null ? "inapp" : details.d;
            if (type.equals(productType)) found.add(purchaseOf(id));
        }
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResult.OK, ""), found));
    }

    /** Answers through the purchases-updated listener: a purchase only when every product was marked paid, else "user cancelled". */
    public BillingResult launchBillingFlow(Activity activity, b_2 params) {
        List<Purchase> bought = new ArrayList<>();
        for (b_2.b_3 product : params.a) {
            String id = product.a.getProductId();
            if (!paid.contains(id)) {
                bought = null;
                break;
            }
            bought.add(purchaseOf(id));
        }
        List<Purchase> answer = bought;
        handler.post(() -> {
            if (answer == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResult.USER_CANCELED, "not paid"), null);
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResult.OK, ""), answer);
            }
        });
        return new BillingResult(BillingResult.OK, "");
    }

    private static Purchase purchaseOf(String productId) {
        Purchase purchase = purchases.get(productId);
        if (purchase == null) {
            purchase = new Purchase(productId);
            purchases.put(productId, purchase);
        }
        return purchase;
    }
}
