/*
 * Starts a RecyclerView drag of a frame row the moment a finger goes down on it, but only while
 * the frame adapter is selectable; the drag runs through the host activity's ItemTouchHelper.
 */
package app.gallery;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.PageListOwner;

public final class DragStartTouchListener implements View.OnTouchListener {
    public final FrameAdapter.FrameViewHolder viewHolder;

    public DragStartTouchListener(FrameAdapter.FrameViewHolder frameViewHolder) {
        this.viewHolder = frameViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        FrameAdapter.FrameViewHolder holder = this.viewHolder;
        FrameAdapter adapter = holder.adapter;
        if (!adapter.selectable || motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // The adapter's host must be a PageListOwner, or this cast throws.
        ItemTouchHelper touchHelper = ((PageListOwner) adapter.host).activity.itemTouchHelper;
        touchHelper.startDrag(holder);
        // Returning false even after starting the drag leaves the event unconsumed, so the view's
        // own click handling still runs.
        return false;
    }
}
