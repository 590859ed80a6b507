/*
 * Forwards the URI of a tapped PDF page to MainActivity.showPreview, together with the activity
 * held here.
 */
package app.listeners;

import app.gallery.PdfPageAdapter;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class FileSelectionListener implements PdfPageAdapter.PageSelectListener
{
	private final MainActivity activity;

	@Override
	public final void onPageSelected(final String uri)
	{
		MainActivity activity = this.activity;

		MainActivity.showPreview(activity, uri);
	}
	
	public FileSelectionListener(final MainActivity activity)
	{
		super();
		
		this.activity = activity;
	}
}
