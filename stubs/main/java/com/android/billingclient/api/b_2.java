// Stand-in for Play Billing's BillingFlowParams (obfuscated b_2): the products a purchase flow is launched for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public final List<b_3> a;

    b_2(List<b_3> productDetailsParams) {
        this.a = productDetailsParams;
    }

    // builder: a = the product details params list, a() builds
    public static class a_2 {
        public ArrayList<b_3> a;

        public b_2 a() {
            return new b_2(a);
        }
    }

    // product details params: a = details, b = offer token
    public static class b_3 {
        public final d_2 a;
        public final String b;

        public b_3(a_2 builder) {
            this.a = builder.a;
            this.b = builder.b;
        }

        public static class a_2 {
            public d_2 a;
            public String b;
        }
    }
}
