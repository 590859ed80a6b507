/*
 * Hides the ad-loading overlay, then calls MainActivity.onAdClosed so the deferred navigation
 * still runs; skipped once the activity is finishing.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.activity;

import android.view.View;

public final class HideLoadingTask implements Runnable {
    public final MainActivity host;

    @Override
    public final void run() {
        MainActivity target = host;
        if (target.isFinishing()) return;
        target.adsLoadingView.setVisibility(View.GONE);
        target.onAdClosed();
    }

    public HideLoadingTask(MainActivity _activity) {
        host = _activity;
    }
}
