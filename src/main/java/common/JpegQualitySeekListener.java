/*
 * Rewrites a label from the seek bar's progress on every change, whether it comes from the user or
 * from code.
 */
package common;

import android.widget.SeekBar;
import android.widget.TextView;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;

/**
 * Keeps the JPEG quality label on the seek bar's value, e.g. 80 shows "JPEG quality: 80%".
 */
public final class JpegQualitySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;

    public JpegQualitySeekListener(TextView label) {
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The percent sign is appended here and the result fills the string resource's
        // placeholder; touch start and stop need no action.
        label.setText(label.getContext().getString(R.string.choose_jpeg_quality, progress + "%"));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
