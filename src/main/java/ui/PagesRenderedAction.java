package ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import app.gallery.PdfPageAdapter;
import app.listeners.FileSelectionListener;
import files.FileEntry;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * Only kind 1 is used: the PDF's pages are rendered, and the images screen opens with them, all
 * selected.
 */
public final class PagesRenderedAction implements Runnable {
    public final int kind;
    public final MainActivity.RenderCallbacks callbacks;

    public PagesRenderedAction(int kind, MainActivity.RenderCallbacks callbacks) {
        this.kind = kind;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        MainActivity activity = callbacks.activity;
        if (activity.isFinishing()) {
            return;
        }
        // Pages are "<index>.png" or "<index>.jpg". This render wrote page 0 first and after every
        // file already there, so files older than its page 0 belong to an earlier PDF and are left out.
        File dir = new File(activity.getCacheDir(), "Cached images");
        long start = Math.max(new File(dir, "0.png").lastModified(), new File(dir, "0.jpg").lastModified());
        File[] files = dir.listFiles();
        ArrayList<FileEntry> pages = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, Comparator.comparingInt(file -> Integer.parseInt(file.getName().substring(0, file.getName().indexOf('.')))));
            for (File file : files) {
                if (file.lastModified() >= start) {
                    pages.add(new FileEntry(file.getAbsolutePath(), file.getName()));
                }
            }
        }
        activity.currentView = 1;
        activity.imagesSelected = true;
        activity.imagesAdapter = new PdfPageAdapter(pages, new FileSelectionListener(activity));
        activity.imagesRecycler.setAdapter(activity.imagesAdapter);
        activity.updateToolbar();
        activity.updateViewVisibility();
    }
}
