/*
 * Handles two clicks, chosen by the action code. Action 0 treats the target as MainActivity and
 * toggles select-all on the page adapter: it either empties selectedPaths or fills it with every
 * item, refreshes the list, and swaps the toolbar checkbox icon to match. Any other code treats
 * the target as a SwitchCompat and saves its state as the debug-ads preference.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.gallery.PdfPageAdapter;
import files.FileEntry;
import prefs.AppPrefs;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class DebugSwitchListener implements View.OnClickListener
{
	private final int action;
	
	private final KeyEvent.Callback target;
	
	@Override
	public final void onClick(final View v)
	{
		switch (action)
		{
			case 0:
				MainActivity activity = (MainActivity) target;
				
				// imagesSelected records the last select-all state, and each branch flips it to
				// the other state.
				if (activity.imagesSelected)
				{
					activity.imagesSelected = false;

					PdfPageAdapter adapter = activity.imagesAdapter;
					ArrayList<FileEntry> selectedItems = adapter.selectedPaths;

					// The list is cleared before addAll so that items selected one by one are not
					// added twice.
					selectedItems.clear();
					adapter.notifyDataSetChanged();

					activity.toolbarSelectIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_check_box_outline_blank));
				}
				else
				{
					activity.imagesSelected = true;

					PdfPageAdapter adapter = activity.imagesAdapter;
					ArrayList<FileEntry> selectedItems = adapter.selectedPaths;

					selectedItems.clear();
					selectedItems.addAll(adapter.items);
					adapter.notifyDataSetChanged();

					activity.toolbarSelectIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_check_box));
				}
				
				break;
				
			default:
				// This writes both the cached AppPrefs.instance.debugAds field and the stored
				// preference with the same value.
				AppPrefs.instance.putBoolean(AppPrefs.PREF_DEBUG_ADS, AppPrefs.instance.debugAds = ((SwitchCompat) target).isChecked());
		}
		
	}
	
	public DebugSwitchListener(final KeyEvent.Callback target, final int action)
	{
		super();
		
		this.action = action;
		
		this.target = target;
	}
}
