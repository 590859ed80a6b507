/*
 * Gives the same progress update as the copy step, but is owned by RenderCallbacks. It sets the
 * pages text, the percent label and the bar from the values given at construction, and does
 * nothing once the activity is finishing.
 */
package app.listeners;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class ProgressTextRunnable implements Runnable {
    public final MainActivity.RenderCallbacks owner;
    public final String pageText;
    /**
     * Shown as a label such as "12%" and also set as the bar's progress.
     */
    public final int percent;

    public ProgressTextRunnable(MainActivity.RenderCallbacks owner, String pageText, int percent) {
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
        int i = percent;
        activity.percentText.setText(i + "%");
        activity.renderProgressBar.setProgress(i);
    }
}
