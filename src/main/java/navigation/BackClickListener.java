package navigation;

import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * The toolbar's back icon: the same as the back key.
 */
public final class BackClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public BackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
