package app.gallery;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import views.ViewHelper;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.PageListOwner;

/**
 * Starts an ItemTouchHelper drag as soon as a finger touches a frame, without waiting for a long
 * press.
 */
public final class DragStartTouchListener implements View.OnTouchListener {
    public final FrameAdapter.FrameViewHolder viewHolder;

    public DragStartTouchListener(FrameAdapter.FrameViewHolder frameViewHolder) {
        this.viewHolder = frameViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        FrameAdapter.FrameViewHolder holder = this.viewHolder;
        FrameAdapter adapter = holder.adapter;
        // Acts only on ACTION_DOWN while the adapter is selectable.
        if (!adapter.selectable || motionEvent.getActionMasked() != 0) {
            return false;
        }
        ItemTouchHelper touchHelper = ((PageListOwner) adapter.host).activity.itemTouchHelper;
        RecyclerView recyclerView = touchHelper.mRecyclerView;
        ViewHelper.LayoutApi.getLayoutDirection(recyclerView);
        // A holder that is not a child of the helper's RecyclerView is logged and not dragged.
        if (holder.itemView.getParent() != touchHelper.mRecyclerView) {
            Log.e("ItemTouchHelper", "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
        } else {
            // The previous tracker is recycled before a fresh one is obtained for this drag.
            VelocityTracker velocityTracker = touchHelper.mVelocityTracker;
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            touchHelper.mVelocityTracker = VelocityTracker.obtain();
            touchHelper.g = 0.0f;
            touchHelper.f = 0.0f;
            touchHelper.select(holder, 2);
        }
        // Always returns false, so the touch still reaches the view's click handling.
        return false;
    }
}
