/*
 * Handles the broadcast sent when a weather refresh completes. If a widget-started refresh is
 * pending, it toasts success or failure and clears the flag. Every completion then broadcasts a
 * widget update.
 */
package sina.mobile.tianqitonghd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import sina.mobile.tianqitonghd.R;

final class WidgetsUpdateReceiver extends BroadcastReceiver{
	
	final WidgetsService widgetsService;
	
	WidgetsUpdateReceiver(WidgetsService widgetsService)
	{
		this.widgetsService = widgetsService;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
    {
		if(intent==null||intent.getAction()==null)return;
		if(intent.getAction().equals("sina.mobile.tianqitonghd.update_weather_complete"))
		{
			if(widgetsService.updating)
			{
				// A missing updateOver extra counts as a failed refresh.
				if(intent.getBooleanExtra("updateOver", false))
				{
					Toast.makeText(widgetsService,R.string.widgets_updating_true, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(widgetsService,R.string.widgets_updating_false, Toast.LENGTH_LONG).show();
				} 
				widgetsService.updating = false;
			}
	        widgetsService.sendBroadcast(new Intent("sina.mobile.tianqitonghd.widgets_update"));
		}
    }

}
