package ui;

import android.content.pm.ActivityInfo;
import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * Only kind 3 is used: page rendering ended, well or not. The overlay hides and the orientation
 * lock taken for the render is released.
 */
public final class RenderEndAction implements Runnable {
    public final int kind;
    public final MainActivity.RenderCallbacks callbacks;

    public RenderEndAction(int kind, MainActivity.RenderCallbacks callbacks) {
        this.kind = kind;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        MainActivity activity = callbacks.activity;
        if (activity.isFinishing()) {
            return;
        }
        activity.progressDialog.setVisibility(View.GONE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
