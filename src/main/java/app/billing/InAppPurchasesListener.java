/*
 * Receives the answer to an owned-purchases query for in-app products and hands each returned
 * purchase to BillingManager.handlePurchase, which keeps only purchased ones and reports them.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import billing.BillingManager;

/**
 * Answer of the owned-purchases query for in-app products: each purchase goes to the manager.
 */
public final class InAppPurchasesListener implements PurchasesResponseListener {
    public final BillingManager manager;

    public InAppPurchasesListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // A non-OK result or a null list is dropped with no failure reported, so the listener
        // hears nothing from this query.
        if (result.getResponseCode() != BillingResult.OK || purchases == null) return;
        for (Purchase p : purchases) manager.handlePurchase(p);
    }
}
