/*
 * Pushes one progress update from the copy step onto the activity's progress overlay: the pages
 * text, the percent label and the bar. The update is skipped once the activity is finishing.
 */
package app.listeners;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class PageProgressRunnable implements Runnable {
    public final MainActivity.CopyCallbacks owner;
    public final String pageText;
    /**
     * Used both as label text and as the bar value, so 45 shows "45%" and sets the progress to 45.
     */
    public final int percent;

    public PageProgressRunnable(MainActivity.CopyCallbacks owner, String pageText, int percent) {
        this.owner = owner;
        this.pageText = pageText;
        this.percent = percent;
    }

    @Override
    public void run() {
        MainActivity activity = owner.activity;
        if (activity.isFinishing()) {
            return;
        }
        activity.pagesProgressText.setText(activity.getString(R.string.pages_rendered, pageText));
        activity.percentText.setText(percent + "%");
        activity.renderProgressBar.setProgress(percent);
    }
}
