package utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import files.PdfFile;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

/**
 * Image sizes, the app's page and frame folders, the PDF search and the document picker.
 */
public final class BitmapDecoder {
    /**
     * The video is square, 720 x 720; both sides are even, as H.264 needs.
     */
    private static final int VIDEO_SIZE = 720;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Reads only the image size (outWidth, outHeight); no pixels are decoded.
     */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * The largest power of two that keeps both decoded sides at least the requested size. For
     * example, 2000 x 1000 for 360 x 360 gives 2 (1000 x 500).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= Math.max(reqWidth, 1)
                && options.outHeight / (inSampleSize * 2) >= Math.max(reqHeight, 1)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static int getVideoWidth() {
        return VIDEO_SIZE;
    }

    public static int getVideoHeight() {
        return VIDEO_SIZE;
    }

    public static int screenWidth() {
        return screenWidth;
    }

    public static int screenHeight() {
        return screenHeight;
    }

    public static void prepareScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Empties the rendered-page folder, so a new start shows no pages of an earlier PDF.
     */
    public static void prepareCache(Activity activity) {
        clearCacheFiles(activity);
    }

    public static void clearCacheFiles(Activity activity) {
        deleteFiles(new File(activity.getCacheDir(), "Cached images"));
    }

    public static void clearFrameFiles(Activity activity) {
        deleteFiles(new File(activity.getFilesDir(), "Project frames"));
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * The frames in key order.
     */
    public static ArrayList<FrameImage> toFrameList(Map<Integer, FrameImage> frames) {
        return new ArrayList<>(new TreeMap<>(frames).values());
    }

    /**
     * Adds every .pdf file below dir, in all subfolders. Unreadable folders are skipped.
     */
    public static void findPdfFiles(String dir, ArrayList<PdfFile> list) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findPdfFiles(file.getAbsolutePath(), list);
            } else if (file.getName().toLowerCase().endsWith(".pdf")) {
                list.add(new PdfFile(file.getName(), file.getAbsolutePath()));
            }
        }
    }

    /**
     * The result arrives in MainActivity.onActivityResult with request code 101.
     */
    public static void openFilePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Keeps the current orientation until setRequestedOrientation is called again.
     */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
}
