package app.codec;

/**
 * Aspect ratio code of a sequence header; EXTENDED_SAR is the shared instance for code 255
 * (explicit width and height follow).
 */
public final class AspectRatio {
    public static final AspectRatio EXTENDED_SAR = new AspectRatio(255);

    public final int value;

    public AspectRatio(int code) {
        this.value = code;
    }
}
