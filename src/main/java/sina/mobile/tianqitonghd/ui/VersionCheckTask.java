/*
 * Runnable that asks for upgrade info, stores the latest version rounded down to one decimal in
 * the activity and in preferences, and then posts message 1 to SettingActivity.handler. If no
 * upgrade info comes back, it posts message 3 instead.
 */
package sina.mobile.tianqitonghd.ui;

import com.sina.basicfunc.upgrade.UpgradeChecker;
import sina.mobile.tianqitonghd.prefs.Preferences;

final class VersionCheckTask implements Runnable {
	final SettingActivity activity;

	VersionCheckTask(SettingActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void run() {
		SettingActivity.upgradeInfo = UpgradeChecker
				.checkUpgrade(SettingActivity.current);
		if (SettingActivity.upgradeInfo != null) {
			// Truncates to one decimal place: 1.27 gives (int) 12.7 = 12, and 12 / 10f = 1.2.
			activity.latestVersion = (int) (SettingActivity.upgradeInfo.version * 10) / 10f;
			if (activity.latestVersion < 1.1F) {
				activity.latestVersion = 1.1F;
			}
			Preferences.setNewVersion(activity.latestVersion);
			SettingActivity.handler.sendEmptyMessage(1);
		} else {
			SettingActivity.handler.sendEmptyMessage(3);
		}
	}
}
