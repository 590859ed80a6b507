/*
 * Static wrappers that read a colour or drawable resource through ContextCompat, which also works
 * on older API levels.
 */
package content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Resource colours and drawables through ContextCompat.
 */
public final class ColorUtil {
    public static int getColor(Context context, int id) {
        // Returns a packed ARGB int, the form TransitionAdapter masks for its selection
        // background.
        return ContextCompat.getColor(context, id);
    }

    public static final class DrawableHelper {
        public static Drawable getDrawable(Context context, int id) {
            return ContextCompat.getDrawable(context, id);
        }
    }
}
