package billing;

import java.util.Set;

/**
 * What BillingManager reports to its owner. Answers may arrive off the main thread.
 */
public interface BillingListener {
    void onPurchaseComplete(String productId);

    // productId is null when the answer does not name the product.
    void onPurchaseFailed(String productId, String error);

    void onBillingReady();

    void onAvailableProducts(Set<String> ids);
}
