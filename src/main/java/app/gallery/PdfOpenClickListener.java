/*
 * On a tap, turns the PDF's path into a file Uri and hands it to MainActivity.showRenderDialog.
 */
package app.gallery;

import android.net.Uri;
import android.view.View;

import java.io.File;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.PdfListOwner;
import files.PdfFile;

public final class PdfOpenClickListener implements View.OnClickListener {
    public final PdfAdapter.PdfItemListener listener;
    public final PdfFile file;

    @Override
    public void onClick(View view) {
        // Requires the listener to be a PdfListOwner.
        PdfListOwner pdfListOwner = (PdfListOwner) this.listener;
        String str = this.file.path;
        MainActivity mainActivity = pdfListOwner.activity;
        // A null path is never passed to File, which would throw NullPointerException; instead
        // showRenderDialog receives a null Uri.
        File file = null;
        if (str != null)
            file = new File(str);

        Uri fromFile = null;
        if (file != null)
            fromFile = Uri.fromFile(file);

        mainActivity.showRenderDialog(fromFile);
    }

    public PdfOpenClickListener(PdfAdapter.PdfItemListener pdfItemListener, PdfFile pdfFile) {
        this.listener = pdfItemListener;
        this.file = pdfFile;
    }
}
