/*
 * Builds a plain-text send intent whose text is the store page address for this app's own package,
 * then shows a chooser titled with the share string.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * The support screen's share button: shares the app's store link through a chooser.
 */
public final class ShareAppClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ShareAppClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The package name is read at click time, so the link names the installed application id.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // A chooser makes the user pick a target each time instead of using a remembered default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
