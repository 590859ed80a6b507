/*
 * Starts the app under Robolectric as the launcher would, or with a VIEW intent for the file named
 * by the pdf system property. It prints the visible text of the window and of any dialog still
 * showing, then saves a PNG of the window under target.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host's part of a start: App, then the launcher activity (or the PDF viewer for -Dpdf=path). Run: see README. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String pdf = System.getProperty("pdf");
        // The VIEW intent uses an absolute file URI and is limited to this package, so only the
        // app's own activities can resolve it.
        Intent intent = pdf == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(pdf).getAbsoluteFile()), "application/pdf")
                        .setPackage(app.getPackageName());
        // Resolving makes the intent explicit, which supplies the class name that buildActivity
        // needs.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== " + app.getClass().getName() + " starts " + type.getName() + " with " + intent);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs the tasks posted to the main looper during start-up, so the printed views
        // show their results.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        print(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        // createBitmap throws if the decor view has a zero width or height, so the window must
        // have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not shown is skipped along with its whole subtree. A TextView gives its
        // text; any other view gives its content description.
        if (!view.isShown()) return;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) System.out.println(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
