/*
 * Bundles the activity and the b_2 parameters of one purchase so that BillingManager.launch can
 * decide whether to run it.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.b_2;

/**
 * Launches one purchase; its outcome comes back through BillingManager.onPurchasesUpdated.
 */
public final class PurchaseFlow implements Runnable {
    public final BillingManager manager;
    public final Activity activity;
    public final b_2 params;

    public PurchaseFlow(BillingManager manager, Activity activity, b_2 params) {
        this.manager = manager;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        // Reads billingClient at run time, so it uses whatever client the manager holds then.
        manager.billingClient.launchBillingFlow(activity, params);
    }
}
