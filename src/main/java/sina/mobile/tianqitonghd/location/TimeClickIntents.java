package sina.mobile.tianqitonghd.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * The click on a widget's clock, which opens the clock app.
 */
public final class TimeClickIntents {
	public static PendingIntent createTimeClickIntent(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		// Needed when the intent is started from outside an activity, such as from a widget.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
