/*
 * Clears the static flag that WeatherActivity.onCreate checks to reopen the air quality dialog,
 * once that dialog is dismissed.
 */
package sina.mobile.tianqitonghd.ui;

import android.content.DialogInterface;

final class PmDialogDismissListener implements DialogInterface.OnDismissListener {
	final WeatherActivity activity;

	PmDialogDismissListener(WeatherActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		WeatherActivity.pmDialogShowing = false;
	}
}
