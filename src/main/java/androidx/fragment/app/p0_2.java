package androidx.fragment.app;

/**
 * The app's own string helper, not androidx.
 */
public final class p0_2 {
    public static String a(String a, String b) {
        return a + b;
    }
}
