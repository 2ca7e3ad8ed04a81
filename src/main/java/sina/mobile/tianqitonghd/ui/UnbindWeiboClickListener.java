/*
 * Click listener that unbinds the Weibo account: it drops the auth token, clears cookies and
 * stored user info, deletes the saved avatar file, then refreshes the settings screen and clears
 * the dialog flag.
 */
package sina.mobile.tianqitonghd.ui;

import android.content.DialogInterface;

import java.io.File;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.location.UiUtils;

final class UnbindWeiboClickListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;

	UnbindWeiboClickListener(SettingActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TqtHDApplication.authToken = null;
		UiUtils.clearCookies(activity);
		Preferences.clearUserInfo();
		if (ShareActivity.avatorPath != null) {
			// The result of delete is ignored, so a file that is already gone is not treated as an
			// error.
			new File(ShareActivity.avatorPath).delete();
		}
		activity.refreshWeiboState();
		activity.highlightMenu(0);
		SettingActivity.weiboDialogShown = false;
	}
}
