/*
 * Runs on the Timer thread once a minute and sends the widget tick broadcast, using WidgetsService
 * as the Context.
 */
package sina.mobile.tianqitonghd.service;

import android.content.Intent;

import java.util.TimerTask;

final class WidgetsTimerTask extends TimerTask{
	
	final WidgetsService widgetsService;

	@Override
	public final void run() {
        widgetsService.sendBroadcast(new Intent("sina.mobile.tianqitonghd.widgets_timer"));
	}
	
	WidgetsTimerTask(WidgetsService widgetsService)
	{
		this.widgetsService = widgetsService;
	}
}
