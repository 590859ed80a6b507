/*
 * Robolectric tests that drive MainActivity through the storage and notification permission flows,
 * the on-device PDF list with its open, share and delete actions, the back key on each screen, and
 * state restoration after recreation. Each test acts through clicks or key events and then idles
 * the main looper before asserting, because the activity posts its work there. The helpers build
 * an activity from a hand-made saved-state Bundle, answer the permission request the activity
 * launched, send a full back press, and lay out a RecyclerView so its rows exist. setUp clears
 * static state that would otherwise carry over between tests, including the static editorFrames
 * map.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.AdError;
import files.FileEntry;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import prefs.AppPrefs;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.ads.AdFullScreenCallback;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

/** PDFs on the device, storage and notification permissions, back per screen, recreation (SDK 35). */
@RunWith(RobolectricTestRunner.class)
public class PdfListNavigationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        com.android.billingclient.api.a_2.reset();
        // A fresh AppPrefs instance for this test's application, so preferences written by an
        // earlier test are not seen.
        AppPrefs.instance = new AppPrefs(app);
        // editorFrames is static and outlives both activity instances and tests, so it is emptied
        // before every test.
        MainActivity.editorFrames.clear();
        // FileProvider keeps its path roots per authority in a static map; a new map makes it read
        // them again for this test's directories.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including work the activity posted after a
        // click or a lifecycle step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity as Android restores it after a rotation on the given screen. */
    private static ActivityController<MainActivity> restore(int screen, ArrayList<FileEntry> pages) {
        // The screen numbers as these tests use them: 0 is the PDF list, 1 the images screen, and
        // 4 goes through the permission check. pages may be null.
        Bundle saved = new Bundle();
        saved.putInt("EXTRA_CURRENT_VIEW", screen);
        saved.putSerializable("EXTRA_IMAGES_CURRENT_PAGES", pages);
        // The same list is stored as current and selected pages, so every page starts selected,
        // which the select-all icon check relies on.
        saved.putSerializable("EXTRA_IMAGES_SELECTED_PAGES", pages);
        saved.putBoolean("EXTRA_IS_IMAGES_SELECTED", true);
        // setup(saved) runs create, start, postCreate and resume with the Bundle as
        // savedInstanceState, as after a configuration change.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup(saved);
        idle();
        return c;
    }

    private static void back(MainActivity a) {
        // A full press is a down event followed by an up event; the back handling runs on the up
        // event, so both are sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The host's permission screen answers the latest request; returns the permission asked for. */
    private static String answer(MainActivity a, int result) {
        // Other activities may have been started first, so started intents are skipped until the
        // permission request; if none is left, the loop fails with a null intent.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(ask.getAction())) ask = shadowOf(a).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Granting in the shadow application makes later permission checks pass; a denial leaves
        // the permission ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(a.getApplication()).grantPermissions(names);
        // The result array has a single entry, so this helper only fits requests for one
        // permission, the one whose name it returns.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
        idle();
        return names[0];
    }

    private static View row(RecyclerView rv, int i) {
        // A RecyclerView creates no child rows until it is measured and laid out. A plain 1000 as
        // a MeasureSpec has mode UNSPECIFIED. The child index equals the adapter position only
        // while all rows fit.
        rv.measure(1000, 2000);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(i);
    }

    private void allFilesAccess(int mode) {
        // MODE_ALLOWED gives the app all-files access and MODE_ERRORED withholds it, for this
        // app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private ArrayList<FileEntry> pages(int n) throws Exception {
        ArrayList<FileEntry> pages = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = new File(app.getCacheDir(), "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each page is a blank 40 by 40 PNG named p0.png, p1.png and so on in the cache
                // directory.
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pages.add(new FileEntry(f.getAbsolutePath(), f.getName()));
        }
        return pages;
    }

    @Test
    public void permissionScreenThenPdfListWithOpenShareDelete() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The removable volume's root sits beside the primary root, so the list has to scan both
        // volumes to find gamma.
        File sd = new File(root.getParentFile(), "sd");
        new File(root, "docs").mkdirs();
        sd.mkdirs();
        File alpha = new File(root, "alpha.pdf");
        File beta = new File(root, "docs/Beta.PDF");
        File gamma = new File(sd, "gamma.pdf");
        // Each file holds its own name as bytes, which lets the share step prove which file the
        // URI opens. note.txt must be left out, and Beta.PDF must be found despite its upper-case
        // extension.
        for (File f : new File[] {alpha, beta, gamma, new File(root, "note.txt")}) Files.write(f.toPath(), f.getName().getBytes());
        ShadowStorageManager sm = shadowOf(app.getSystemService(StorageManager.class));
        sm.addStorageVolume(new StorageVolumeBuilder("p", root, "Internal", UserHandle.CURRENT, "mounted").build());
        sm.addStorageVolume(new StorageVolumeBuilder("s", sd, "SD", UserHandle.CURRENT, "mounted").setIsRemovable(true).build());

        // Without all-files access the permission screen shows its native ad and the explanation dialog.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> c = restore(4, null);
        MainActivity a = c.get();
        // The first request after start is answered, but the permission screen still shows because
        // all-files access is withheld.
        answer(a, PackageManager.PERMISSION_GRANTED);
        assertTrue(a.permissionLayout.isShown());
        // The native ad is inflated as the container's single child.
        assertEquals(1, a.nativeAdLayout.getChildCount());
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        // Clearing the queue makes the next started activity the one the dialog's positive button
        // launches.
        shadowOf(a).clearNextStartedActivities();
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The package URI points the settings page at this app.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());

        // The user allows it, comes back and taps the screen's Grant; the host answers the request.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Pausing and resuming stands for the return from settings; the activity checks the
        // permission again on resume.
        c.pause().resume();
        a.findViewById(R.id.btn_grant_permission).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answer(a, PackageManager.PERMISSION_GRANTED));
        assertTrue(a.listInclude.isShown());
        assertFalse(a.placeholderText.isShown());
        RecyclerView rv = a.listRecycler;
        // Three entries: alpha.pdf, docs/Beta.PDF and gamma.pdf on the removable volume, with
        // note.txt excluded. They are expected in that order, primary volume first.
        assertEquals(3, rv.getAdapter().getItemCount());
        File[] files = {alpha, beta, gamma};
        for (int i = 0; i < 3; i++) {
            assertEquals(files[i].getName(), ((TextView) row(rv, i).findViewById(R.id.tv_filename)).getText().toString());
            assertEquals(files[i].getPath(), ((TextView) row(rv, i).findViewById(R.id.tv_path)).getText().toString());
        }

        // Tap: the render dialog; once cancelled it stays closed when the app comes back.
        row(rv, 0).findViewById(R.id.card_layout).performClick();
        AlertDialog render = a.dialog;
        assertTrue(render.isShowing() && render.findViewById(R.id.render_radio) != null);
        render.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        c.pause().resume();
        idle();
        // Resuming must not show the cancelled render dialog again.
        assertFalse(render.isShowing());

        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.btn_browse).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The action, type and request code 101 are joined into one string, so a single assertion
        // shows all three on failure.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " application/pdf 101", pick.intent.getAction() + " " + pick.intent.getType() + " " + pick.requestCode);

        // Long press: Share sends a copy through the file provider.
        row(rv, 0).findViewById(R.id.card_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // One started entry is taken off first, so the next one read is the share intent.
        shadowOf(a).getNextStartedActivityForResult();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus .provider, the same one PdfToImagesTest uses to
        // build its URIs.
        assertEquals("ru.quavilio.pdftovideoconverter_pdf2mp4.provider", stream.getAuthority());
        try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals("alpha.pdf", new String(in.readAllBytes()));
        }

        // Delete removes the file and reloads the list; a file that can't be removed shows error_file.
        row(rv, 0).findViewById(R.id.card_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertFalse(alpha.exists());
        assertEquals(2, rv.getAdapter().getItemCount());
        // gamma is removed from disk behind the list's back, so deleting it through the list
        // fails. The list still reloads and drops the missing file, going from 2 to 1 entries.
        gamma.delete();
        row(rv, 1).findViewById(R.id.card_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.error_file), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rv.getAdapter().getItemCount());

        // Rotation on the list goes through the permission check: no PDFs left, the placeholder.
        beta.delete();
        // After recreate, c.get() returns the new instance. That instance passes the permission
        // check again and finds no PDFs, so the list shows only its placeholder.
        c.recreate();
        idle();
        a = c.get();
        assertTrue(a.listInclude.isShown());
        assertTrue(a.placeholderText.isShown());
        assertFalse(a.listRecycler.isShown());
    }

    @Test
    public void notificationPermissionAskedOnResume() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity a = c.get();
        // POST_NOTIFICATIONS is requested as soon as the activity starts. A denial shows the
        // err_permission_granted toast.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, answer(a, PackageManager.PERMISSION_DENIED));
        assertEquals(app.getString(R.string.err_permission_granted), ShadowToast.getTextOfLatestToast());

        // With the rationale flag set, the next resume shows an explanation dialog, and its
        // positive button asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        c.pause().resume();
        idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, answer(a, PackageManager.PERMISSION_GRANTED));
    }

    @Test
    public void backPerScreen() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        a.findViewById(R.id.iv_support).performClick();
        assertTrue(a.supportInclude.isShown());
        // While either overlay is visible, back is swallowed and the support screen stays.
        for (View overlay : new View[] {a.adsLoadingView, a.progressDialog}) {
            overlay.setVisibility(View.VISIBLE);
            back(a);
            assertTrue(a.supportInclude.isShown());
            overlay.setVisibility(View.GONE);
        }
        a.toolbarBackIcon.performClick();
        assertTrue(a.editorInclude.isShown());
        // Back on the editor, the first screen, finishes the activity.
        back(a);
        assertTrue(a.isFinishing());

        // Images: back closes an open preview first, then returns to the editor.
        a = restore(1, pages(2)).get();
        // Tapping row 1's image opens the full-size preview in detailContainer.
        row(a.imagesRecycler, 1).findViewById(R.id.iv_image).performClick();
        assertTrue(a.detailContainer.isShown());
        back(a);
        assertFalse(a.detailContainer.isShown());
        assertTrue(a.imagesInclude.isShown());
        back(a);
        assertTrue(a.editorInclude.isShown());

        // List: a ready interstitial shows first, then the editor.
        a = restore(0, null).get();
        assertTrue(a.listInclude.isShown());
        a.admobAds.loadInterstitial(a);
        idle();
        assertTrue(a.admobAds.isInterstitialReady());
        // With an interstitial ready, back shows it and uses it up, then goes on to the editor.
        back(a);
        assertFalse(a.admobAds.isInterstitialReady());
        assertTrue(a.editorInclude.isShown());
        assertFalse(a.listInclude.isShown());

        // An interstitial that fails to show lets the waiting back go on as well.
        a = restore(0, null).get();
        a.pendingAdAction = 1; // back, as onBackPressed sets it before showing the ad
        // The failure callback runs the pending back action, so the editor still appears without
        // an ad.
        new AdFullScreenCallback(a.admobAds).onAdFailedToShowFullScreenContent(new AdError(0, "not shown"));
        assertTrue(a.editorInclude.isShown());
    }

    @Test
    public void recreationRestoresFramesStateAndScreens() throws Exception {
        ArrayList<FileEntry> pages = pages(3);
        // The two frames are put in the static map before the activity exists; the editor adapter
        // reads them, giving a count of 2 after recreation.
        MainActivity.editorFrames.put(0, new FrameImage(pages.get(0).path, "a"));
        MainActivity.editorFrames.put(1, new FrameImage(pages.get(1).path, "b"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        c.get().findViewById(R.id.iv_transitions).performClick();
        // The landscape qualifier makes recreate a real configuration change for the transitions
        // panel to survive.
        RuntimeEnvironment.setQualifiers("+land");
        c.recreate();
        idle();
        MainActivity a = c.get();
        assertTrue(a.editorInclude.isShown());
        assertEquals(2, a.editorAdapter.getItemCount());
        assertTrue(a.transitionsLayout.isShown());

        a.findViewById(R.id.iv_support).performClick();
        c.recreate();
        idle();
        assertTrue(c.get().supportInclude.isShown());

        // Images: pages, selection and the select-all icon come back.
        c = restore(1, pages);
        a = c.get();
        // Drawables inflated from the same resource share a ConstantState, so assertSame tells
        // which icon is shown. All pages start selected, so the icon is the checked box.
        assertSame(ContextCompat.getDrawable(a, R.drawable.ic_check_box).getConstantState(),
                a.toolbarSelectIcon.getDrawable().getConstantState());
        // Clearing the selection must survive recreation, giving 0 selected pages and the
        // empty-box icon.
        a.toolbarSelectIcon.performClick();
        c.recreate();
        idle();
        a = c.get();
        assertTrue(a.imagesInclude.isShown());
        assertEquals(3, a.imagesAdapter.getItemCount());
        assertEquals(0, a.imagesAdapter.selectedPaths.size());
        assertSame(ContextCompat.getDrawable(a, R.drawable.ic_check_box_outline_blank).getConstantState(),
                a.toolbarSelectIcon.getDrawable().getConstantState());
    }
}
