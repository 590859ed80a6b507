/*
 * On click, enters editor state 1 when frames exist: selection mode goes off but items become
 * selectable. ApplySettingsClickListener handles state 1 by rebuilding editorFrames in the
 * adapter's order.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class StartRenderClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public StartRenderClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // An empty frame map only shows a toast, and a null adapter does nothing.
        if (MainActivity.editorFrames.size() == 0) {
            Toast.makeText(activity.getApplicationContext(), R.string.error_add_frames, Toast.LENGTH_LONG).show();
        } else if (activity.editorAdapter != null) {
            activity.editorState = 1;
            activity.updateEditorViews();
            activity.editorAdapter.setSelectionMode(false);
            activity.editorAdapter.selectable = true;
        }
    }
}
