package callbacks;

/**
 * A marker for FrameAdapter. Its listener is in its host field, a FrameListener (the activity's
 * PageListOwner).
 */
public interface FrameAdapterHost {
}
