/*
 * Starts a purchase through the activity: action 0 buys "donate_v1", and any other value buys
 * "remove_ads_v1".
 */
package app.listeners;

import android.view.View;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class PurchaseClickListener implements View.OnClickListener
{
	private final int action;
	
	private final MainActivity activity;
	
	@Override
	public final void onClick(final View v)
	{
		switch (action)
		{
			case 0:
				activity.purchaseProduct("donate_v1");
				
				break;
				
			default:
				activity.purchaseProduct("remove_ads_v1");
		}
	}
	
	public PurchaseClickListener(final MainActivity activity, final int action)
	{
		super();
		
		this.action = action;
		this.activity = activity;
	}
}
