package handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * The support screen's rate button. Only kind 1 is used: it opens the app's store page.
 */
public final class RateClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public RateClickListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
