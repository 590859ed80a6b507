package callbacks;

import app.gallery.FrameAdapter;

/**
 * FrameAdapter's host. DragStartTouchListener casts it to PageListOwner to reach the activity's
 * ItemTouchHelper.
 */
public interface FrameListener {
    void onFrameStartDrag(int position, FrameAdapter.FrameViewHolder viewHolder);
}
