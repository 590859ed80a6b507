package common;

import android.view.View;
import android.widget.RadioGroup;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;

/**
 * Shows the JPEG quality controls only while the JPEG format is chosen; PNG has no quality.
 */
public final class RenderTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final View jpegLayout;

    public RenderTypeChangeListener(View jpegLayout) {
        this.jpegLayout = jpegLayout;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        jpegLayout.setVisibility(checkedId == R.id.radio_png ? View.GONE : View.VISIBLE);
    }
}
