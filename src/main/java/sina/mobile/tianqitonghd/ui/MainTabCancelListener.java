package sina.mobile.tianqitonghd.ui;

import android.content.DialogInterface;

/**
 * On cancel, saves the city list and marks the city dialog cancelled, so onStart does not show
 * it again.
 */
final class MainTabCancelListener implements DialogInterface.OnCancelListener {
	final MainTabActivity activity;

	MainTabCancelListener(MainTabActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.cityManager.saveCities();
		activity.cityDialogCancelled = true;
	}
}
