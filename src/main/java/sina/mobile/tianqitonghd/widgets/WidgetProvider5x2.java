/*
 * Keeps every 5x2 widget instance showing views from WidgetViewFactory.create5x2Views, whose
 * content includes the digit-image clock. The update and timer broadcasts both rebuild one set of
 * views and push it to all instances by ComponentName.
 */
package sina.mobile.tianqitonghd.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetProvider5x2 extends AppWidgetProvider {
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

		if (intentAction.equals("sina.mobile.tianqitonghd.widgets_update") ||
				intentAction.equals("sina.mobile.tianqitonghd.widgets_timer")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			RemoteViews views = WidgetViewFactory.create5x2Views(context);
			ComponentName componentName = new ComponentName(context, WidgetProvider5x2.class);
			appWidgetManager.updateAppWidget(componentName, views);
		}
		
		// Runs for every action, so system update requests still reach onUpdate.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each id gets its own build, so the factory runs, and starts WidgetsService, once per
		// instance.
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews views = WidgetViewFactory.create5x2Views(context);
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
}
