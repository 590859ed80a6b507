package ru.quavilio.pdftovideoconverter_pdf2mp4.activity;

import app.gallery.PdfAdapter;

/**
 * The PDF list's listener: it carries the activity. PdfOpenClickListener opens the tapped file
 * and PdfLongClickListener offers share or delete through it.
 */
public final class PdfListOwner implements PdfAdapter.PdfItemListener {
    public final MainActivity activity;

    public PdfListOwner(MainActivity activity) {
        this.activity = activity;
    }
}
