/*
 * Handles two clicks, chosen by the action code given at construction. Action 0 treats the target
 * as MainActivity and starts a FrameCopier over the page adapter's selected paths, using the
 * activity's frameCopyCallback; if nothing is selected, only a toast is shown. Any other code
 * treats the target as a SwitchCompat and saves its checked state as the debug-billing preference.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.gallery.PdfPageAdapter;
import app.pdfrender.FrameCopier;
import prefs.AppPrefs;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class DebugBillingListener implements View.OnClickListener
{
	private final int action;
	
	/**
	 * Typed as KeyEvent.Callback so that either an Activity or a View can be held; onClick casts
	 * it according to action.
	 */
	private final KeyEvent.Callback target;
	
	@Override
	public final void onClick(final View v)
	{
		switch (action)
		{
			case 0:
				final MainActivity activity = (MainActivity) target;
				
				final PdfPageAdapter adapter = activity.imagesAdapter;
				
				// A null adapter means no pages are loaded, and the click then does nothing.
				if (adapter != null)
				{
					if (adapter.selectedPaths.size() == 0)
					{
						Toast.makeText(activity.getApplicationContext(), R.string.choose_one_frame, Toast.LENGTH_LONG)
						.show();
					}
					else
					{
						FrameCopier copier = new FrameCopier(activity, activity.imagesAdapter.selectedPaths, activity.frameCopyCallback);

						copier.start();
					}
				}
				
				break;
				
			default:
				// The assignment updates the in-memory AppPrefs.instance.debugBilling and also
				// passes the same value to putBoolean, so the cached flag and the stored
				// preference stay equal.
				AppPrefs.instance.putBoolean(AppPrefs.PREF_DEBUG_BILLING, AppPrefs.instance.debugBilling = ((SwitchCompat) target).isChecked());
		}
		
	}
	
	public DebugBillingListener(final KeyEvent.Callback target, final int action)
	{
		super();
		
		this.action = action;
		
		this.target = target;
	}
}
