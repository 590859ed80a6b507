/*
 * Validates the filename from the save dialog and starts the export. An empty name shows a toast
 * and leaves the dialog open. On Android 11 (API 30) and above, it creates a pending MediaStore
 * video entry and hands its URI and relative path to the activity's save service. On older
 * versions, it saves directly when write-storage permission is held, or requests that permission
 * otherwise. The dialog is dismissed after any non-empty name.
 */
package app.listeners;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class SaveVideoClickListener implements View.OnClickListener
{
	private final MainActivity activity;
	
	private final AlertDialog dialog;
	
	private final EditText filenameInput;
	
	@Override
	public final void onClick(final View v)
	{
		// Some custom validation here
		
		MainActivity activity = this.activity;
		
		// Only a zero-length string is rejected; a name made only of spaces passes this check.
		if (TextUtils.isEmpty(filenameInput.getText().toString()))
		{
			Toast.makeText(activity.getApplicationContext(), R.string.error_empty_filename, Toast.LENGTH_LONG)
			.show();
		}
		else
		{
			// The name is stored on the activity before branching; the API 30 branch builds the
			// file name from it.
			activity.fileBaseName = filenameInput.getText().toString();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				// ".mp4" is appended here. For example, "video_a" becomes "video_a.mp4", and
				// outpath becomes "Movies/PDF To Video/video_a.mp4".
				String fname = activity.fileBaseName + ".mp4";
				
				long timestamp = System.currentTimeMillis();
				
				String relativePath = Environment.DIRECTORY_MOVIES + File.separator + "PDF To Video" + File.separator;
				
				ContentResolver resolver = activity.getContentResolver();
				
				ContentValues values = new ContentValues();

				values.put(Video.Media.TITLE, fname);
				values.put(Video.Media.DISPLAY_NAME, fname);
				values.put(Video.Media.MIME_TYPE, "video/mp4");

				values.put(Video.Media.DATE_ADDED, timestamp);
				values.put(Video.Media.DATE_TAKEN, timestamp);

				values.put(Video.Media.RELATIVE_PATH, relativePath);
				
				// IS_PENDING 1 keeps the entry hidden from other apps while its content is being
				// written.
				values.put(Video.Media.IS_PENDING, 1);

				Uri volume;

				// "external_primary" selects the primary shared-storage volume for the insert.
				volume = MediaStore.Video.Media.getContentUri("external_primary");

				Uri uri = resolver.insert(volume, values);
				
				String outpath = relativePath + fname;
				
				activity.startSaveService(uri.toString(), outpath);
			}
			else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				activity.saveVideo();
			}
			else
			{
				// The result arrives in the activity's permission-result callback with request
				// code 103; the save is not started from here.
				ActivityCompat.requestPermissions(activity, new String[]
				{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 103);
			}
			
			// If all good, close the dialog
			dialog.dismiss();
		}
	}
	
	public SaveVideoClickListener(final MainActivity activity, final EditText filenameInput, final AlertDialog dialog)
	{
		super();
		
		this.activity = activity;
		
		this.filenameInput = filenameInput;
		this.dialog = dialog;
	}
}
