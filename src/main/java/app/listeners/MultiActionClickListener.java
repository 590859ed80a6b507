/*
 * One click listener that serves two unrelated actions, chosen by action. Action 0 reads the
 * render dialog's settings and starts rendering the PDF at payload. Any other value adds a page to
 * its adapter's selection or removes it. target and payload must have the types that the chosen
 * action casts them to.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import app.gallery.PdfPageAdapter;
import files.FileEntry;
import app.pdfrender.PdfPageRenderer;
import utils.BitmapDecoder;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.view.VideoView;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object payload;

    public MultiActionClickListener(Object target, int action, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                Uri uri = (Uri) payload;
                // With no open dialog the click is ignored; since the dialog is set to null below,
                // a second tap after it is dismissed does nothing.
                if (activity.dialog == null) {
                    return;
                }
                VideoView videoView = activity.videoView;
                // Playback is paused only if the renderer is animating, and it is not resumed
                // here.
                if (videoView != null && videoView.renderer != null && videoView.renderer.animating) {
                    videoView.setRunning(false);
                }
                ProgressBar qualitySeek = (SeekBar) activity.dialog.findViewById(R.id.render_seek);
                RadioGroup rg = activity.dialog.findViewById(R.id.render_radio);
                // If either control is missing, the dialog stays open and no rendering starts.
                if (rg == null || qualitySeek == null) {
                    return;
                }
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                int progress = qualitySeek.getProgress();
                // JPEG uses the seek bar value as its quality, for example 80. PNG ignores the
                // seek bar and always passes 100.
                int compressQuality = progress;
                if (rg.getCheckedRadioButtonId() == R.id.radio_png) {
                    format = Bitmap.CompressFormat.PNG;
                    compressQuality = 100;
                }
                // The dialog is dismissed and cleared before rendering starts, and the progress
                // overlay is reset to zero before it is shown.
                activity.dialog.dismiss();
                activity.dialog = null;
                activity.pagesProgressText.setText(activity.getString(R.string.pages_rendered, "0 / 0"));
                activity.percentText.setText("0%");
                activity.renderProgressBar.setProgress(0);
                activity.progressDialog.setVisibility(View.VISIBLE);
                // Orientation stays locked while rendering runs. RenderEndAction sets it back to
                // unspecified when the render ends.
                BitmapDecoder.lockOrientation(activity);
                PdfPageRenderer runner = new PdfPageRenderer(activity, format, compressQuality, uri, activity.renderCallbacks);
                runner.start();
                return;
            }
            default: {
                PdfPageAdapter.PageViewHolder vh = (PdfPageAdapter.PageViewHolder) target;
                FileEntry path = (FileEntry) payload;
                boolean isChecked = vh.checkBox.isChecked();
                PdfPageAdapter adapter = vh.adapter;
                // A path is added only when absent, so repeated checks add no duplicates here;
                // unchecking removes the path.
                if (isChecked) {
                    if (!adapter.selectedPaths.contains(path)) {
                        adapter.selectedPaths.add(path);
                        return;
                    }
                    return;
                } else {
                    adapter.selectedPaths.remove(path);
                    return;
                }
            }
        }
    }
}
