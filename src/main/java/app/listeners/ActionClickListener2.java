/*
 * Handles two buttons, chosen by the action code given at construction. Action 0 starts a purchase
 * of "remove_ads_v1" through the activity. Any other code opens a filename dialog, but only when
 * MainActivity.editorFrames holds at least one frame; if it is empty, a toast is shown and no
 * dialog opens. The dialog's OK button is wired to SaveVideoClickListener only after show(), so
 * the save and validation logic runs there.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import common.DialogCancelListener;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class ActionClickListener2 implements View.OnClickListener
{
	private final int action;
	
	private final MainActivity activity;
	
	@Override
	public final void onClick(final View v)
	{
		// Only 0 is singled out, so every other action value takes the save-dialog path.
		switch (action)
		{
			case 0:
				activity.purchaseProduct("remove_ads_v1");
				
				break;
				
			default:
				// editorFrames is a static list on MainActivity shared with other listeners, and
				// exporting needs at least one frame.
				if (MainActivity.editorFrames.size() == 0)
				{
					Toast.makeText(activity.getApplicationContext(), R.string.error_no_frames, Toast.LENGTH_LONG)
					.show();
				}
				else
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					LayoutInflater layoutInflater = LayoutInflater.from(activity);

					final View filenameLayout = layoutInflater.inflate(R.layout.dialog_filename, null, false);

					builder.setView(filenameLayout);
					builder.setTitle(activity.getString(R.string.enter_filename));

					builder.setNegativeButton(R.string.cancel, new DialogCancelListener());
					// A null listener is passed here so the button still gets created; the real
					// listener is attached below.
					builder.setPositiveButton(R.string.ok, null);

					final AlertDialog dialog = builder.create();

					// AlertDialog only creates its content views and buttons in show(), so
					// findViewById and getButton below would return null before this call.
					dialog.show();

					final EditText filenameInput = (EditText) dialog.findViewById(R.id.et_filename);

					if (filenameInput != null)
					{
						TimeZone timeZone = Calendar.getInstance().getTimeZone();

						// So we have current date time as the default filename
						SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.getDefault());

						sdf.setTimeZone(timeZone);

						// The default name is "video_" followed by day, month, year, hour, minute
						// and second joined by underscores, in the device's default time zone.
						filenameInput.setText(new StringBuilder("video_").append(sdf.format(new Date(System.currentTimeMillis()))).toString());
						
						// This is deliberate, this way we keep the dialog open if the filename check fails
						
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveVideoClickListener(activity, filenameInput, dialog));
					}
				}
		}
	}
	
	public ActionClickListener2(final MainActivity activity, final int action)
	{
		super();
		
		this.action = action;
		this.activity = activity;
	}
}
