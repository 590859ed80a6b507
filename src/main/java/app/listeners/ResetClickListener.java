/*
 * Clears the editor in a fixed order when the confirm button of the given dialog is pressed. It
 * dismisses the dialog, deletes frame and cache files, empties the shared frame list and the
 * editor adapter, stops and restarts the preview renderer, and returns the editor to state 0.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import utils.BitmapDecoder;
import app.pdfrender.FrameAnimator;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class ResetClickListener implements View.OnClickListener
{
	private final MainActivity activity;
	
	private final AlertDialog dialog;
	
	@Override
	public final void onClick(final View v)
	{
		MainActivity activity = this.activity;

		dialog.dismiss();

		BitmapDecoder.clearFrameFiles(activity);
		BitmapDecoder.clearCacheFiles(activity);

		MainActivity.editorFrames.clear();

		// The count is read before clearing, because notifyItemRangeRemoved needs the old size.
		// For example, 5 items give a removal of range 0 to 5.
		int count = activity.editorAdapter.getItemCount();

		activity.editorAdapter.items.clear();
		activity.editorAdapter.notifyItemRangeRemoved(0, count);

		if (activity.videoView != null)
		{
			FrameAnimator animator = activity.videoView.renderer;

			// setRunning(false) is called only when a renderer exists and is running; pause and
			// startRendering still run in every case.
			if (animator != null && animator.running)
			{
				activity.videoView.setRunning(false);
			}

			activity.videoView.pause();
			activity.videoView.startRendering();
		}

		// editorState is set before updateEditorViews so that the views are rebuilt for the empty
		// state.
		activity.editorState = 0;
		activity.updateEditorViews();
	}
	
	public ResetClickListener(final MainActivity activity, final AlertDialog dialog)
	{
		super();
		
		this.activity = activity;
		this.dialog = dialog;
	}
}
