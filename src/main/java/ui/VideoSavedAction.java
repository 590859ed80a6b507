package ui;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.quavilio.pdftovideoconverter_pdf2mp4.service.VideoService;

/**
 * Only kind 1 is used: the video is saved. The activity's RenderReceiver shows the saved message
 * with a share action.
 */
public final class VideoSavedAction implements Runnable {
    public final int kind;
    public final VideoService.ServiceRenderCallback callback;

    public VideoSavedAction(int kind, VideoService.ServiceRenderCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        VideoService service = callback.service;
        Intent intent = new Intent("VIDEO_SAVED_SUCCESS");
        intent.putExtra("EXTRA_FILEPATH", service.filePath);
        intent.putExtra("EXTRA_RELATIVE_PATH", service.relativePath);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }
}
