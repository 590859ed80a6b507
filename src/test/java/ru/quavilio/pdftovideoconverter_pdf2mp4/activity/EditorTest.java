/*
 * Drives MainActivity's frame editor under Robolectric. Each test builds the activity and places
 * frames in the static editorFrames map and the editor adapter the way FrameAddRunnable does, then
 * taps icons. Sorting opens state 1, frame time state 2 and transitions state 3; Done applies the
 * change to the selected frames, and Cancel returns to state 0 with nothing selected. Other tests
 * check the clear-project dialog and the FrameAnimator preview drawing into a recording
 * SurfaceHolder. The static map is cleared before and after every test, and every animator a test
 * starts is stopped in stopAnimators.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.gallery.FrameAdapter;
import app.pdfrender.FrameAnimator;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;
import utils.BitmapDecoder;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private MainActivity activity;
    /**
     * Every animator a test starts is added here, so stopAnimators can end its thread even when an
     * assert fails.
     */
    private final List<FrameAnimator> animators = new ArrayList<>();

    @Before
    public void start() {
        // editorFrames is static and outlives each activity, so it is emptied before the new
        // activity is built.
        MainActivity.editorFrames.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stopAnimators() throws InterruptedException {
        // The activity's own preview renderer, when one exists, is stopped along with the rest.
        if (activity.videoView.renderer != null) animators.add(activity.videoView.renderer);
        for (FrameAnimator animator : animators) {
            animator.setRunning(false);
            // Each thread gets up to 5 seconds to finish, so none keeps drawing into the next
            // test.
            animator.join(5000);
        }
        MainActivity.editorFrames.clear();
    }

    /**
     * Advances the main looper's clock by 100 ms and runs every task due by then, delayed ones
     * included.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    private FrameImage frameFile(String name, int w, int h, int color) throws Exception {
        // Frames live in Project frames under the files folder, which is the folder
        // clearFrameFiles empties. Each one is a solid-colour PNG of the given size.
        File file = new File(activity.getFilesDir(), "Project frames/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new FrameImage(file.getAbsolutePath(), file.getName());
    }

    // Frames go into the editor as FrameAddRunnable puts them.
    private FrameImage[] addFrames(int n) throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        FrameImage[] frames = new FrameImage[n];
        for (int i = 0; i < n; i++) {
            // colors has three entries, so n can be at most 3.
            frames[i] = frameFile("f" + i, 20, 10, colors[i]);
            MainActivity.editorFrames.put(i, frames[i]);
        }
        // toFrameList returns the frames in key order, so adapter position i holds frame i.
        activity.editorAdapter.setFrames(BitmapDecoder.toFrameList(MainActivity.editorFrames));
        activity.updateEditorViews();
        idle();
        return frames;
    }

    private void click(int id) { activity.findViewById(id).performClick(); idle(); }

    private FrameAdapter.FrameViewHolder frame(int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_frames);
        // The result is null when the position has no laid-out view, so the recycler must have
        // been laid out after the last change.
        return (FrameAdapter.FrameViewHolder) recycler.findViewHolderForAdapterPosition(position);
    }

    /**
     * Tapping a frame's layout selects it, which shows its checked overlay.
     */
    private void tick(int position) { frame(position).frameLayout.performClick(); }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    private String str(int id) { return activity.getString(id); }

    private static void touch(View view, int action, float x, float y) {
        // Sends one pointer event stamped with the current uptime, then recycles it. The looper
        // then idles so the view's handling and any posted work finish.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    @Test
    public void frameOrderDragAndDone() throws Exception {
        FrameImage[] f = addFrames(3);
        click(R.id.iv_sort_frames);
        assertEquals(1, activity.editorState);
        assertEquals(str(R.string.frame_oder), activity.editorTitle.getText().toString());
        assertTrue(activity.editorTitle.isShown() && activity.editorButtons.isShown());
        assertEquals(str(R.string.move_frames), activity.framesLabel.getText().toString());

        RecyclerView recycler = activity.findViewById(R.id.recycler_frames);
        View first = frame(0).itemView;
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        touch(recycler, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 0.15 widths carry the finger 1.5 widths to the right, past the second
        // frame. The drag therefore swaps the first two frames, giving the order f1, f0, f2.
        for (int i = 1; i <= 10; i++) touch(recycler, MotionEvent.ACTION_MOVE, x + i * first.getWidth() * 0.15f, y);
        touch(recycler, MotionEvent.ACTION_UP, x + first.getWidth() * 1.5f, y);
        assertEquals(f[1], activity.editorAdapter.items.get(0));

        // Done writes the adapter order back into editorFrames under keys 0, 1 and 2, and starts
        // the preview.
        click(R.id.tv_editor_done);
        assertEquals(3, MainActivity.editorFrames.size());
        assertEquals(f[1], MainActivity.editorFrames.get(0));
        assertEquals(f[0], MainActivity.editorFrames.get(1));
        assertEquals(f[2], MainActivity.editorFrames.get(2));
        FrameAnimator preview = activity.videoView.renderer;
        assertTrue(preview.running && preview.animating);
        // Leaving the sort state hides the editor buttons and turns frame selection off.
        assertFalse(activity.editorButtons.isShown() || activity.editorAdapter.selectable);

        // Tapping the video pauses (play icon shown) and plays again (icon hidden).
        activity.videoView.performClick();
        assertFalse(preview.animating);
        assertEquals(View.VISIBLE, activity.videoIcon.getVisibility());
        activity.videoView.performClick();
        assertTrue(preview.animating);
        assertEquals(View.GONE, activity.videoIcon.getVisibility());
    }

    @Test
    public void noFramesEachIconAsksForFrames() {
        for (int id : new int[] {R.id.iv_sort_frames, R.id.iv_frame_time, R.id.iv_transitions}) {
            ShadowToast.reset();
            click(id);
            assertEquals(str(R.string.error_add_frames), toast());
            assertEquals(0, activity.editorState);
        }
    }

    @Test
    public void frameAndTransitionTime() throws Exception {
        FrameImage[] f = addFrames(3);
        click(R.id.iv_frame_time);
        assertEquals(2, activity.editorState);
        assertTrue(activity.frameTimeSeek.isShown() && activity.transitionTimeSeek.isShown());
        assertEquals(1, activity.frameTimeSeek.getProgress());
        assertEquals(1, activity.transitionTimeSeek.getProgress());
        assertEquals(activity.getString(R.string.frame_time, 1), activity.frameTimeText.getText().toString());
        assertEquals(activity.getString(R.string.transition_time, 1), activity.transitionTimeText.getText().toString());

        click(R.id.tv_editor_done);
        assertEquals(str(R.string.error_selected_images), toast());

        // Reopen the time state, select frame 0, then drag the seek bar from its right end to a
        // third of its width; any progress above 1 will do.
        click(R.id.iv_frame_time);
        tick(0);
        SeekBar seek = activity.frameTimeSeek;
        float y = seek.getHeight() / 2f;
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() - 1, y);
        touch(seek, MotionEvent.ACTION_MOVE, seek.getWidth() / 3f, y);
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() / 3f, y);
        int frameSeconds = seek.getProgress();
        assertTrue(frameSeconds > 1);
        assertEquals(activity.getString(R.string.frame_time, frameSeconds), activity.frameTimeText.getText().toString());
        // A transition time of 0 still gives a 1000 ms interval, as asserted below.
        activity.transitionTimeSeek.setProgress(0);
        click(R.id.tv_editor_done);
        // Duration is seconds times 1000, so progress 3 gives 3000 ms. Unselected frame 1 has 1000
        // ms.
        assertEquals(frameSeconds * 1000L, f[0].frameDuration);
        assertEquals(1000L, f[0].frameInterval);
        assertEquals(1000L, f[1].frameDuration);
    }

    @Test
    public void transitionsAndCancel() throws Exception {
        FrameImage[] f = addFrames(3);
        click(R.id.iv_transitions);
        assertEquals(3, activity.editorState);
        assertTrue(activity.transitionsRecycler.isShown());
        assertEquals(16, activity.transitionsRecycler.getAdapter().getItemCount());

        // A frame with no chosen transition is refused with error_selected_transition, and its
        // frameIndex stays 0.
        tick(0);
        click(R.id.tv_editor_done);
        assertEquals(str(R.string.error_selected_transition), toast());
        assertEquals(0, f[0].frameIndex);

        click(R.id.iv_transitions);
        // A transition with no selected frame is refused with error_selected_images.
        activity.transitionsRecycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        click(R.id.tv_editor_done);
        assertEquals(str(R.string.error_selected_images), toast());

        click(R.id.iv_transitions);
        activity.transitionsRecycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        tick(0);
        click(R.id.tv_editor_done);
        // frameIndex takes the chosen transition's list position, 2 here, only on selected frames.
        // Frame 0 shows the transition badge, and unselected frame 2 keeps 0.
        assertEquals(2, f[0].frameIndex);
        assertEquals(0, f[2].frameIndex);
        assertEquals(View.VISIBLE, frame(0).transitionImage.getVisibility());
        assertEquals(View.GONE, frame(2).transitionImage.getVisibility());

        click(R.id.iv_transitions);
        // Choosing position 0 sets frameIndex back to 0 and hides the badge.
        activity.transitionsRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        tick(0);
        click(R.id.tv_editor_done);
        assertEquals(0, f[0].frameIndex);
        assertEquals(View.GONE, frame(0).transitionImage.getVisibility());

        // Cancel leaves the state with the selection cleared.
        click(R.id.iv_transitions);
        tick(1);
        assertEquals(View.VISIBLE, frame(1).checkedLayout.getVisibility());
        click(R.id.tv_editor_cancel);
        assertEquals(0, activity.editorState);
        assertEquals(0, activity.editorAdapter.selectedFrames.size());
        assertEquals(View.GONE, frame(1).checkedLayout.getVisibility());
    }

    @Test
    public void clearProjectAsksFirst() throws Exception {
        FrameImage[] f = addFrames(2);
        // A file in the rendered-page cache shows whether clearing also empties Cached images.
        File page = new File(activity.getCacheDir(), "Cached images/page0");
        page.getParentFile().mkdirs();
        assertTrue(page.createNewFile());

        click(R.id.iv_clear_project);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog and leaves the frames and files in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, activity.editorAdapter.getItemCount());
        assertTrue(new File(f[0].path).exists() && page.exists());

        click(R.id.iv_clear_project);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button empties editorFrames and the adapter, deletes the frame and cache
        // files, and hides the detail layout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(MainActivity.editorFrames.isEmpty() && activity.editorAdapter.getItemCount() == 0);
        assertFalse(new File(f[0].path).exists() || page.exists());
        assertEquals(View.GONE, activity.editorDetailLayout.getVisibility());
    }

    /** Records what the animator posts to a surface of its own. */
    private static final class Holder extends ArrayList<Bitmap> implements SurfaceHolder {
        final Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        public Surface getSurface() { return new Surface() { public boolean isValid() { return true; } }; }
        public Canvas lockCanvas() { return new Canvas(screen); }
        public synchronized void unlockCanvasAndPost(Canvas canvas) { add(screen.copy(Bitmap.Config.ARGB_8888, false)); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, 40, 40); }
    }

    @Test
    public void previewFitsFramesAndRevealsTheNext() throws Exception {
        // For a 40x30 surface, renderFrame returns a 30x30 bitmap with the frame scaled to fit and
        // centred. The 20x10 frame becomes 30x15 on rows 7.5 to 22.5, so (0, 8) is red and (15, 6)
        // is transparent. The 10x20 frame fills columns 7.5 to 22.5, so (15, 0) is blue and (6,
        // 15) is transparent.
        FrameAnimator animator = new FrameAnimator(activity.videoView.getHolder(), activity);
        animator.surfaceWidth = 40;
        animator.surfaceHeight = 30;
        Bitmap wide = animator.renderFrame(frameFile("wide", 20, 10, Color.RED));
        assertEquals(30, wide.getWidth());
        assertEquals(30, wide.getHeight());
        assertEquals(Color.RED, wide.getPixel(0, 8));
        assertEquals(0, wide.getPixel(15, 6));
        Bitmap tall = animator.renderFrame(frameFile("tall", 10, 20, Color.BLUE));
        assertEquals(Color.BLUE, tall.getPixel(15, 0));
        assertEquals(0, tall.getPixel(6, 15));

        // Transitions 1 and 2 are each tried on a 10 ms red frame followed by a blue one. A posted
        // picture with blue at the centre and red at the corner shows the next frame being
        // revealed during the change.
        for (int type : new int[] {1, 2}) {
            MainActivity.editorFrames.clear();
            FrameImage first = frameFile("a", 40, 40, Color.RED);
            first.frameDuration = 10;
            first.frameIndex = type;
            MainActivity.editorFrames.put(0, first);
            MainActivity.editorFrames.put(1, frameFile("b", 40, 40, Color.BLUE));
            Holder holder = new Holder();
            FrameAnimator player = new FrameAnimator(holder, activity);
            animators.add(player);
            player.surfaceWidth = 40;
            player.surfaceHeight = 40;
            player.setAnimating(true);
            player.start();
            boolean revealed = false;
            // Polls up to 100 times at 20 ms intervals, about 2 seconds, holding the holder's lock
            // so the list cannot change while it is read.
            for (int i = 0; i < 100 && !revealed; i++) {
                Thread.sleep(20);
                synchronized (holder) {
                    for (Bitmap shot : holder) {
                        revealed |= shot.getPixel(20, 20) == Color.BLUE && shot.getPixel(0, 0) == Color.RED;
                    }
                }
            }
            // The player is also stopped here, before the assert, so a failure leaves nothing
            // drawing into the next pass.
            player.setRunning(false);
            player.setAnimating(false);
            assertTrue("transition " + type, revealed);
        }
    }

    @Test
    public void previewGoesOnWithoutContextAndIsStartedOnce() throws Exception {
        FrameImage first = frameFile("a", 40, 40, Color.RED);
        first.frameDuration = 10;
        first.frameIndex = 2;
        MainActivity.editorFrames.put(0, first);
        MainActivity.editorFrames.put(1, frameFile("b", 40, 40, Color.BLUE));
        Holder holder = new Holder();
        FrameAnimator player = new FrameAnimator(holder, activity);
        animators.add(player);
        player.contextRef.clear(); // the activity collected during playback
        player.surfaceWidth = 40;
        player.surfaceHeight = 40;
        player.setAnimating(true);
        player.start();
        boolean next = false;
        // Polls up to 200 times at 20 ms, about 4 seconds, for a posted picture with a blue
        // corner, which means playback reached the second frame without the context.
        for (int i = 0; i < 200 && !next; i++) {
            Thread.sleep(20);
            synchronized (holder) {
                next = !holder.isEmpty() && holder.get(holder.size() - 1).getPixel(0, 0) == Color.BLUE;
            }
        }
        assertTrue(next);
        // Its surface appearing while it already runs, as after startRendering, keeps it running.
        activity.videoView.renderer = player;
        // The same instance must stay and still be alive; calling start on an already started
        // thread would throw IllegalThreadStateException.
        activity.videoView.surfaceCreated(holder);
        assertTrue(player == activity.videoView.renderer && player.isAlive());
    }
}
