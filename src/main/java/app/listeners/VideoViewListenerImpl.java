/*
 * Implements VideoView.VideoCallback and holds the owning MainActivity in a public field; no
 * callback methods are overridden here.
 */
package app.listeners;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.view.VideoView;

public final class VideoViewListenerImpl implements VideoView.VideoCallback
{
	public final MainActivity owner;
	
	public VideoViewListenerImpl(final MainActivity activity)
	{
		super();
		
		this.owner = activity;
	}
}
