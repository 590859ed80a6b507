/*
 * On a long press, shows a dialog listing share and delete for one PDF and leaves the choice to
 * ShareOrDeleteListener.
 */
package app.gallery;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ShareOrDeleteListener;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.PdfListOwner;
import files.PdfFile;

public final class PdfLongClickListener implements View.OnLongClickListener {
    public final PdfAdapter.PdfItemListener listener;
    public final PdfFile file;


    @Override
    public boolean onLongClick(View view) {
        // The stored listener must be a PdfListOwner for this cast to succeed.
        PdfListOwner pdfListOwner = (PdfListOwner) this.listener;
        MainActivity mainActivity = pdfListOwner.activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        // Share is listed first and delete second, and ShareOrDeleteListener receives the index of
        // the tapped entry.
        String[] items = {mainActivity.getString(R.string.share_pdf), mainActivity.getString(R.string.delete_pdf)};
        ShareOrDeleteListener itemListener = new ShareOrDeleteListener(mainActivity, this.file);
        builder.setItems(items, itemListener);
        mainActivity.dialog =  builder.create();
        mainActivity.dialog.show();
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

    public PdfLongClickListener(PdfAdapter.PdfItemListener pdfItemListener, PdfFile pdfFile) {
        this.listener = pdfItemListener;
        this.file = pdfFile;
    }
}
