/*
 * Renders a list of page images into a video on a background thread, using jcodec's
 * AndroidSequenceEncoder at 25 frames per second. run opens the output, loads each page with
 * loadFrame into a square bitmap and writes that bitmap once for every video frame of the page's
 * duration. When a page's frameIndex is nonzero, run then calls addTransition to reveal the next
 * page through a growing mask. Progress, completion, error and dismissal go to a RenderListener
 * cast to ServiceRenderCallback. cancel clears the volatile running flag, which run checks before
 * each page.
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
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;
import ru.quavilio.pdftovideoconverter_pdf2mp4.service.VideoService.ServiceRenderCallback;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.model.Rational;

/**
 * Each instance runs as one thread. Pages, size and output target are fixed at construction, while
 * encoder, output and descriptor are set inside run and released in its finally block.
 */
public final class VideoRenderer extends Thread {
    /**
     * This is the caller's list in playback order. run skips null entries, and a null next page
     * ends a transition in addTransition.
     */
    public final ArrayList<FrameImage> frames;
    /**
     * Set in run before any page is written; addTransition writes through it as well, so it works
     * only during run.
     */
    public AndroidSequenceEncoder encoder;
    /**
     * The channel the encoder writes to. It is closed last in run's finally block, after the
     * descriptor.
     */
    public FileChannelWrapper output = null;
    public final int height;
    /**
     * Held weakly so the thread does not keep the Context alive. run and addTransition both check
     * for null and stop their work when it has been cleared.
     */
    public final WeakReference<Context> context;
    public final String outputPath;
    public RenderListener listener;
    public final int width;
    /**
     * Set only on API 30 and later, where the output is a content Uri opened for writing. It is
     * closed after encoder.finish().
     */
    public ParcelFileDescriptor descriptor = null;
    /**
     * cancel clears this from another thread, and volatile makes run's page loop see the change.
     * It is read before run starts and before each page, so a page already being encoded still
     * completes.
     */
    public volatile boolean running;

    public VideoRenderer(Context context, String outputPath, int width, int height, ArrayList<FrameImage> frames) {
        this.frames = frames;
        this.outputPath = outputPath;
        this.height = height;
        this.width = width;
        this.context = new WeakReference<>(context);
        running = true;
    }

    /**
     * Writes the frames that carry prevFrame over to page nextIndex. Each frame is prevFrame with
     * the next page drawn on top, masked to a shape whose radius grows each pass.
     * prevFrameImage.frameIndex picks the shape and frameInterval sets the length. Both bitmaps
     * come from loadFrame, so the masks, sized from prevFrame, line up with the next page.
     */
    public final void addTransition(FrameImage prevFrameImage, Bitmap prevFrame, int nextIndex) throws IOException {
        // Number of video frames the transition lasts, at 25 fps
        int frameRate = (int) (prevFrameImage.frameInterval / 1000L * 25L);
        float x_center = (prevFrame.getWidth()/2F);
        float y_center = (prevFrame.getHeight()/2F);
        // This is the distance from the centre to a corner, the radius at which a centred circle
        // covers the whole frame. For a 1080 by 1080 frame it is sqrt(540² + 540²) ≈ 763.7.
        double maxRadius = Math.sqrt(Math.pow(x_center, 2) + Math.pow(y_center, 2));
        // frameInterval is cut to whole seconds first. With 2000 ms, frameRate is 50 and step ≈
        // 15.27, so about 49 frames are written. Under 1000 ms, frameRate is 0, step becomes
        // infinity and no transition frame is written.
        double step = maxRadius / frameRate;
        double radius = step;

        // The composite target is reused on every pass. prevFrame is drawn into it before the
        // masked page each time.
        Bitmap newBitmap = Bitmap.createBitmap(prevFrame.getWidth(), prevFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Context context = this.context.get();
        // Exits before any frame is written when the Context is gone, since the drawable masks
        // need it.
        if (context == null) return;
        // The next frame is revealed through a mask that grows by one step per written frame
        while (radius < maxRadius) {
            // The next page is reloaded on every pass because the DST_IN draw below cuts the mask
            // into frame in place. Reusing one bitmap would keep only the first, smallest mask.
            // Without a next frame there is nothing to reveal, so the transition ends.
            FrameImage frameImage = frames.get(nextIndex);
            if (frameImage == null) break;
            Bitmap frame = loadFrame(frameImage);
            // A fresh transparent mask for this pass. Its opaque pixels decide which pixels of
            // frame survive the DST_IN draw.
            Bitmap BW_Image = Bitmap.createBitmap(prevFrame.getWidth(), prevFrame.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cCanvas;
            Drawable figure;
            Paint paint;
            // frameIndex 1 uses a plain circle, and 2 to 15 use a vector drawable as the mask. Any
            // other value leaves figure null and skips masking, so the whole next page is drawn
            // over prevFrame on every pass.
            switch (prevFrameImage.frameIndex) {
                case 1:
                    Paint paint1 = new Paint();
                    paint1.setColor(Color.WHITE);
                    cCanvas = new Canvas(BW_Image);
                    // The radius is cut to whole pixels. Only the circle's alpha matters, because
                    // DST_IN keeps frame's pixels where the mask is opaque and clears them where
                    // it is transparent.
                    cCanvas.drawCircle(BW_Image.getWidth() / 2F, BW_Image.getHeight() / 2F, (int) radius, paint1);
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    new Canvas(frame).drawBitmap(BW_Image, 0, 0, paint);
                    paint.setXfermode(null);
                    figure = null;
                    break;
                case 2:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_egg);
                    break;
                case 3:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_form_rose);
                    break;
                case 4:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_kiss);
                    break;
                case 5:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_love_1);
                    break;
                case 6:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_love_2);
                    break;
                case 7:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_love_3);
                    break;
                case 8:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_love_4);
                    break;
                case 9:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_love_5);
                    break;
                case 10:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_rabbit);
                    break;
                case 11:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_snow_1);
                    break;
                case 12:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_snow_2);
                    break;
                case 13:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_snow_3);
                    break;
                case 14:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_tree_1);
                    break;
                case 15:
                    figure = ContextCompat.getDrawable(context, R.drawable.ic_tree_2);
                    break;
                default:
                    figure = null;
            }
            if (figure != null) {
                int x0 = prevFrame.getWidth()/2;
                int intRadius = (int) radius;
                
                // The drawable is stretched into a square of side 2 × radius centred on the frame,
                // so it grows each pass. For radius 100 on a 1080 frame the bounds are 440, 440,
                // 640, 640.
                figure.setBounds(x0 - intRadius, prevFrame.getHeight()/2 - intRadius,
                        prevFrame.getWidth()/2 + intRadius, prevFrame.getHeight()/2 + intRadius);
                figure.draw(new Canvas(BW_Image)); 
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                new Canvas(frame).drawBitmap(BW_Image, 0F, 0F, paint);
                paint.setXfermode(null);
            }

            // A per-pass copy of the masked page. Drawing it after prevFrame lays the revealed
            // region over the old page.
            Bitmap overlayBitmap = Bitmap.createBitmap(prevFrame.getWidth(), prevFrame.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas overlayCanvas = new Canvas(overlayBitmap);
            overlayCanvas.drawBitmap(frame, new Matrix(), null);

            canvas.drawBitmap(prevFrame, 0, 0, null);
            canvas.drawBitmap(overlayBitmap, 0, 0, null);

            // Each call writes one 1/25 s video frame. An IOException here ends the transition and
            // reaches run's catch block.
            encoder.encodeImage(newBitmap);
            radius += step;
        }
    }
    
    /**
     * Builds a square whose side is the smaller of width and height, with the image scaled to fit
     * inside and the rest left transparent. If decodeFile returns null, the blank square is
     * returned and run still encodes it for the page's duration.
     */
    public final Bitmap loadFrame(FrameImage frameImage) {
        int size = height >= width ? width : height;
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        String path = frameImage.path;
        BitmapFactory.Options options1 = BitmapDecoder.decodeBounds(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size comes from the options BitmapDecoder returns for path, checked against
        // width and height. A value above 1 makes BitmapFactory decode a subsampled image before
        // the exact scaling below.
        options.inSampleSize = BitmapDecoder.calculateInSampleSize(options1, width, height);
        Bitmap bitmapTemp = BitmapFactory.decodeFile(path, options);
        
        if (bitmapTemp != null) {
            Bitmap bitmap = bitmapTemp;
            // Portrait or square images are centred horizontally, and landscape images vertically.
            boolean vertical = bitmapTemp.getWidth() <= bitmapTemp.getHeight();
            int frameWidth = frame.getWidth();
            int frameHeight = frame.getHeight();
            
            if (frameWidth > 0 && frameHeight > 0) {
                try {
                    float w = bitmapTemp.getWidth();
                    float h = bitmapTemp.getHeight();
                    // Dividing by the larger ratio fits the image inside the square and keeps its
                    // aspect. A 2000 by 1000 image in a 1080 square gives ratio max(1.852, 0.926)
                    // = 1.852 and a 1080 by 540 result. Smaller images are scaled up the same way.
                    float ratio = Math.max(w / frameWidth, h / frameHeight);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapTemp, (int) (w / ratio), (int) (h / ratio), false);
                    if (scaledBitmap != null) {
                        // createScaledBitmap can return its input unchanged, so the source is
                        // recycled only when a new bitmap was made.
                        if (scaledBitmap != bitmapTemp) {
                            bitmapTemp.recycle();
                        }
                        bitmap = scaledBitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            Canvas canvas = new Canvas(frame);
            Paint paint = new Paint();
            
            // After fitting, the long side fills the square, so only the short side needs
            // centring. The 1080 by 540 image above lands at x 0 and y 540 − 270 = 270.
            float x = vertical ? frame.getWidth()/2f - bitmap.getWidth()/2f : 0f;
            float y = vertical ? 0f : frame.getHeight()/2f - bitmap.getHeight()/2f;
            
            canvas.drawBitmap(bitmap, x, y, paint);
        }
        return frame;
    }
    

    @Override
    public final void run() {
        String str = this.outputPath;
        // run does nothing if cancel was called before the thread started.
        if (running) {
            this.encoder = null;
            try {
                try {
                    // From API 30 the output path is parsed as a content Uri and opened through
                    // the ContentResolver; earlier versions treat it as a file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (this.context.get() != null) {
                            Context context2 = this.context.get();
                            this.descriptor = context2
                                .getContentResolver()
                                .openFileDescriptor(Uri.parse(str), "w");
                            this.output = new FileChannelWrapper(new FileOutputStream(this.descriptor.getFileDescriptor()).getChannel());
                        }
                        else {
                            RenderListener renderListener = this.listener;
                            if (renderListener != null) {
                                ((ServiceRenderCallback)renderListener).onError();
                            }
                            // With no output there is nothing to encode into.
                            return;
                        }
                    }
                    else {
                        this.output = new FileChannelWrapper(new FileOutputStream(str).getChannel());
                    }
                    // This 25 fps matches the 25 used to turn page durations and transition
                    // intervals into frame counts.
                    AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(this.output, new Rational(25, 1));
                    this.encoder = encoder;
                    // Every call casts to ServiceRenderCallback, the type setListener
                    // accepts.
                    RenderListener renderListener = listener;
                    ArrayList<FrameImage> frameImages = frames;
                    if (renderListener != null) {
                    ((ServiceRenderCallback)renderListener).onProgress(
                        0,
                        "0" + " / " + frameImages.size());
                    }
                    // The running check lets cancel stop between pages. The code after the loop
                    // still runs, so the 100 percent report and onComplete are sent after a cancel
                    // too.
                    for (int i = 0; i < frameImages.size() && running; i++) {
                        FrameImage frameImage = frameImages.get(i);
                        if (frameImage != null) {
                            Bitmap loadFrame = this.loadFrame(frameImage);
                            // frameDuration in milliseconds is cut to whole seconds before
                            // scaling. 2500 ms gives 2 × 25 = 50 copies, and anything under 1000
                            // ms gives none.
                            long numberOfFrames = frameImage.frameDuration / 1000L * 25L;
                            for (int j = 0; j < numberOfFrames; j++) {
                                this.encoder.encodeImage(loadFrame);
                            }
                            // frameIndex 0 means no transition. Otherwise one is added only when a
                            // next page exists, so the last page never gets one.
                            if (frameImage.frameIndex != 0) {
                                int nextIndex = i + 1;
                                if (nextIndex < frameImages.size()) {
                                    this.addTransition(frameImage, loadFrame, nextIndex);
                                }
                            }
                            // The percentage of pages done uses integer division, so after page 1
                            // of 3 it is 100 / 3 = 33.
                            int renderProgress = (i + 1) * 100 / frameImages.size();
                            String renderStatus = (i + 1) + " / " + frameImages.size();
                            RenderListener renderListener2 = this.listener;
                            if (renderListener2 != null) {
                                ((ServiceRenderCallback) renderListener2).onProgress(renderProgress, renderStatus);
                            }
                        }
                    }
                    // Both sizes come from the same list, so the final status reads n / n.
                    if (listener != null) {
                        ((ServiceRenderCallback)listener).onProgress(
                            100,
                            "" + frameImages.size() + " / " + frames.size()
                        );
                        ((ServiceRenderCallback)listener).onComplete();
                    }
                } catch (IOException | IllegalArgumentException e2) {
                    // Only IOException and IllegalArgumentException are handled here. Other
                    // exceptions skip onError and the deletion but still pass through the finally
                    // block.
                    e2.printStackTrace();
                    RenderListener renderListener4 = listener;
                    
                    if (renderListener4 != null) {
                        ((ServiceRenderCallback)renderListener4).onError();
                    }
                    
                    // The partial output is removed; on API 30 and later this goes through the
                    // media store Uri and ignores any failure.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        new File(str).delete();
                    } else if (this.context.get() != null) {
                        try {
                            this.context.get().getContentResolver().delete(Uri.parse(str), null, null);
                        } catch (Exception ignored) {}
                    }
                }
            } finally {
                try {
                    // finish() writes through output, so it must run before the descriptor and
                    // channel are closed. Without it the file is not a finished video. The
                    // descriptor is closed even when finish() fails.
                    final AndroidSequenceEncoder videoEncoder = this.encoder;
                    try {
                        if (videoEncoder != null)
                            videoEncoder.finish();
                    } finally {
                        ParcelFileDescriptor parcelFileDescriptor = this.descriptor;
                        if (parcelFileDescriptor != null)
                            parcelFileDescriptor.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The channel is closed after the descriptor, and any failure here is ignored.
                FileChannelWrapper channelOutput = this.output;
                if (channelOutput != null) {
                    try {
                        channelOutput.close();
                    } catch (IOException ignored) {}
                }
                RenderListener renderListener3 = listener;
                
                // onDismiss comes last, whether run ended by completion, error or the early return
                // when the Context is gone.
                if (renderListener3 != null) ((ServiceRenderCallback) renderListener3).onDismiss();
            }
        }
    }

    /**
     * run reads the field at each report, so a listener set after start() misses any reports
     * already sent.
     */
    public final void setListener(ServiceRenderCallback listener) {
        this.listener = listener;
    }

    /**
     * Stops run only between pages. The current page's copies and its transition are still
     * encoded, and the finally block then finishes the video.
     */
    public final void cancel() {
        running = false;
    }

    /**
     * Called from inside run, so these run on this renderer's thread when it was started with
     * start().
     */
    public interface RenderListener {
        void onProgress(int progress, String message);
        void onComplete();
        void onDismiss();
        void onError();
    }
}
