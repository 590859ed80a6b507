/*
 * Opens a hidden debug dialog after repeated taps. Each click increments the activity's
 * debugClickCount, and on the fifth it shows two switches preset from AppPrefs. The switches
 * persist their own changes through DebugSwitchListener and DebugBillingListener.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import common.DialogCancelListener;
import prefs.AppPrefs;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class DebugMenuClickListener implements View.OnClickListener
{
	private final MainActivity activity;
	
	@Override
	public final void onClick(final View v)
	{
		// The counter lives on the activity, so taps add up across clicks. For example, taps one
		// to four only raise it to 4, and the fifth reaches 5 and opens the dialog.
		if (++activity.debugClickCount >= 5)
		{
			AlertDialog.Builder builder;
			
			builder = new AlertDialog.Builder(activity);
			
			LayoutInflater layoutInflater;
			
			layoutInflater = LayoutInflater.from(activity);
			
			View inflate = layoutInflater.inflate(R.layout.dialog_debug, null, false);
			
			builder.setView(inflate);
			
			SwitchCompat debugAds = inflate.findViewById(R.id.switchDebugAds);
			SwitchCompat debugPro = inflate.findViewById(R.id.switchDebugPro);
			
			debugAds.setChecked(AppPrefs.instance.debugAds);
			debugPro.setChecked(AppPrefs.instance.debugBilling);
			
			// Action 1 picks the preference-writing branch in both listeners, so each toggle is
			// saved at once rather than when the dialog closes.
			debugAds.setOnClickListener(new DebugSwitchListener(debugAds, 1));
			debugPro.setOnClickListener(new DebugBillingListener(debugPro, 1));
			builder.setNegativeButton(R.string.cancel, new DialogCancelListener());
			
			builder.create().show();
			
			// Resetting after show means another five taps are needed to open the dialog again.
			activity.debugClickCount = 0;
		}
	}
	
	public DebugMenuClickListener(final MainActivity activity)
	{
		super();
		
		this.activity = activity;
	}
}
