/*
 * Cancels the current editor mode on click. With an adapter present it returns to state 0, turns
 * selection off and refreshes the editor views; with no adapter it does nothing.
 */
package app.listeners;

import android.view.View;

import app.gallery.FrameAdapter;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class CancelRenderClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public CancelRenderClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        FrameAdapter frameAdapter = activity.editorAdapter;
        if (frameAdapter != null) {
            activity.editorState = 0;
            frameAdapter.selectable = false;
            frameAdapter.setSelectionMode(false);
            activity.updateEditorViews();
        }
    }
}
