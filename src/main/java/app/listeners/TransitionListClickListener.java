/*
 * On click, opens the transition editor (state 3) and fills the transitions list with a fixed set
 * of sixteen effects. Frame selection mode is turned on. The new TransitionAdapter is both stored
 * on the activity and set on its recycler. ApplySettingsClickListener then writes the chosen
 * effect's type onto each selected frame.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import app.gallery.FrameAdapter;
import app.gallery.TransitionAdapter;
import app.model.TransitionEffect;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class TransitionListClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public TransitionListClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int size = MainActivity.editorFrames.size();
        // With no frames only a toast is shown, and with no adapter nothing happens; in both cases
        // the editor state is left unchanged.
        if (size == 0) {
            Toast.makeText(activity.getApplicationContext(), R.string.error_add_frames, Toast.LENGTH_LONG).show();
            return;
        }
        FrameAdapter frameAdapter = activity.editorAdapter;
        if (frameAdapter == null) {
            return;
        }
        activity.editorState = 3;
        activity.updateEditorViews();
        FrameAdapter frameAdapter2 = activity.editorAdapter;
        // Frames enter selection mode with selectable set to false, the same settings the timing
        // editor uses.
        frameAdapter2.selectable = false;
        frameAdapter2.setSelectionMode(true);
        ArrayList<TransitionEffect> effects = new ArrayList<>();
        // Names come from string resources, so they follow the device locale.
        String string = activity.getString(R.string.transition_clear);
        // Each effect gets a name, an icon resource and a type number. Types run from 0 to 15 in
        // list order, so an entry's position in the list equals its type.
        effects.add(new TransitionEffect(string, R.drawable.ic_clear, 0));
        String string2 = activity.getString(R.string.transition_circle);
        // The circle entry passes -1 where the other entries pass a drawable id.
        effects.add(new TransitionEffect(string2, -1, 1));
        String string3 = activity.getString(R.string.transition_egg);
        effects.add(new TransitionEffect(string3, R.drawable.ic_egg, 2));
        String string4 = activity.getString(R.string.transition_rose);
        effects.add(new TransitionEffect(string4, R.drawable.ic_form_rose, 3));
        String string5 = activity.getString(R.string.transition_kiss);
        effects.add(new TransitionEffect(string5, R.drawable.ic_kiss, 4));
        String string6 = activity.getString(R.string.transition_love_one);
        effects.add(new TransitionEffect(string6, R.drawable.ic_love_1, 5));
        String string7 = activity.getString(R.string.transition_love_two);
        effects.add(new TransitionEffect(string7, R.drawable.ic_love_2, 6));
        String string8 = activity.getString(R.string.transition_love_three);
        effects.add(new TransitionEffect(string8, R.drawable.ic_love_3, 7));
        String string9 = activity.getString(R.string.transition_love_four);
        effects.add(new TransitionEffect(string9, R.drawable.ic_love_4, 8));
        String string10 = activity.getString(R.string.transition_love_five);
        effects.add(new TransitionEffect(string10, R.drawable.ic_love_5, 9));
        String string11 = activity.getString(R.string.transition_rabbit);
        effects.add(new TransitionEffect(string11, R.drawable.ic_rabbit, 10));
        String string12 = activity.getString(R.string.transition_snow_one);
        effects.add(new TransitionEffect(string12, R.drawable.ic_snow_1, 11));
        String string13 = activity.getString(R.string.transition_snow_two);
        effects.add(new TransitionEffect(string13, R.drawable.ic_snow_2, 12));
        String string14 = activity.getString(R.string.transition_snow_three);
        effects.add(new TransitionEffect(string14, R.drawable.ic_snow_3, 13));
        String string15 = activity.getString(R.string.transition_tree_one);
        effects.add(new TransitionEffect(string15, R.drawable.ic_tree_1, 14));
        String string16 = activity.getString(R.string.transition_tree_two);
        effects.add(new TransitionEffect(string16, R.drawable.ic_tree_2, 15));
        TransitionAdapter adapter = new TransitionAdapter(effects);
        // A new adapter and list are built on every click and stored as transitionAdapter, replacing
        // the previous ones. ApplySettingsClickListener reads its transitions to find the selected
        // one.
        activity.transitionAdapter = adapter;
        activity.transitionsRecycler.setAdapter(adapter);
    }
}
