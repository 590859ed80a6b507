/*
 * Keeps the transition-time label in step with the seek bar and shows a minimum of one second. For
 * example, progress 0 displays 1 and progress 3 displays 3.
 */
package app.listeners;

import android.widget.SeekBar;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class TransitionSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	private final MainActivity activity;
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b)
	{
		// Only user drags update the label here, because b is false when progress is set from
		// code.
		if (b)
		{
			int seconds = progress;
			
			if (seconds == 0) seconds = 1;
			
			MainActivity activity = this.activity;
			
			activity.transitionTimeText.setText(activity.getString(R.string.transition_time, seconds));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		int seconds;
		
		// This reads the final progress, so the label is correct after a drag even if the last
		// progress change was skipped.
		seconds = seekBar.getProgress();
		
		if (seconds == 0) seconds = 1;

		MainActivity activity = this.activity;
		
		activity.transitionTimeText.setText(activity.getString(R.string.transition_time, seconds));
	}
	
	public TransitionSeekBarListener(final MainActivity activity)
	{
		super();
		
		this.activity = activity;
	}
}
