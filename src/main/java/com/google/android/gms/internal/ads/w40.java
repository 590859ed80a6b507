package com.google.android.gms.internal.ads;

/**
 * Aspect ratio code of a sequence header; b is the shared instance for code 255 (explicit width
 * and height follow).
 */
public final class w40 {
    public static final w40 b = new w40(255);

    public final int a;

    public w40(int code) {
        this.a = code;
    }
}
