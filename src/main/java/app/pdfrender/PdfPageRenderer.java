/*
 * Renders the pages of a PDF chosen by content Uri into image files in the app's "Cached images"
 * cache folder, on a background thread. run opens the Uri read-only, wraps it in a PdfRenderer and
 * calls renderPage for each page in order. renderPage draws one page on white, compresses it with
 * the configured format and quality, and posts a progress text. Open and parse failures are
 * reported through the callbacks' message and finish hooks. The largest page width and height are
 * tracked along the way and rounded up to even numbers before PagesRenderedAction is posted.
 */
package app.pdfrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity.RenderCallbacks;

import app.listeners.ProgressTextRunnable;
import ui.PagesRenderedAction;
import ui.RenderStartAction;

public final class PdfPageRenderer extends Thread {
    public final Bitmap.CompressFormat format;
    public final int quality;
    public final Uri uri;
    public final File outputDir;
    /**
     * Raised by renderPage as pages come in, starting from 0, and made even at the end of run.
     */
    public int maxPageWidth;
    public int maxPageHeight;
    public ParcelFileDescriptor fileDescriptor;
    public PdfRenderer renderer;
    public final WeakReference<Context> contextRef;
    public final RenderListener listener;
    /**
     * Holds the one open page between renderPage calls; run closes the last one.
     */
    public PdfRenderer.Page page;

    public interface RenderListener {}

    public PdfPageRenderer(MainActivity mainActivity, Bitmap.CompressFormat compressFormat, int quality, Uri uri, RenderCallbacks renderCallbacks) {
        this.format = compressFormat;
        this.quality = quality;
        this.uri = uri;
        this.fileDescriptor = null;
        this.renderer = null;
        this.contextRef = new WeakReference<>(mainActivity);
        this.listener = renderCallbacks;
        File file = new File(mainActivity.getCacheDir(), "Cached images");
        this.outputDir = file;
        if (file.exists()) {
            return;
        }
        file.mkdirs();
    }

    /**
     * Renders page pageIndex of pageCount into "<pageIndex>.png" or "<pageIndex>.jpg" in
     * outputDir; any format but PNG gets the .jpg name. A page that cannot be opened or allocated
     * is skipped without a progress message. An existing file of the same name is overwritten.
     */
    public final void renderPage(int pageIndex, int pageCount) {
        PdfRenderer.Page page = this.page;
        // PdfRenderer allows only one open page at a time, so the previous page is closed before
        // the next is opened.
        if (page != null) {
            page.close();
            this.page = null;
        }
        try {
            this.page = this.renderer.openPage(pageIndex);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        PdfRenderer.Page page2 = this.page;
        if (page2 == null) {
            return;
        }
        // Each bitmap takes its own page's reported size, so output images can differ in size from
        // page to page.
        int width = page2.getWidth();
        int height = this.page.getHeight();
        if (width > this.maxPageWidth) {
            this.maxPageWidth = width;
        }
        if (height > this.maxPageHeight) {
            this.maxPageHeight = height;
        }
        // An OutOfMemoryError is swallowed below; if the allocation itself failed, bitmap stays
        // null and the page is skipped.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The bitmap is filled with opaque white first. Without this fill, areas the page leaves
            // empty would stay transparent in the saved image.
            new Canvas(bitmap).drawColor(Color.WHITE);
            // A null clip and null transform render the whole page at its reported size.
            this.page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (OutOfMemoryError ignored) {
        }
        if (bitmap == null) {
            return;
        }
        File file = new File(this.outputDir, pageIndex + (this.format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // quality is used by the lossy formats and ignored for PNG.
            bitmap.compress(this.format, this.quality, fileOutputStream);
            // Progress lags one page: page 0 of 10 reports "1 / 10" at 0% and page 9 reports "10 /
            // 10" at 90%, and run posts 100% afterwards.
            int progress = (pageIndex * 100) / pageCount;
            String str = (pageIndex + 1) + " / " + pageCount;
            RenderCallbacks renderCallbacks = (RenderCallbacks) this.listener;
            ProgressTextRunnable progressRunnable = new ProgressTextRunnable(renderCallbacks, str, progress);
            renderCallbacks.activity.runOnUiThread(progressRunnable);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void run() {
        RenderCallbacks renderCallbacks = (RenderCallbacks) this.listener;
        try {
            RenderStartAction startTask = new RenderStartAction(1, renderCallbacks);
            renderCallbacks.activity.runOnUiThread(startTask);
            // If the activity has already been collected, run ends after the start action, with no
            // finish call.
            Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            try {
                this.fileDescriptor = context.getContentResolver().openFileDescriptor(this.uri, "r");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                ((RenderCallbacks) this.listener).showMessage(R.string.error_open_file);
                ((RenderCallbacks) this.listener).onRenderFinished();
                return;
            }
            // openFileDescriptor can return null, which is handled the same way as a failure to
            // open.
            if (this.fileDescriptor == null) {
                ((RenderCallbacks) this.listener).showMessage(R.string.error_open_file);
                ((RenderCallbacks) this.listener).onRenderFinished();
                return;
            }
            // Either catch below leaves renderer null, and that null ends run before any page is
            // rendered.
            this.renderer = null;
            try {
                // A SecurityException here means a password-protected PDF, which PdfRenderer
                // cannot open.
                this.renderer = new PdfRenderer(this.fileDescriptor);
            } catch (SecurityException e) {
                e.printStackTrace();
                ((RenderCallbacks) this.listener).showMessage(R.string.error_pdf_password);
                ((RenderCallbacks) this.listener).onRenderFinished();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                ((RenderCallbacks) this.listener).showMessage(R.string.error_open_file);
                ((RenderCallbacks) this.listener).onRenderFinished();
            }
            if (this.renderer == null) {
                // On a failed parse no renderer took over the descriptor, so it is closed here.
                this.fileDescriptor.close();
                return;
            }
            String str = "0 / " + this.renderer.getPageCount();
            ProgressTextRunnable progressRunnable = new ProgressTextRunnable(renderCallbacks, str, 0);
            renderCallbacks.activity.runOnUiThread(progressRunnable);
            // Pages render strictly in order, one at a time, on this thread.
            for (int pageIndex = 0; pageIndex < this.renderer.getPageCount(); pageIndex++) {
                renderPage(pageIndex, this.renderer.getPageCount());
            }
            String str2 = this.renderer.getPageCount() + " / " + this.renderer.getPageCount();
            // The last page is closed first, then the renderer, which closes the file descriptor.
            if (this.page != null) this.page.close();
            this.renderer.close();
            ProgressTextRunnable progressRunnable2 = new ProgressTextRunnable(renderCallbacks, str2, 100);
            renderCallbacks.activity.runOnUiThread(progressRunnable2);
            ((RenderCallbacks) this.listener).showMessage(R.string.render_pdf_successfully);
            ((RenderCallbacks) this.listener).onRenderFinished();
            // round the largest page size up to even numbers
            int width = this.maxPageWidth;
            if (width % 2 != 0) {
                this.maxPageWidth = width + 1;
            }
            int height = this.maxPageHeight;
            if (height % 2 != 0) {
                this.maxPageHeight = height + 1;
            }
            PagesRenderedAction doneTask = new PagesRenderedAction(1, renderCallbacks);
            renderCallbacks.activity.runOnUiThread(doneTask);
            ((RenderCallbacks) this.listener).onRenderFinished();
        } catch (IOException e) {
            e.printStackTrace();
            ((RenderCallbacks) this.listener).showMessage(R.string.error_open_file);
            ((RenderCallbacks) this.listener).onRenderFinished();
        }
    }
}
