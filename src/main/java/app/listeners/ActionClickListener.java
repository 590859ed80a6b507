/*
 * Forwards a click on its view to the activity, which then shows its support view; the listener
 * holds no state of its own.
 */
package app.listeners;

import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showSupportView();
    }
}
