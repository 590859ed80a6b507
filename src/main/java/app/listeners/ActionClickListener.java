package app.listeners;

import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

public final class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ConcurrentHashMap<Integer, FrameImage> map = MainActivity.editorFrames;
        // Opens the support view. The frame map and the editor state are left untouched.
        activity.showSupportView();
    }
}
