/*
 * Toggles one frame's selection on tap while the frame adapter is in selection mode. A selected
 * position is removed and its check overlay hidden; otherwise the image is stored under that
 * position and the overlay shown. Outside selection mode a tap does nothing.
 */
package app.gallery;

import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;

public final class SelectionClickListener implements View.OnClickListener {
    public final FrameAdapter.FrameViewHolder holder;
    /**
     * Holds the position as it stood at the bind that created this listener.
     */
    public final int position;

    public final FrameImage image;


    public SelectionClickListener(FrameAdapter.FrameViewHolder frameViewHolder, int i, FrameImage frameImage) {
        this.holder = frameViewHolder;
        this.position = i;
        this.image = frameImage;
    }

    @Override
    public void onClick(View view) {
        FrameAdapter adapter = this.holder.adapter;
        if (adapter.selectionMode) {
            if (adapter.selectedFrames.get(this.position) != null) {
                this.holder.adapter.selectedFrames.remove(this.position);
                this.holder.checkedLayout.setVisibility(View.GONE);
                return;
            }
            this.holder.adapter.selectedFrames.put(this.position, this.image);
            this.holder.checkedLayout.setVisibility(View.VISIBLE);
        }
    }
}
