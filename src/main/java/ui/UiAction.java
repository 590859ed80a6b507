package ui;

import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import utils.BitmapDecoder;

/**
 * Only kind 1 is used: a page copy starts. The progress overlay shows and the orientation is
 * locked until FrameAddRunnable or CopyFailedAction releases it.
 */
public final class UiAction implements Runnable {
    public final int kind;
    public final MainActivity.CopyCallbacks callbacks;

    public UiAction(int kind, MainActivity.CopyCallbacks callbacks) {
        this.kind = kind;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        MainActivity activity = callbacks.activity;
        if (activity.isFinishing()) {
            return;
        }
        BitmapDecoder.lockOrientation(activity);
        activity.progressDialog.setVisibility(View.VISIBLE);
    }
}
