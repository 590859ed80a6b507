/*
 * Serves as the result callback for a single-permission request and shows a toast when the
 * permission is refused; a grant does nothing. It also works as a page-select listener that opens
 * a preview of the tapped page.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import app.gallery.PdfPageAdapter;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class PermissionResultListener implements ActivityResultCallback<Boolean>, PdfPageAdapter.PageSelectListener
{
	private final MainActivity activity;

	@Override
	public final void onActivityResult(final Boolean isGranted)
	{
		Context context = activity;

		// The Boolean is unboxed here, so the callback expects a non-null result.
		if (!isGranted.booleanValue())
		{
			Toast.makeText(context.getApplicationContext(), R.string.err_permission_granted, Toast.LENGTH_LONG).show();
		}
	}
	
	public PermissionResultListener(final MainActivity activity)
	{
		super();
		
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(String uri)
	{
		MainActivity.showPreview(activity, uri);
	}
}
