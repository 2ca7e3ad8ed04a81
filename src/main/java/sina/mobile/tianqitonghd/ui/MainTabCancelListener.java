package sina.mobile.tianqitonghd.ui;

import android.content.DialogInterface;

/**
 * On cancel, reloads the city list and then asks again to add a city.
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
