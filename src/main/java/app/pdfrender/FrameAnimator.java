/*
 * Plays the editor frames as a slideshow on a surface from its own thread. run polls every 200 ms;
 * while animating is set it walks MainActivity.editorFrames by integer key from startIndex and
 * draws each frame through renderFrame. It holds each frame for its frameDuration and, if the
 * frame asks for one, plays a mask-based transition into the next key. setAnimating pauses
 * playback and setRunning ends the thread; animating is rechecked before each frame and each
 * transition step, so a stop takes effect after the current sleep.
 */
package app.pdfrender;

import utils.BitmapDecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

import content.ColorUtil;

/**
 * Background thread that plays MainActivity.editorFrames on a SurfaceHolder in key order, with an
 * optional reveal transition into the next frame. It keeps going until running is cleared.
 */
public final class FrameAnimator extends Thread {
    /**
     * Volatile so the render loop sees a change made through setAnimating at its next check. While
     * false, run only sleeps and leaves the surface as it is.
     */
    public volatile boolean animating = false;
    /**
     * Weak, so this long-lived thread does not keep the context alive; it is read only inside the
     * transition loop, to load mask drawables.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Key of the frame being shown or transitioned from. It is reset to 0 after a full pass, but
     * left at the stopping key when animating is cleared.
     */
    public int currentIndex;
    public final SurfaceHolder holder;
    public final Paint paint;
    /**
     * Checked once per outer pass, so after setRunning(false) the thread still finishes a pass
     * already under way.
     */
    public volatile boolean running = true;
    /**
     * First key played when animating starts; reset to 0 after a pass reaches the end, so later
     * passes restart from the first frame.
     */
    public int startIndex = 0;
    /**
     * Surface size in pixels, assigned outside this class. renderFrame uses the smaller side, and
     * Bitmap.createBitmap rejects a side of 0 while either is unset.
     */
    public int surfaceHeight;
    public int surfaceWidth;

    public FrameAnimator(SurfaceHolder surfaceHolder, Context context) {
        this.holder = surfaceHolder;
        this.paint = new Paint();
        this.currentIndex = 0;
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Fits the frame's image inside a new side×side bitmap: it scales by the larger of the width
     * and height ratios, then centers across the other axis. Example: side 1080 and a decoded
     * 1000×1500 image give scale 1500/1080 ≈ 1.389 and a result of about 720×1080; being portrait,
     * it is drawn at x = 540 − 360 = 180, y = 0. If decoding returns null, the square comes back
     * transparent.
     */
    public final Bitmap renderFrame(FrameImage frameImage) {
        // frames are drawn on a square of the smaller surface side
        int side = Math.min(this.surfaceWidth, this.surfaceHeight);
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        String path = frameImage.path;
        BitmapFactory.Options boundsOptions = BitmapDecoder.decodeBounds(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding subsamples by a factor computed from the file's bounds and the full surface
        // size, so the decoded image can already be smaller than the file before scaling.
        options.inSampleSize = BitmapDecoder.calculateInSampleSize(boundsOptions, this.surfaceWidth, this.surfaceHeight);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded != null) {
            // Orientation is taken before scaling; a square image counts as portrait and is
            // centered horizontally.
            boolean portrait = decoded.getWidth() <= decoded.getHeight();
            int width = square.getWidth();
            int height = square.getHeight();
            if (width > 0 && height > 0) {
                try {
                    float imageWidth = decoded.getWidth();
                    float imageHeight = decoded.getHeight();
                    float scale = Math.max(imageWidth / width, imageHeight / height);
                    Bitmap scaled = Bitmap.createScaledBitmap(decoded, (int) (imageWidth / scale), (int) (imageHeight / scale), false);
                    if (scaled != null) {
                        // createScaledBitmap can return the same object when the size is
                        // unchanged, so the source is recycled only when a new bitmap came back.
                        if (scaled != decoded) {
                            decoded.recycle();
                        }
                        decoded = scaled;
                    }
                } catch (Exception e) {
                    // If scaling fails, the unscaled decode is drawn instead, placed by the same
                    // centering rule.
                    e.printStackTrace();
                }
            }
            Canvas canvas = new Canvas(square);
            canvas.drawBitmap(decoded, portrait ? (square.getWidth() / 2.0f) - (decoded.getWidth() / 2.0f) : 0.0f, portrait ? 0.0f : (square.getHeight() / 2.0f) - (decoded.getHeight() / 2.0f), new Paint());
        }
        return square;
    }

    @Override
    public final void run() {
        while (this.running) {
            SurfaceHolder holder = this.holder;
            if (!holder.getSurface().isValid()) {
                continue;
            }
            if (this.animating) {
                Paint paint = this.paint;
                if (!MainActivity.editorFrames.isEmpty()) {
                    // Playback resumes from startIndex. Keys are visited in ascending order up to
                    // size − 1, and a key with no frame is skipped.
                    int index = this.startIndex;
                    boolean stopped;
                    while (true) {
                        ConcurrentHashMap<Integer, FrameImage> frames = MainActivity.editorFrames;
                        // Reaching the end counts as a completed pass, which triggers the rewind
                        // below.
                        if (index >= frames.size()) {
                            stopped = false;
                            break;
                        }
                        this.currentIndex = index;
                        FrameImage image = frames.get(index);
                        if (image != null) {
                            // Checked before each frame, so clearing animating stops at the next
                            // key and leaves currentIndex on it.
                            if (!this.animating) {
                                stopped = true;
                                break;
                            }
                            Bitmap bitmap = null;
                            try {
                                // The catch below covers renderFrame and drawing, for instance a
                                // zero side while the surface size is unset. bitmap then stays
                                // null, and the transition is skipped.
                                bitmap = renderFrame(image);
                                Canvas canvas = null;
                                try {
                                    // lockCanvas may return null, in which case nothing reaches
                                    // the screen but the frame is still timed. Posting in finally
                                    // keeps the surface from staying locked if drawing throws.
                                    canvas = holder.lockCanvas();
                                    if (canvas != null) {
                                        // Black fills the parts of the surface outside the square
                                        // bitmap, which is drawn at the top-left corner.
                                        canvas.drawColor(Color.BLACK);
                                        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                                    }
                                } finally {
                                    if (canvas != null) {
                                        holder.unlockCanvasAndPost(canvas);
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            try {
                                // frameDuration is in milliseconds. It sets how long the frame stays
                                // before the transition or the next frame.
                                Thread.sleep(image.frameDuration);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // frameIndex 0 means no transition, and the next key must also hold a
                            // frame; otherwise playback moves straight to the next key.
                            if (bitmap != null && image.frameIndex != 0) {
                                int nextIndex = index + 1;
                                if (MainActivity.editorFrames.get(nextIndex) != null) {
                                    // the next frame is revealed through a growing mask, 25 steps per second of transition
                                    int steps = (int) (image.frameInterval / 1000L * 25L);
                                    // maxRadius is half the diagonal, the radius at which a
                                    // centered circle covers every corner. Example: side 1080
                                    // gives sqrt(540² + 540²) ≈ 763.7; with a frameInterval of
                                    // 2000, steps = 50 and radiusStep ≈ 15.3.
                                    double halfWidthSquared = Math.pow(bitmap.getWidth() / 2.0f, 2.0);
                                    double maxRadius = Math.sqrt(Math.pow(bitmap.getHeight() / 2.0f, 2.0) + halfWidthSquared);
                                    double radius;
                                    double radiusStep = radius = maxRadius / steps;
                                    // radius starts at one step and grows by one step per frame
                                    // while it is below maxRadius, so at most about steps − 1
                                    // frames are drawn. Clearing animating ends the transition
                                    // midway. If steps is 0, radiusStep is infinite and no step
                                    // runs.
                                    while (radius < maxRadius && this.animating) {
                                        // The next frame is decoded afresh on each step, because
                                        // the mask is applied to this bitmap in place.
                                        Bitmap nextBitmap = renderFrame(MainActivity.editorFrames.get(nextIndex));
                                        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas maskCanvas = new Canvas(mask);
                                        Context context = this.contextRef.get();
                                        if (context != null) {
                                            Drawable drawable;
                                            // frameIndex picks the mask shape: 1 is a plain circle
                                            // and 2 to 15 are drawables. Any other value leaves
                                            // nextBitmap unmasked, so it covers the current frame
                                            // in full.
                                            switch (image.frameIndex) {
                                                case 1: {
                                                    Paint circlePaint = new Paint();
                                                    circlePaint.setColor(Color.WHITE);
                                                    maskCanvas.drawCircle(mask.getWidth() / 2.0f, mask.getHeight() / 2.0f, (int) radius, circlePaint);
                                                    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                                    // DST_IN keeps nextBitmap's pixels only where the
                                                    // mask is opaque, so outside the white circle the
                                                    // next frame becomes transparent.
                                                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                                    new Canvas(nextBitmap).drawBitmap(mask, 0.0f, 0.0f, maskPaint);
                                                    maskPaint.setXfermode(null);
                                                    drawable = null;
                                                    break;
                                                }
                                                case 2:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_egg);
                                                    break;
                                                case 3:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_form_rose);
                                                    break;
                                                case 4:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_kiss);
                                                    break;
                                                case 5:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_love_1);
                                                    break;
                                                case 6:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_love_2);
                                                    break;
                                                case 7:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_love_3);
                                                    break;
                                                case 8:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_love_4);
                                                    break;
                                                case 9:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_love_5);
                                                    break;
                                                case 10:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_rabbit);
                                                    break;
                                                case 11:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_snow_1);
                                                    break;
                                                case 12:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_snow_2);
                                                    break;
                                                case 13:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_snow_3);
                                                    break;
                                                case 14:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_tree_1);
                                                    break;
                                                case 15:
                                                    drawable = ColorUtil.DrawableHelper.getDrawable(context, R.drawable.ic_tree_2);
                                                    break;
                                                default:
                                                    drawable = null;
                                                    break;
                                            }
                                            if (drawable != null) {
                                                int centerX = bitmap.getWidth() / 2;
                                                // The drawable fills a square of side 2 × radius
                                                // centered on the bitmap. Its own opaque pixels, not
                                                // a circle, decide how much of the next frame shows
                                                // through.
                                                int halfSize = (int) radius;
                                                drawable.setBounds(centerX - halfSize, bitmap.getHeight() / 2 - halfSize,
                                                        bitmap.getWidth() / 2 + halfSize, bitmap.getHeight() / 2 + halfSize);
                                                drawable.draw(maskCanvas);
                                                Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                                new Canvas(nextBitmap).drawBitmap(mask, 0.0f, 0.0f, maskPaint);
                                                maskPaint.setXfermode(null);
                                            }
                                            // masked copies the masked next frame, and composed
                                            // stacks it over the current frame, so the current
                                            // frame stays visible wherever the mask left
                                            // transparency.
                                            Bitmap masked = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                            new Canvas(masked).drawBitmap(nextBitmap, new Matrix(), null);
                                            Bitmap composed = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                            Canvas composedCanvas = new Canvas(composed);
                                            composedCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                                            composedCanvas.drawBitmap(masked, 0.0f, 0.0f, null);
                                            Canvas canvas = null;
                                            try {
                                                canvas = holder.lockCanvas();
                                                if (canvas != null) {
                                                    canvas.drawColor(Color.BLACK);
                                                    canvas.drawBitmap(composed, 0.0f, 0.0f, paint);
                                                }
                                            } finally {
                                                if (canvas != null) {
                                                    holder.unlockCanvasAndPost(canvas);
                                                }
                                            }
                                        }
                                        // The step advances even when no context was left to
                                        // draw it, so the transition still ends.
                                        radius += radiusStep;
                                        try {
                                            // 40 ms per step gives the 25 steps per second on
                                            // which steps is based.
                                            Thread.sleep(40L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        index++;
                    }
                    // Only a pass that ran to the end rewinds to key 0; a stopped pass keeps
                    // currentIndex where it stopped.
                    if (!stopped) {
                        this.startIndex = 0;
                        this.currentIndex = 0;
                    }
                } else {
                    // With no frames at all, the surface is cleared to black on every pass while
                    // animating.
                    Canvas canvas = null;
                    try {
                        canvas = holder.lockCanvas();
                        if (canvas != null) {
                            canvas.drawColor(Color.BLACK);
                        }
                    } finally {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * run reads the volatile field, so playback reacts at its next check and not at once.
     */
    public final synchronized void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * While animating, the frame loop plays out to its last key before this is seen, unless
     * animating is cleared too.
     */
    public final synchronized void setRunning(boolean running) {
        this.running = running;
    }
}
