/*
 * Adds copied files to the shared editorFrames map as new frames once a copy finishes. It then
 * brings the activity's views back in line and hides the progress overlay. It does nothing if the
 * activity is finishing.
 */
package app.listeners;

import android.content.pm.ActivityInfo;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import files.FileEntry;
import utils.BitmapDecoder;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

public final class FrameAddRunnable implements Runnable {
    public final MainActivity.CopyCallbacks owner;
    /**
     * A raw list; run casts each element to FileEntry.
     */
    public final List frames;

    public FrameAddRunnable(MainActivity.CopyCallbacks owner, ArrayList frames) {
        this.owner = owner;
        this.frames = frames;
    }

    @Override
    public void run() {
        MainActivity activity = owner.activity;
        if (activity.isFinishing()) {
            return;
        }
        ConcurrentHashMap<Integer, FrameImage> map = MainActivity.editorFrames;
        // New frames get keys after the largest existing key
        int maxIdx = 0;
        // An empty map leaves maxIdx at 0, so the first new frame gets key 0. With keys 0, 1 and 4
        // present, maxIdx is 5, and two new files get keys 5 and 6.
        if (!map.isEmpty()) {
            int maxKey = 0;
            for (Map.Entry<Integer, FrameImage> e : map.entrySet()) {
                int k = e.getKey().intValue();
                if (k > maxKey) {
                    maxKey = k;
                }
            }
            maxIdx = maxKey + 1;
        }
        for (int i = 0; i < frames.size(); i++) {
            FileEntry entry = (FileEntry) frames.get(i);
            map.put(i + maxIdx, new FrameImage(entry.path, entry.name));
        }
        // When currentView is 2, the home view is not shown and the adapter is not reloaded here.
        if (activity.currentView != 2) {
            activity.showHomeView();
            activity.editorAdapter.setFrames(BitmapDecoder.toFrameList(MainActivity.editorFrames));
        }
        // The editor views are refreshed only when the state actually changes to 0.
        if (activity.editorState != 0) {
            activity.editorState = 0;
            activity.updateEditorViews();
        }
        activity.updateVideoViewSize();
        activity.progressDialog.setVisibility(View.GONE);
        // Releases the orientation lock taken when the copy started.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
