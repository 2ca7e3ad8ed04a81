/*
 * On any button of a settings dialog, clears the weiboDialogShown flag and highlights settings
 * menu entry 0.
 */
package sina.mobile.tianqitonghd.ui;

import android.content.DialogInterface;

final class SettingDialogClickListener implements
		DialogInterface.OnClickListener {

	final SettingActivity activity;

	SettingDialogClickListener(SettingActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SettingActivity.weiboDialogShown = false;
		activity.highlightMenu(0);
	}
}
