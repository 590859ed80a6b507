/*
 * Applies the editor's current mode when the user confirms, chosen by activity.editorState. In
 * state 1 the shared editorFrames map is rebuilt in the adapter's item order and rendering starts
 * again. In state 2 the two seek bar times are written onto each selected frame. In state 3 the
 * selected transition's type is written onto each selected frame. States 2 and 3 with nothing
 * selected only show a toast, and any state outside 1 to 3 changes no frames. Afterwards the
 * editor goes back to state 0, selection is switched off and playback resumes.
 */
package app.listeners;

import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.gallery.FrameAdapter;
import app.model.TransitionEffect;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

public final class ApplySettingsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ApplySettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        FrameAdapter adapter = activity.editorAdapter;
        // Without an adapter nothing is applied, and the editor state is left as it is.
        if (adapter == null) {
            return;
        }
        int state = activity.editorState;
        ConcurrentHashMap<Integer, FrameImage> map = MainActivity.editorFrames;
        if (state != 1) {
            if (state != 2) {
                if (state == 3) {
                    SparseArray<FrameImage> selected = adapter.selectedFrames;
                    if (selected.size() == 0) {
                        Toast.makeText(activity.getApplicationContext(), R.string.error_selected_images, Toast.LENGTH_LONG).show();
                    } else {
                        TransitionEffect effect = null;
                        // Takes the first transition marked selected; if none is marked, effect
                        // stays null.
                        Iterator it = activity.transitionAdapter.transitions.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                TransitionEffect candidate = (TransitionEffect) it.next();
                                if (candidate.selected) {
                                    effect = candidate;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (effect == null) {
                            Toast.makeText(activity.getApplicationContext(), R.string.error_selected_transition, Toast.LENGTH_LONG).show();
                        } else {
                            // Frames are matched by key: each selected key is found by a linear
                            // scan of the map, and a key that is not in the map is skipped.
                            for (int i = 0; i < selected.size(); i++) {
                                for (Map.Entry<Integer, FrameImage> e : map.entrySet()) {
                                    if (e.getKey().intValue() == selected.keyAt(i)) {
                                        FrameImage frameImage = e.getValue();
                                        // The effect's type number goes into frameIndex. With the
                                        // list built by TransitionListClickListener, picking the
                                        // third entry stores 2.
                                        frameImage.frameIndex = effect.type;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                SparseArray<FrameImage> selected = adapter.selectedFrames;
                if (selected.size() == 0) {
                    Toast.makeText(activity.getApplicationContext(), R.string.error_selected_images, Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < selected.size(); i++) {
                        for (Map.Entry<Integer, FrameImage> e : map.entrySet()) {
                            if (e.getKey().intValue() == selected.keyAt(i)) {
                                FrameImage frameImage = e.getValue();
                                long j = 1000;
                                // A seek progress of 0 falls back to one second instead of zero.
                                // Any other progress counts whole seconds, so 3 becomes 3000 ms.
                                frameImage.frameDuration = activity.frameTimeSeek.getProgress() == 0 ? 1000L : activity.frameTimeSeek.getProgress() * 1000L;
                                // Transition time follows the same rule, keeping the 1000 ms
                                // default in j when the progress is 0.
                                if (activity.transitionTimeSeek.getProgress() != 0) {
                                    j = activity.transitionTimeSeek.getProgress() * 1000L;
                                }
                                frameImage.frameInterval = j;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Cleared first so that frames removed or reordered in the adapter leave no stale
            // keys; the new keys run 0 to n-1 in adapter order.
            map.clear();
            ArrayList<FrameImage> copyFrames = new ArrayList<>(adapter.items);
            for (int i = 0; i < copyFrames.size(); i++) {
                FrameImage frameImage = copyFrames.get(i);
                map.put(i, frameImage);
            }
            // Rendering starts only after the map holds the new order.
            activity.videoView.startRendering();
        }
        // Every path leaves the editing mode and resumes playback
        activity.editorState = 0;
        activity.updateEditorViews();
        activity.editorAdapter.setSelectionMode(false);
        activity.editorAdapter.selectable = false;
        activity.videoView.setRunning(true);
    }
}
