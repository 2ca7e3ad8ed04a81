/*
 * Clears the static flag that WeatherActivity.onCreate checks to reopen the warning dialog, once
 * that dialog is dismissed.
 */
package sina.mobile.tianqitonghd.ui;

import android.content.DialogInterface;

final class WarnDialogDismissListener implements DialogInterface.OnDismissListener {
	final WeatherActivity activity;

	WarnDialogDismissListener(WeatherActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		WeatherActivity.warnDialogShowing = false;
	}
}
