/*
 * Shows an informational restore-purchases dialog with only a Close button. The dialog is built
 * and shown only while the activity is not finishing.
 */
package app.listeners;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import common.DialogCancelListener;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class RestorePurchasesClickListener implements View.OnClickListener
{
	private final MainActivity activity;
	
	@Override
	public final void onClick(final View v)
	{
		Dialog dlg = null;
		
		// If the activity is finishing, dlg stays null and nothing is shown.
		if (!activity.isFinishing())
		{
			AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(activity);

			LayoutInflater layoutInflater = LayoutInflater.from(activity);

			View inflate = layoutInflater.inflate(R.layout.dialog_restore_purchases, null, false);

			builder.setView(inflate);

			builder.setNegativeButton(activity.getString(R.string.close), new DialogCancelListener());

			dlg = builder.create();
		}
		
		if (dlg != null)
		{
			dlg.show();
		}
	}
	
	public RestorePurchasesClickListener(final MainActivity activity)
	{
		super();
		
		this.activity = activity;
	}
}
