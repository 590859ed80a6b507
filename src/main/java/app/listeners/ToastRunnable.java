/*
 * Shows a long toast through one of two owners, chosen by kind. Kind 0 uses a RenderCallbacks'
 * activity and skips activities that are finishing; any other value uses a ServiceRenderCallback's
 * service.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.service.VideoService;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final Object source;
    public final int messageId;

    /**
     * The parameters come in a different order from the fields: the message id is first.
     */
    public ToastRunnable(int messageId, int kind, Object source) {
        this.kind = kind;
        this.source = source;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        int kind = this.kind;
        int messageId = this.messageId;
        Object source = this.source;
        switch (kind) {
            case 0: {
                MainActivity activity = ((MainActivity.RenderCallbacks) source).activity;
                if (activity.isFinishing()) {
                    return;
                } else {
                    Toast.makeText(activity.getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            default:
                Context context = ((VideoService.ServiceRenderCallback) source).service;
                // The service path resolves the string itself and has no lifecycle check.
                Toast.makeText(context.getApplicationContext(), context.getString(messageId), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
