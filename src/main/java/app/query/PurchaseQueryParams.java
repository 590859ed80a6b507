package app.query;

/**
 * Parameters of a purchases query: the product type, "inapp" or "subs".
 */
public final class PurchaseQueryParams {
    public String productType;
}
