/*
 * Binds each TransitionEffect to a row with its icon and name and tracks selection in the effects
 * themselves. A tap leaves only the tapped effect selected and redraws every row, so the caller's
 * list always shows the current choice.
 */
package app.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.TransitionEffect;
import content.ColorUtil;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;

/**
 * Lists the transitions with icon and name. A tap selects that one transition;
 * ApplySettingsClickListener reads the selected one from transitions.
 */
public final class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.TransitionViewHolder> {
    /**
     * The caller's list itself, not a copy, so selection changes made here are visible to whoever
     * passed it in.
     */
    public final ArrayList<TransitionEffect> transitions;

    public TransitionAdapter(ArrayList<TransitionEffect> effects) {
        this.transitions = effects;
    }

    @Override
    public TransitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransitionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_transition, parent, false));
    }

    @Override
    public void onBindViewHolder(TransitionViewHolder holder, int position) {
        TransitionEffect effect = transitions.get(position);
        int accent = ColorUtil.getColor(holder.itemView.getContext(), R.color.colorAccent);
        if (effect.drawableId == -1) {
            // The circle has no drawable: a 20 dp circle is drawn, as in the frame list.
            int size = (int) (Resources.getSystem().getDisplayMetrics().density * 20);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(accent);
            // Radius is half the side, so the circle touches all four edges of the square bitmap.
            new Canvas(bitmap).drawCircle(size / 2.0f, size / 2.0f, size / 2.0f, paint);
            holder.icon.setImageBitmap(bitmap);
        } else {
            holder.icon.setImageResource(effect.drawableId);
        }
        // The tint is applied in both branches, so resource icons are drawn in the accent colour
        // too.
        holder.icon.setColorFilter(accent);
        holder.name.setText(effect.name);
        // The selected row gets a light accent background.
        holder.itemView.setSelected(effect.selected);
        // Keeps the accent's RGB and sets alpha to 0x40, about 25%: accent 0xFFFF4081 gives
        // 0x40FF4081.
        holder.itemView.setBackgroundColor(effect.selected ? (accent & 0x00FFFFFF) | 0x40000000 : Color.TRANSPARENT);
        // Each bind sets a new listener capturing the bound effect; the loop compares by identity,
        // so only that object stays selected.
        holder.itemView.setOnClickListener(view -> {
            for (TransitionEffect other : transitions) {
                other.selected = other == effect;
            }
            // A full refresh, since both the old and the new selected rows change and the old
            // row's position is not tracked.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return transitions.size();
    }

    public static final class TransitionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public TransitionViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.iv_transition);
            this.name = view.findViewById(R.id.tv_transition);
        }
    }
}
