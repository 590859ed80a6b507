// Stand-in for Play Billing's ProductDetails (obfuscated d_2): a product a test offered, its one-time or subscription offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class d_2 {
    private final String productId;
    // product type: "inapp" or "subs"
    public final String d;
    // subscription offers (null for a one-time product)
    public final List<c_2> h;
    private final a_2 oneTimeOffer;

    d_2(String productId, String type, String price) {
        this.productId = productId;
        this.d = type;
        String offerToken = "offer-" + productId;
        if ("subs".equals(type)) {
            this.h = Collections.singletonList(new c_2(offerToken));
            this.oneTimeOffer = null;
        } else {
            this.h = null;
            this.oneTimeOffer = new a_2(price, offerToken);
        }
    }

    public String getProductId() {
        return productId;
    }

    // the one-time purchase offer (null for a subscription)
    public a_2 a() {
        return oneTimeOffer;
    }

    public static class a_2 {
        // formatted price
        public final String a;
        // offer token
        public final String b;

        a_2(String price, String offerToken) {
            this.a = price;
            this.b = offerToken;
        }
    }

    public static class c_2 {
        // offer token
        public final String a;

        c_2(String offerToken) {
            this.a = offerToken;
        }
    }
}
