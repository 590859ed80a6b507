/*
 * Shows the progress overlay on the activity carried by the render callbacks when page rendering
 * starts; RenderEndAction hides it again and releases the orientation.
 */
package ui;

import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * Only kind 1 is used: page rendering starts, with the progress overlay showing.
 */
public final class RenderStartAction implements Runnable {
    public final int kind;
    public final MainActivity.RenderCallbacks callbacks;

    public RenderStartAction(int kind, MainActivity.RenderCallbacks callbacks) {
        this.kind = kind;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        MainActivity activity = callbacks.activity;
        // A finishing activity is left untouched, so no view changes once it has begun closing.
        if (activity.isFinishing()) {
            return;
        }
        activity.progressDialog.setVisibility(View.VISIBLE);
    }
}
