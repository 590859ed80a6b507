package ru.quavilio.pdftovideoconverter_pdf2mp4.activity;

import callbacks.FrameListener;

/**
 * The frame list's listener: it carries the activity, whose ItemTouchHelper drags the frames.
 */
public abstract class PageListOwner implements FrameListener {
    public final MainActivity activity;

    public PageListOwner(MainActivity activity) {
        this.activity = activity;
    }
}
