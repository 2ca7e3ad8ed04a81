/*
 * When a settings dialog is cancelled, clears the static weiboDialogShown flag so the dialog
 * counts as no longer shown.
 */
package sina.mobile.tianqitonghd.ui;

import android.content.DialogInterface;

final class SettingDialogCancelListener implements DialogInterface.OnCancelListener {
	final SettingActivity activity;

	SettingDialogCancelListener(SettingActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		SettingActivity.weiboDialogShown = false;
	}
}
