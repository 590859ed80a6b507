/*
 * Asks VideoService to stop saving by starting it with an intent whose action is STOP_SAVE_FILE.
 * The click itself changes no state in the activity.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.service.VideoService;

public final class StopSaveClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public StopSaveClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Context context = activity;
        Intent intent = new Intent(context, VideoService.class);
        intent.setAction("STOP_SAVE_FILE");
        // startService delivers the intent to the service, starting the service if it is not
        // running.
        context.startService(intent);
    }
}
