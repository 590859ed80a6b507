/*
 * Opens the system share chooser for a rendered video, given as a Uri string. The activity held by
 * the RenderReceiver serves as the context.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity.RenderReceiver;

public final class ShareVideoClickListener implements View.OnClickListener {
    public final RenderReceiver owner;
    public final String videoUri;

    public ShareVideoClickListener(RenderReceiver owner, String videoUri) {
        this.owner = owner;
        this.videoUri = videoUri;
    }

    @Override
    public void onClick(View view) {
        Context context = owner.activity;
        Uri videoUri = Uri.parse(this.videoUri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The wildcard type lets any app that accepts video appear in the chooser.
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Lets the receiving app read the stream Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String string = context.getString(R.string.share_title);
        // If no activity can handle the chooser, a short save-error toast is shown instead of
        // letting the exception escape.
        try {
            context.startActivity(Intent.createChooser(intent, string));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_save, Toast.LENGTH_SHORT).show();
        }
    }
}
