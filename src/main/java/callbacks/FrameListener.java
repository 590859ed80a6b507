package callbacks;

/**
 * A marker for FrameAdapter's host. DragStartTouchListener casts it to PageListOwner to reach the
 * activity's ItemTouchHelper.
 */
public interface FrameListener {
}
