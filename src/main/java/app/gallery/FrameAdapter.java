/*
 * Shows frame thumbnails in a RecyclerView and tracks which ones the user has selected. Each bind
 * decodes a downsampled bitmap from the frame's file, picks a transition badge from frameIndex,
 * shows a check overlay for selected positions, and attaches fresh drag and click listeners.
 * Selection lives in selectedFrames, keyed by adapter position and shared with
 * SelectionClickListener through each holder's adapter field. selectionMode gates that toggling,
 * and selectable gates drag starts. setFrames swaps the whole list, and setSelectionMode clears
 * the selection when the mode is turned off.
 */
package app.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import utils.BitmapDecoder;
import content.ColorUtil;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

import callbacks.FrameAdapterHost;
import callbacks.FrameListener;

public final class FrameAdapter extends RecyclerView.Adapter implements FrameAdapterHost {
    public final FrameListener host;
    /**
     * SelectionClickListener changes the selection only while this is true.
     */
    public boolean selectionMode = false;

    public boolean selectable = false;
    public final ArrayList<FrameImage> items = new ArrayList<>();
    /**
     * Maps an adapter position to its selected frame; an entry means the row at that position
     * shows its check overlay. When selection mode ends, this map is replaced rather than cleared.
     */
    public SparseArray<FrameImage> selectedFrames;

    public FrameAdapter(FrameListener frameListener) {
        this.host = frameListener;
        this.selectedFrames = new SparseArray<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.recycler_frame, recyclerView, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FrameViewHolder frameViewHolder = (FrameViewHolder) viewHolder;
        FrameImage frameImage = items.get(i);
        FrameViewHolder frameViewHolder2 = frameViewHolder;

        // Bounds are read first so the sample size can be chosen before any pixels are decoded.
        // The target is one sixth of the screen, so on a 1080x1920 screen the thumbnail aims at
        // 180x320.
        BitmapFactory.Options options = BitmapDecoder.decodeBounds(frameImage.path);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        int screenWidth = BitmapDecoder.screenWidth();
        int screenHeight = BitmapDecoder.screenHeight();
        options2.inSampleSize = BitmapDecoder.calculateInSampleSize(options, screenWidth / 6, screenHeight / 6);
        Bitmap decodeFile = BitmapFactory.decodeFile(frameImage.path, options2);
        frameViewHolder.frameImage.setImageBitmap(decodeFile);
        // Holders are reused across positions, so both row listeners are rebuilt on every bind to
        // point at the current holder and item.
        frameViewHolder2.frameLayout.setOnTouchListener(new DragStartTouchListener(frameViewHolder2));

        // A frameIndex of 0 hides the badge, 1 draws a filled circle, and 2 to 15 each load a
        // drawable.
        if (frameImage.frameIndex != 0) {
            frameViewHolder2.transitionImage.setVisibility(View.VISIBLE);
            switch (frameImage.frameIndex) {
                case 1:
                    int theme_color = ColorUtil.getColor(frameViewHolder2.transitionImage.getContext(), R.color.colorAccent);
                    // The circle is 20 dp converted to pixels with the system density: at density
                    // 3.0 the bitmap is 60x60 with a radius of 30.
                    int size = (int) (Resources.getSystem().getDisplayMetrics().density * 20);
                    Bitmap bitmap2 = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap2);
                    Paint paint = new Paint();
                    paint.setColor(theme_color);
                    canvas.drawCircle(bitmap2.getWidth() / 2.0f, bitmap2.getHeight() / 2.0f, bitmap2.getWidth() / 2.0f, paint);
                    frameViewHolder2.transitionImage.setImageBitmap(bitmap2);
                    break;
                case 2:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_egg);
                    break;
                case 3:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_form_rose);
                    break;
                case 4:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_kiss);
                    break;
                case 5:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_love_1);
                    break;
                case 6:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_love_2);
                    break;
                case 7:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_love_3);
                    break;
                case 8:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_love_4);
                    break;
                case 9:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_love_5);
                    break;
                case 10:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_rabbit);
                    break;
                case 11:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_snow_1);
                    break;
                case 12:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_snow_2);
                    break;
                case 13:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_snow_3);
                    break;
                case 14:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_tree_1);
                    break;
                case 15:
                    frameViewHolder2.transitionImage.setImageResource(R.drawable.ic_tree_2);
                    break;
            }
            ImageView imageView = frameViewHolder2.transitionImage;
            // Every badge, including the drawn circle, gets the accent tint.
            imageView.setColorFilter(ColorUtil.getColor(imageView.getContext(), R.color.colorAccent));
        } else {
            frameViewHolder2.transitionImage.setVisibility(View.GONE);
        }

        // Visibility is set in both branches because a recycled row keeps the overlay state of the
        // position it showed before.
        if (frameViewHolder2.adapter.selectedFrames.get(i) != null)
            frameViewHolder2.checkedLayout.setVisibility(View.VISIBLE);
        else
            frameViewHolder2.checkedLayout.setVisibility(View.GONE);

        // The listener captures position i as it stands at this bind, and the selection is stored
        // under that number.
        frameViewHolder2.frameLayout.setOnClickListener(new SelectionClickListener(frameViewHolder2, i, frameImage));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Empties the list and reports the removal, then appends the new frames. Because the list is
     * empty at that point, itemCount2 is 0: replacing 5 frames with 3 reports removal of (0, 5)
     * and then insertion of 3 starting at 0.
     */
    public void setFrames(ArrayList<FrameImage> list) {
        int itemCount = getItemCount();
        this.items.clear();
        notifyItemRangeRemoved(0, itemCount);
        int itemCount2 = getItemCount();
        this.items.addAll(list);

        notifyItemRangeInserted(itemCount2, getItemCount());
    }

    /**
     * Turning the mode off swaps in an empty selection map and rebinds every row, so all check
     * overlays hide. Turning it on keeps the current map and refreshes nothing.
     */
    public void setSelectionMode(boolean z) {
        this.selectionMode = z;
        if (!z) {
            this.selectedFrames = new SparseArray<>();
            notifyDataSetChanged();
        }
    }

    public final class FrameViewHolder extends RecyclerView.ViewHolder {
        /**
         * Lets listeners that hold only the view holder reach the adapter's shared state.
         */
        public final FrameAdapter adapter = FrameAdapter.this;
        public final ImageView frameImage;
        public final FrameLayout frameLayout;
        public final FrameLayout checkedLayout;
        public final ImageView transitionImage;

        public FrameViewHolder(View view) {
            super(view);
            this.frameImage = (ImageView) view.findViewById(R.id.frame_image);
            this.frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
            this.checkedLayout = (FrameLayout) view.findViewById(R.id.checked_layout);
            this.transitionImage = (ImageView) view.findViewById(R.id.iv_transition);
        }
    }
}
