/*
 * Checks that the application class has done its start-up work: the metrics library is activated
 * with activity auto-tracking on, and the prefs singleton is set. It then checks that MainActivity
 * opens on an empty editor. The editor is shown, the toolbar hidden, the state 0 and the frame map
 * empty. The detail layout is hidden, the add-file icon is visible and the banner is the ad
 * container's only child.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import com.yandex.metrica.YandexMetrica;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.AppPrefs;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startOpensEditorWithBanner() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertNotNull(YandexMetrica.getActivatedConfig());
        assertTrue(YandexMetrica.isActivityAutoTrackingEnabled());
        assertNotNull(AppPrefs.instance);
        MainActivity.editorFrames.clear(); // static: other test classes in this JVM may have left frames

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Idling runs any work that start-up posted to the main looper before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.editorInclude.getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(0, activity.editorState);
        assertTrue(MainActivity.editorFrames.isEmpty());
        assertEquals(View.GONE, activity.editorDetailLayout.getVisibility());
        assertTrue(activity.findViewById(R.id.iv_add_file).isShown());
        // The container holds exactly one child, and it is the same view object that AdmobAds
        // holds.
        assertEquals(1, activity.adContainer.getChildCount());
        assertSame(activity.admobAds.bannerView, activity.adContainer.getChildAt(0));
    }
}
