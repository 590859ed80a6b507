package handlers;

import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import utils.BitmapDecoder;

/**
 * The list screen's browse button. Only kind 1 is used: it opens the document picker for a PDF.
 */
public final class BrowseClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public BrowseClickListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BitmapDecoder.openFilePicker(activity);
    }
}
