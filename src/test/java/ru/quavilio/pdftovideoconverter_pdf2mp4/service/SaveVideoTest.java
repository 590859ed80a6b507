/*
 * Robolectric tests of saving editor frames as an MP4 through MainActivity and VideoService.
 * Pressing OK in the name dialog inserts a pending MediaStore entry and queues a START_SAVE_FILE
 * intent. The test acts as the host, building the service from that intent and delivering the
 * command. It then polls while the service's saveThread renders, draining the main looper so
 * posted progress reaches the views. The checks cover progress text, notification, IS_PENDING and
 * the written file, read back with jcodec's MP4Demuxer, plus cleanup on stop, replacement and
 * failure.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.pdfrender.VideoRenderer;
import com.android.billingclient.api.a_2;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import prefs.AppPrefs;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

/** Save video: name dialog, media store entry, VideoService/VideoRenderer, progress, snackbar, stop, failure. */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.editorFrames.clear();
        a_2.reset();
        AppPrefs.instance.debug = false; // no debug toasts over the app's own
        activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 6000 times at 20 ms, about 120 s in all, and drains the main looper on each pass
     * so that results the render thread posts get applied. The final assertion turns a timeout
     * into a test failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A frame as the editor stores it: a small image file, duration, transition (frameIndex) and its time. */
    private void addFrame(int color, long duration, int transition, long transitionTime) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The key is the current size, so frames get keys 0, 1, … in the order added, and their
        // file names stay distinct.
        int index = MainActivity.editorFrames.size();
        File file = new File(app.getCacheDir(), "frame" + index + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameImage frame = new FrameImage(file.getAbsolutePath(), file.getName());
        frame.frameDuration = duration;
        frame.frameIndex = transition;
        frame.frameInterval = transitionTime;
        MainActivity.editorFrames.put(index, frame);
    }

    /** Save icon, name dialog OK with this name; returns the dialog. */
    private AlertDialog save(String name) {
        activity.findViewById(R.id.iv_video_save).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_filename);
        input.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** The host's part: the started service is created and its command delivered. */
    private ServiceController<VideoService> deliver(ServiceController<VideoService> controller) {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // The first delivery builds and creates the service. Later deliveries reuse that same
        // instance with the new intent, as a running service receives a further command.
        // startCommand gets flags 0 and start id 1.
        if (controller == null) controller = Robolectric.buildService(VideoService.class, started).create();
        else controller.withIntent(started);
        return controller.startCommand(0, 1);
    }

    /**
     * The tests read columns by position: 0 is the relative path, 1 the display name, 2 the data
     * file path and 3 IS_PENDING.
     */
    private Cursor query(Uri uri) {
        return app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.IS_PENDING}, null, null, null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the notification posted under id 1337, or null if none is posted.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1337);
    }

    private String notificationTitle() {
        Notification n = notification();
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. It reaches the
     * snackbar and its action button, which the tests look up by text, not by id.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void saveWritesVideoWithProgressAndShare() throws Exception {
        // With no frames in the editor, saving only shows error_no_frames.
        activity.findViewById(R.id.iv_video_save).performClick();
        idle();
        assertEquals(app.getString(R.string.error_no_frames), ShadowToast.getTextOfLatestToast());

        addFrame(Color.RED, 1000, 1, 1000);   // 25 frames, then the circle transition into the next
        addFrame(Color.BLUE, 1500, 2, 1000);  // 25 frames (whole seconds), last: no transition
        activity.findViewById(R.id.iv_video_save).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String prefilled = ((EditText) dialog.findViewById(R.id.et_filename)).getText().toString();
        // The prefilled name is parsed back with the same pattern and must lie within 120000 ms,
        // two minutes, of now.
        assertTrue(prefilled, prefilled.matches("video_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d"));
        Date named = new SimpleDateFormat("'video_'dd_MM_yyyy_HH_mm_ss", Locale.getDefault()).parse(prefilled);
        assertTrue(prefilled, Math.abs(named.getTime() - System.currentTimeMillis()) < 120000);

        ((EditText) dialog.findViewById(R.id.et_filename)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.error_empty_filename), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).peekNextStartedService());

        ((EditText) dialog.findViewById(R.id.et_filename)).setText("clip");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals("START_SAVE_FILE", started.getAction());
        // EXTRA_FILEPATH carries the content URI of the new MediaStore entry, and the entry is
        // queried through it.
        Uri uri = Uri.parse(started.getStringExtra("EXTRA_FILEPATH"));
        assertEquals("Movies/PDF To Video/clip.mp4", started.getStringExtra("EXTRA_RELATIVE_PATH"));
        assertEquals(2, started.getParcelableArrayListExtra("EXTRA_FRAMES", FrameImage.class).size());
        String data;
        try (Cursor c = query(uri)) {
            assertTrue(c.moveToFirst());
            assertEquals("Movies/PDF To Video/", c.getString(0));
            assertEquals("clip.mp4", c.getString(1));
            data = c.getString(2);
            // IS_PENDING is 1 while the video is being written. After the render it must read 0.
            assertEquals(1, c.getInt(3));
        }
        assertEquals(View.VISIBLE, activity.renderView.getVisibility());

        VideoService service = deliver(null).get();
        // Progress passes quickly, so every distinct combination of frames text, percent text and
        // notification title seen while polling is recorded. The later assertion needs the state
        // "1 / 2", 50% to have been seen at least once.
        java.util.Set<String> seen = new java.util.HashSet<>();
        waitFor(() -> {
            seen.add(text(R.id.tv_render_progress_frames) + " " + text(R.id.tv_progress_video_render) + " " + notificationTitle());
            return !service.saveThread.isAlive();
        });
        idle();
        assertTrue(seen.toString(), seen.contains(app.getString(R.string.frames_rendered, "1 / 2") + " 50% "
                + app.getString(R.string.video_saving, "50%")));
        String where = app.getString(R.string.video_saved_to, "Movies/PDF To Video/clip.mp4");
        assertEquals(where, notificationTitle());
        assertTrue(shadowOf(notification().contentIntent).isImmutable()); // no other app can redirect its view intent
        try (Cursor c = query(uri)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(3));
        }
        assertEquals(View.GONE, activity.renderView.getVisibility());

        try (MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(data)))) {
            DemuxerTrackMeta meta = demuxer.getVideoTracks().get(0).getMeta();
            // Total frames are 25 + 24 + 25 = 74, and at 25 frames per second that gives 74 / 25 =
            // 2.96 s. The output is 720 × 720 whatever the 48 × 32 source images are.
            assertEquals(25 + 24 + 25, meta.getTotalFrames());
            assertEquals(720, meta.getVideoCodecMeta().getSize().getWidth());
            assertEquals(720, meta.getVideoCodecMeta().getSize().getHeight());
            assertEquals(74 / 25.0, meta.getTotalDuration(), 0.01);
        }

        assertNotNull(find(activity.getWindow().getDecorView(), where)); // the snackbar
        Button share = (Button) find(activity.getWindow().getDecorView(), app.getString(R.string.share));
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // The service stays in the foreground after finishing. Only after 5 s of looper time does
        // it leave the foreground and stop itself.
        assertFalse(shadowOf(service).isForegroundStopped());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Uses peek, so the intent stays queued for deliver, which removes it with
     * getNextStartedService.
     */
    private Uri startedUri() {
        return Uri.parse(shadowOf(app).peekNextStartedService().getStringExtra("EXTRA_FILEPATH"));
    }

    /**
     * A count of 0 means the MediaStore entry was deleted.
     */
    private int rows(Uri uri) {
        try (Cursor c = query(uri)) {
            return c.getCount();
        }
    }

    /** Two frames of this duration saved under name; returns once the service's render has begun ("0 / 2"). */
    private ServiceController<VideoService> startRender(String name, long duration) throws Exception {
        // Both frames use transition 0.
        addFrame(Color.RED, duration, 0, 1000);
        addFrame(Color.BLUE, duration, 0, 1000);
        save(name);
        ServiceController<VideoService> controller = deliver(null);
        waitFor(() -> text(R.id.tv_render_progress_frames).equals(app.getString(R.string.frames_rendered, "0 / 2")));
        return controller;
    }

    @Test
    public void stopDuringRenderCancelsAndRemovesFile() throws Exception {
        ServiceController<VideoService> controller = startRender("stopped", 1000);
        VideoService service = controller.get();
        Uri uri = Uri.parse(service.filePath);
        Thread render = service.saveThread;
        assertEquals(1, rows(uri));

        // Cancel queues STOP_SAVE_FILE. Once delivered, the entry is deleted at once and the
        // service leaves the foreground and stops.
        activity.findViewById(R.id.btn_render_cancel).performClick();
        Intent stop = shadowOf(app).peekNextStartedService();
        assertEquals("STOP_SAVE_FILE", stop.getAction());
        deliver(controller);
        idle();
        assertEquals(0, rows(uri));
        assertEquals(View.GONE, activity.renderView.getVisibility());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        // Waits up to 120 s for the render thread, then checks that the entry is still absent
        // after the thread has ended.
        render.join(120000);
        assertFalse(render.isAlive());
        idle();
        assertEquals(0, rows(uri));
    }

    @Test
    public void secondSaveReplacesTheRunningRender() throws Exception {
        ServiceController<VideoService> controller = startRender("first", 2000);
        VideoService service = controller.get();
        Uri first = Uri.parse(service.filePath);
        Thread replaced = service.saveThread;

        // A second save while the first renders goes to the same service instance, which stays
        // running. Both threads must end, the first's partial entry is deleted and the second's
        // becomes non-pending.
        save("second");
        Uri second = startedUri();
        deliver(controller);
        assertFalse(shadowOf(service).isStoppedBySelf()); // the service stays for the new render
        Thread render = service.saveThread;
        waitFor(() -> !render.isAlive() && !replaced.isAlive());
        idle();
        assertEquals(0, rows(first)); // the replaced render's partial file
        try (Cursor c = query(second)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(3));
        }
        assertEquals(app.getString(R.string.video_saved_to, "Movies/PDF To Video/second.mp4"), notificationTitle());

        // A save within the 5 s after a finished one keeps that video, and its service is not stopped.
        save("third");
        deliver(controller);
        // The 5 s would have let the stop scheduled after the second render fire. The service
        // still runs and the second video's row remains.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(1, rows(second));
        Thread third = service.saveThread;
        // Waits for the third render so its thread does not outlive the test.
        waitFor(() -> !third.isAlive());
    }

    @Test
    public void renderEndsWithoutANextFrameOrAContext() throws Exception {
        addFrame(Color.RED, 1000, 1, 1000);
        ArrayList<FrameImage> frames = new ArrayList<>(MainActivity.editorFrames.values());
        frames.add(null); // a transition into a missing frame writes no transition
        save("gap");
        Uri uri = startedUri();
        // The frames extra is replaced on the still-queued intent, so the service receives the
        // list ending in null.
        shadowOf(app).peekNextStartedService().putParcelableArrayListExtra("EXTRA_FRAMES", frames);
        VideoService service = deliver(null).get();
        Thread render = service.saveThread;
        render.join(30000);
        assertFalse(render.isAlive());
        idle();
        assertEquals(app.getString(R.string.video_saved_to, "Movies/PDF To Video/gap.mp4"), notificationTitle());

        // The service collected before the render starts: the error shows and the render ends.
        VideoRenderer renderer = new VideoRenderer(service, uri.toString(), 720, 720, frames);
        renderer.setListener(service.saveCallback);
        renderer.context.clear();
        // run() is called on the test thread, so no new thread starts. Draining the looper then
        // shows the error_save toast.
        renderer.run();
        idle();
        assertEquals(app.getString(R.string.error_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failingRenderShowsErrorAndRemovesFile() throws Exception {
        addFrame(Color.RED, 1000, 0, 1000);
        save("failed");
        Uri uri = startedUri();
        String data;
        try (Cursor c = query(uri)) {
            assertTrue(c.moveToFirst());
            data = c.getString(2);
        }
        assertTrue(new File(data).mkdirs()); // the entry's file cannot be opened for writing
        VideoService service = deliver(null).get();
        Thread render = service.saveThread;
        render.join(120000);
        idle();
        // After the render fails, error_save is shown, the entry is deleted and the render view is
        // hidden.
        assertEquals(app.getString(R.string.error_save), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(uri));
        assertEquals(View.GONE, activity.renderView.getVisibility());
    }
}
