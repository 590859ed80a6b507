/*
 * On click, enters the timing editor (state 2): both time labels and both seek bars reset to 1
 * second, and frame selection is turned on. ApplySettingsClickListener later reads these seek bars
 * and applies them to the selected frames.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.gallery.FrameAdapter;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class ResetTimingClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResetTimingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int defaultTime = 1;
        int size = MainActivity.editorFrames.size();
        // With no frames there is nothing to time, so only a toast is shown and the state is left
        // unchanged.
        if (size == 0) {
            Toast.makeText(activity.getApplicationContext(), R.string.error_add_frames, Toast.LENGTH_LONG).show();
            return;
        }
        FrameAdapter frameAdapter = activity.editorAdapter;
        if (frameAdapter != null) {
            activity.editorState = 2;
            activity.updateEditorViews();
            activity.frameTimeText.setText(activity.getString(R.string.frame_time, defaultTime));
            activity.transitionTimeText.setText(activity.getString(R.string.transition_time, defaultTime));
            // A progress of 1 becomes 1000 ms when applied; a progress of 0 would also give 1000
            // ms.
            activity.frameTimeSeek.setProgress(defaultTime);
            activity.transitionTimeSeek.setProgress(defaultTime);
            FrameAdapter frameAdapter2 = activity.editorAdapter;
            frameAdapter2.selectable = false;
            frameAdapter2.setSelectionMode(true);
        }
    }
}
