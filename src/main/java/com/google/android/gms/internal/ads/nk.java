package com.google.android.gms.internal.ads;

/**
 * The app's own string helper, not the ads library.
 */
public final class nk {
    /**
     * Appends a and b to sb and returns the whole text.
     */
    public static String b(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
}
