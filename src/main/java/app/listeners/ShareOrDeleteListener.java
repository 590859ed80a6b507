/*
 * Handles the two options of a list dialog for a PDF item. Option 0 copies the file into the cache
 * directory's "shared" folder under a fixed name and sends it with an ACTION_SEND intent through a
 * FileProvider URI. Option 1 deletes the file, first through the content resolver using a
 * FileProvider URI, and falls back to a plain file delete when no URI can be built. After a delete
 * attempt, the activity reloads its storage volumes.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import files.PdfFile;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class ShareOrDeleteListener implements android.content.DialogInterface.OnClickListener
{
	private final MainActivity activity;
	
	private final PdfFile item;
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		switch (which)
		{
			case 0:
				File inputFile = new File(item.path);
				File cacheDir = new File(activity.getCacheDir(), "shared");
				
				// mkdirs is needed because FileProvider can only serve files that exist in its
				// configured folder; it returns false if the folder already exists, which is fine.
				cacheDir.mkdirs();
				
				// The fixed name means each share overwrites the previous copy.
				File outputFile = new File(cacheDir, "shared_files.pdf");
				
				FileInputStream fis = null;
				FileOutputStream fos = null;
				
				try
				{
					fis = new FileInputStream(inputFile);
					fos = new FileOutputStream(outputFile);
					
					byte[] buf = new byte[1024];
					int len;
					
					// read returns -1 at the end of the file, and only len bytes are written each
					// time, so a short final chunk is copied exactly.
					while ((len = fis.read(buf)) != -1)
					{
						fos.write(buf, 0, len);
					}
					
					Uri uri = FileProvider.getUriForFile(activity, "ru.quavilio.pdftovideoconverter_pdf2mp4.provider", outputFile);
					
					Intent shareIntent = new Intent();
					
					shareIntent.setAction(Intent.ACTION_SEND);
					
					shareIntent.setType("application/pdf");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					// This permission flag lets the receiving app read the content URI without
					// broader storage access.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
					activity.startActivity(shareIntent);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Both streams are closed here whether the copy succeeded or failed; the
					// output is flushed before closing.
					try
					{
						if (fis != null)
						{
							fis.close();
						}
						
						if (fos != null)
						{
							fos.flush();
							fos.close();
						}
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				
				break;
				
			case 1:
				File file = new File(item.path);
				
				try
				{
					Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
					
					activity.getContentResolver().delete(uri, null, null);
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
					
					try
					{
						if (file.delete())
						{
							// After a successful delete, scanning the old path lets the media
							// store drop its stale entry.
							MediaScannerConnection.scanFile(activity, new String[]
							{ file.getAbsolutePath() }, null, null);
						}
						else
						{
							Toast.makeText(activity, R.string.error_file, Toast.LENGTH_LONG).show();
						}
					} catch (Exception eo)
					{
						eo.printStackTrace();
						
						Toast.makeText(activity, R.string.error_file, Toast.LENGTH_LONG).show();
					}
				}
				
				// This runs after either delete route, whether or not it succeeded, so the file
				// list is refreshed from storage.
				activity.loadStorageVolumes();
				
			default:
		}
	}
	
	public ShareOrDeleteListener(final MainActivity activity, final PdfFile item)
	{
		super();
		
		this.activity = activity;
		this.item = item;
	}
}
