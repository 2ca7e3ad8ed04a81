/*
 * Keeps every 4x1 widget instance showing views built by WidgetViewFactory.create4x1Views: a
 * custom update broadcast rebuilds one set of views and applies it to all instances through the
 * provider's ComponentName, while system update requests reach onUpdate through super.onReceive.
 */
package sina.mobile.tianqitonghd.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetProvider4x1 extends AppWidgetProvider {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the update action is handled here; the timer action that the other providers accept
		// is left to super.onReceive.
		if (intent.getAction().equals("sina.mobile.tianqitonghd.widgets_update")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			RemoteViews views = WidgetViewFactory.create4x1Views(context);
			ComponentName componentName = new ComponentName(context, WidgetProvider4x1.class);
			appWidgetManager.updateAppWidget(componentName, views);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each id gets its own build, so the factory runs once per instance.
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews views = WidgetViewFactory.create4x1Views(context);
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
}
