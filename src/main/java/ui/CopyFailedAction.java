package ui;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Toast;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * Only kind 2 is used: a page copy failed. The message shows, the overlay hides and the
 * orientation is released, since an empty copy posts nothing after this.
 */
public final class CopyFailedAction implements Runnable {
    public final int kind;
    public final MainActivity.CopyCallbacks callbacks;

    public CopyFailedAction(int kind, MainActivity.CopyCallbacks callbacks) {
        this.kind = kind;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        MainActivity activity = callbacks.activity;
        if (activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity.getApplicationContext(), R.string.error_open_file, Toast.LENGTH_LONG).show();
        activity.progressDialog.setVisibility(View.GONE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
