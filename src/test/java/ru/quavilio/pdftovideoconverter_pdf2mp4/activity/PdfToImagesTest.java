/*
 * Robolectric tests for the path from an incoming PDF, delivered by the document picker or an
 * ACTION_VIEW intent, through page rendering and the images screen to copying the chosen pages
 * into the editor. PDFs are built on the fly with PDFBox, and each is handed to the activity as a
 * FileProvider URI. A PDF may have several pages of different widths or a user password; a zero
 * page count gives a plain text file instead. Rendering runs off the main thread, so waitFor
 * sleeps and idles the looper until a condition holds. Before each test, static editor frames and
 * the FileProvider cache are reset, and notifications are pre-granted so no permission request
 * gets in the way.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import app.gallery.PdfPageAdapter;
import app.pdfrender.PdfPageRenderer;
import files.FileEntry;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

/** A PDF in (picker, VIEW intent), its pages rendered, the images screen, chosen pages into the editor. */
@RunWith(RobolectricTestRunner.class)
public class PdfToImagesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void reset() {
        MainActivity.editorFrames.clear();
        com.android.billingclient.api.a_2.reset();
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // MainActivity requests POST_NOTIFICATIONS on start unless it is already granted; granting
        // it here keeps that request and its dialogs out of these tests.
        shadowOf((Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private File file(String name, int pages, String password) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // Zero pages means a text file with a .pdf-or-other name, used for the wrong-format and
        // unreadable cases.
        if (pages == 0) return Files.write(file.toPath(), "not a pdf".getBytes()).toFile();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                // Page i is (60 + 20i) by 80 points, so page 2 is 100 by 80. The filled 20 by 20
                // square keeps the rendered images from being blank.
                PDPage page = new PDPage(new PDRectangle(60 + 20 * i, 80));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.addRect(10, 10, 20, 20);
                    content.fill();
                }
            }
            // The password becomes the user password, so opening the file without it fails.
            // "owner" is only the owner password.
            if (password != null) doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            doc.save(file);
        }
        return file;
    }

    private Uri uri(File file) {
        // The file must lie under a path the provider declares; every file here is in getFilesDir.
        return FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);
    }

    private static Intent view(Uri uri) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
    }

    private void start(Intent intent) {
        // A null intent is allowed, and Robolectric then starts the activity with a default one.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. Each round idles the looper so results the
        // worker posts to the main thread get run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test if the condition never became true within the limit.
        assertTrue(done.getAsBoolean());
    }

    private AlertDialog dialog() {
        // Asserting before the cast makes a missing or closed dialog fail as an assertion.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens uri through onNewIntent, picks the format in the render dialog and waits for the render's end. */
    private void render(Uri uri, boolean png) throws InterruptedException {
        controller.newIntent(view(uri));
        idle();
        AlertDialog dialog = dialog();
        ((RadioButton) dialog.findViewById(png ? R.id.radio_png : R.id.radio_jpeg)).performClick();
        // Clearing old toasts lets waitFor react only to the toast this render ends with.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The orientation is locked for the whole render, so a rotation cannot recreate the
        // activity mid-render.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        // Both the success and the error paths end with a toast and an unlocked orientation, so
        // the same condition waits for either outcome.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        idle();
        assertEquals(View.GONE, activity.progressDialog.getVisibility());
    }

    private void layout() {
        int exactly = View.MeasureSpec.EXACTLY;
        // OR-ing EXACTLY into the size gives an exact MeasureSpec. The 4000 px height is enough
        // for every test page to get a view holder.
        activity.imagesRecycler.measure(exactly | 1000, exactly | 4000);
        activity.imagesRecycler.layout(0, 0, 1000, 4000);
    }

    private PdfPageAdapter.PageViewHolder page(int i) {
        // Returns null for a position that has no holder, which is why layout() is called again
        // after a selection change.
        return (PdfPageAdapter.PageViewHolder) activity.imagesRecycler.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void addFileGatesThePickerAndChecksTheType() throws Exception {
        start(null);
        activity.findViewById(R.id.iv_add_file).performClick();
        idle();
        assertEquals(View.GONE, activity.adsLoadingView.getVisibility());
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());
        // No interstitial exists yet, so the picker opens at once without the loading overlay.
        assertNull(activity.admobAds.interstitialAd);

        activity.admobAds.sdkInitialized = false; // no interstitial comes now: the 5 s limit lets the flow go on
        activity.findViewById(R.id.iv_add_file).performClick();
        idle();
        // While waiting for an ad, the loading overlay is shown and the picker is held back.
        assertEquals(View.VISIBLE, activity.adsLoadingView.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Advancing the clock 5 s fires the timeout, which hides the overlay and opens the picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.adsLoadingView.getVisibility());
        assertEquals(picker.getAction(), shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri(file("a.txt", 0, null))));
        idle();
        // A non-PDF result only shows error_wrong_format and opens no render dialog.
        assertEquals(app.getString(R.string.error_wrong_format), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri(file("a.pdf", 1, null))));
        idle();
        assertNotNull(dialog().findViewById(R.id.render_radio));
    }

    @Test
    public void viewIntentOpensTheRenderDialogOnce() throws Exception {
        start(view(uri(file("a.pdf", 1, null))));
        // getShownDialogs may list the same dialog more than once, so a set counts distinct
        // dialogs: exactly one for one intent.
        assertEquals(1, new HashSet<>(ShadowDialog.getShownDialogs()).size());
        AlertDialog dialog = dialog();
        View jpegRow = dialog.findViewById(R.id.jpeg_layout);
        TextView label = dialog.findViewById(R.id.tv_jpeg_quality);
        // The JPEG quality label starts at 80% and follows the seek bar, which is 35% after
        // setProgress(35).
        assertEquals(app.getString(R.string.choose_jpeg_quality, "80%"), label.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.render_seek)).setProgress(35);
        assertEquals(app.getString(R.string.choose_jpeg_quality, "35%"), label.getText().toString());
        ((RadioButton) dialog.findViewById(R.id.radio_png)).performClick();
        // Picking PNG hides the JPEG quality row, and picking JPEG shows it again.
        assertEquals(View.GONE, jpegRow.getVisibility());
        ((RadioButton) dialog.findViewById(R.id.radio_jpeg)).performClick();
        assertEquals(View.VISIBLE, jpegRow.getVisibility());

        controller.newIntent(view(uri(file("b.pdf", 1, null))));
        idle();
        // A second PDF intent opens a second render dialog.
        assertEquals(2, new HashSet<>(ShadowDialog.getShownDialogs()).size());
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        idle();
        assertEquals(2, new HashSet<>(ShadowDialog.getShownDialogs()).size());
        // A VIEW intent without data opens no dialog and shows error_open_file.
        assertEquals(app.getString(R.string.error_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renderShowsExactlyThisPdfsPagesThenBackLeaves() throws Exception {
        start(null);
        render(uri(file("three.pdf", 3, null)), false);
        assertEquals(app.getString(R.string.render_pdf_successfully), ShadowToast.getTextOfLatestToast());
        // The progress text reads "3 / 3" and the percentage "100%" once all three pages are done.
        assertEquals(app.getString(R.string.pages_rendered, "3 / 3"), activity.pagesProgressText.getText().toString());
        assertEquals("100%", activity.percentText.getText().toString());
        assertEquals(View.VISIBLE, activity.imagesInclude.getVisibility());
        File dir = new File(app.getCacheDir(), "Cached images");
        // Pages are saved under "Cached images", named by their zero-based index with the chosen
        // format's extension, so page 3 of a JPEG render is 2.jpg.
        assertTrue(new File(dir, "2.jpg").exists());
        assertEquals(3, activity.imagesAdapter.items.size());
        // After a render, every page starts selected.
        assertEquals(activity.imagesAdapter.items, activity.imagesAdapter.selectedPaths);

        render(uri(file("one.pdf", 1, null)), true);
        ArrayList<FileEntry> pages = activity.imagesAdapter.items;
        // A second render replaces the earlier pages instead of adding to them: one PNG page,
        // 0.png.
        assertEquals(1, pages.size());
        assertEquals(new File(dir, "0.png").getAbsolutePath(), pages.get(0).path);
        assertEquals(pages, activity.imagesAdapter.selectedPaths);

        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.editorInclude.getVisibility());
        assertEquals(View.GONE, activity.imagesInclude.getVisibility());
    }

    @Test
    public void unreadableWrongAndProtectedFilesShowErrors() throws Exception {
        start(null);
        // Three failing inputs: a text file, a URI to a file that does not exist, and a
        // password-protected PDF. The protected PDF gets its own error_pdf_password message. Each
        // leaves the editor showing.
        Object[][] cases = {
            {uri(file("text.pdf", 0, null)), R.string.error_open_file},
            {uri(new File(app.getFilesDir(), "missing.pdf")), R.string.error_open_file},
            {uri(file("locked.pdf", 2, "secret")), R.string.error_pdf_password},
        };
        for (Object[] c : cases) {
            render((Uri) c[0], true);
            assertEquals(app.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, activity.editorInclude.getVisibility());
        }
    }

    @Test
    public void renderClosesTheFileItOpened() throws Exception {
        start(null);
        for (File pdf : new File[] {file("one.pdf", 1, null), file("locked.pdf", 1, "secret")}) {
            PdfPageRenderer runner = new PdfPageRenderer(activity, Bitmap.CompressFormat.PNG, 100, uri(pdf), activity.renderCallbacks);
            // run() is called directly on the test thread, so the check comes after the render has
            // finished.
            runner.run();
            // The descriptor must be closed both after a normal render and after the password
            // failure.
            assertFalse(pdf.getName(), runner.fileDescriptor.getFileDescriptor().valid());
        }
    }

    @Test
    public void imagesScreenSelectsPreviewsAndForwardsToTheEditor() throws Exception {
        start(null);
        render(uri(file("three.pdf", 3, null)), true);
        layout();
        PdfPageAdapter adapter = activity.imagesAdapter;
        for (int i = 0; i < 3; i++) {
            // Each holder shows a thumbnail, and all start checked.
            assertNotNull(page(i).image.getDrawable());
            assertTrue(page(i).checkBox.isChecked());
        }
        // Unchecking and rechecking a page takes the selection from 3 to 2 and back to 3.
        page(1).checkBox.performClick();
        assertEquals(2, adapter.selectedPaths.size());
        page(1).checkBox.performClick();
        assertEquals(3, adapter.selectedPaths.size());

        // The select-all icon clears the whole selection and switches to the empty-box icon.
        activity.toolbarSelectIcon.performClick();
        assertTrue(adapter.selectedPaths.isEmpty());
        assertEquals(R.drawable.ic_check_box_outline_blank, iconRes());
        layout();
        assertFalse(page(0).checkBox.isChecked());
        activity.toolbarForwardIcon.performClick();
        // Forwarding with nothing selected only shows the choose_one_frame toast.
        assertEquals(app.getString(R.string.choose_one_frame), ShadowToast.getTextOfLatestToast());
        activity.toolbarSelectIcon.performClick();
        assertEquals(3, adapter.selectedPaths.size());
        assertEquals(R.drawable.ic_check_box, iconRes());
        layout();

        // Opening a preview hides the forward icon, and back closes only the preview.
        page(2).image.performClick();
        assertEquals(View.VISIBLE, activity.detailContainer.getVisibility());
        assertNotNull(((BitmapDrawable) activity.detailImageView.getDrawable()).getBitmap());
        assertEquals(View.GONE, activity.toolbarForwardIcon.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.detailContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.imagesInclude.getVisibility());

        // Unchecking page 1 leaves pages 0 and 2 selected.
        page(1).checkBox.performClick();
        File old = file("old.png", 0, null);
        // An existing frame is placed at index 0 to show that forwarding adds to the editor
        // instead of replacing it.
        MainActivity.editorFrames.put(0, new FrameImage(old.getAbsolutePath(), old.getName()));
        activity.toolbarForwardIcon.performClick();
        // The copy runs off the main thread, so the editor appearing marks its end.
        waitFor(() -> activity.editorInclude.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.progressDialog.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        ArrayList<FrameImage> frames = activity.editorAdapter.items;
        // One existing frame plus two forwarded pages gives 3.
        assertEquals(3, frames.size());
        assertEquals(old.getAbsolutePath(), frames.get(0).path);
        for (int i = 1; i < 3; i++) { // pages 0 and 2, each in its own copy
            File copy = new File(frames.get(i).path);
            assertEquals(new File(app.getFilesDir(), "Project frames"), copy.getParentFile());
            // 2 * i - 2 maps frame 1 to page 0 and frame 2 to page 2, the two pages still
            // selected.
            File page = new File(adapter.items.get(2 * i - 2).path);
            assertArrayEquals(Files.readAllBytes(page.toPath()), Files.readAllBytes(copy.toPath()));
        }
    }

    private int iconRes() {
        // The resource id the current drawable was inflated from, read through its shadow.
        return shadowOf(activity.toolbarSelectIcon.getDrawable()).getCreatedFromResId();
    }
}
