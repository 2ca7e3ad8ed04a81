/*
 * Dialog key listener for the main tab activity that hands a Back key release to the activity's
 * own back handling, but only while the city list is empty.
 */
package sina.mobile.tianqitonghd.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MainTabKeyListener implements DialogInterface.OnKeyListener {
	final MainTabActivity activity;

	MainTabKeyListener(MainTabActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean handled = false;
		int action = event.getAction();
		// keyCode is re-read from the event, so the value passed in is ignored.
		keyCode = event.getKeyCode();

		if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
				&& activity.cityManager.isEmpty()) {
			activity.onBackPressed();
			handled = true;
		}

		return handled;
	}
}
