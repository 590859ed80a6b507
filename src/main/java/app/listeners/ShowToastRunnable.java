/*
 * Shows a long toast with the given string resource through the application context of the
 * ActivityCallbacks' activity. Unlike the progress runnables, it does not check whether the
 * activity is finishing.
 */
package app.listeners;

import android.widget.Toast;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class ShowToastRunnable implements Runnable {
    public final MainActivity.ActivityCallbacks owner;
    public final int messageId;

    public ShowToastRunnable(MainActivity.ActivityCallbacks owner, int messageId) {
        this.owner = owner;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity.getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
    }
}
