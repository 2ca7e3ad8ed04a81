/*
 * Main-thread callback for messages from the settings screen's background work, all acting on the
 * static SettingActivity.current. Code 1 follows a successful version check: it closes any
 * progress dialog, shows the latest version and swaps the settings content to an update-found or
 * no-update fragment. Code 2 refreshes the Weibo state, and code 3 follows a failed check and
 * shows a no-network toast.
 */
package sina.mobile.tianqitonghd.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.ui.view.NoUpdateFragment;
import sina.mobile.tianqitonghd.ui.view.UpdateFoundFragment;

final class UpdateMessageCallback implements Handler.Callback {

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (SettingActivity.current.progressDialog != null
					&& SettingActivity.current.progressDialog.isShowing()) {
				SettingActivity.current.progressDialog.dismiss();
				SettingActivity.current.progressDialog = null;
			}
			// 如果检测到新版本提示新版本信息
			SettingActivity.current.versionText.setText(SettingActivity.current.latestVersion + "");
			// latestVersion is compared with 1.1, and VersionCheckTask raises smaller values to
			// 1.1, so a result of exactly 1.1 takes the no-update branch.
			if (SettingActivity.current.latestVersion > 1.1F) {
				SettingActivity.current.findViewById(R.id.setting_menu_update_new_img).
				setVisibility(View.VISIBLE);
				FragmentTransaction transaction = SettingActivity.current
						.getFragmentManager().beginTransaction();
				Fragment fragment_new_version = new UpdateFoundFragment(
						);
				transaction.replace(R.id.setting_content,
						fragment_new_version, "fragment_new_version");
				// currentFragmentTag records which fragment now fills setting_content and matches
				// the tag passed to replace.
				SettingActivity.current.currentFragmentTag = "fragment_new_version";
				transaction.commit();
			} else {
				SettingActivity.current.findViewById(R.id.setting_menu_update_new_img).
				setVisibility(View.GONE);
				FragmentTransaction transaction = SettingActivity.current
						.getFragmentManager().beginTransaction();
				Fragment fragment_no_new_version = new NoUpdateFragment(
						);
				transaction.replace(R.id.setting_content,
						fragment_no_new_version, "fragment_no_new_version");
				SettingActivity.current.currentFragmentTag = "fragment_no_new_version";
				transaction.commit();
			}
			break;
		case 2:
			SettingActivity.current.refreshWeiboState();
			break;
		case 3:
			// Unlike code 1, this dismisses without a null check, so code 3 needs progressDialog
			// to have been set beforehand.
			SettingActivity.current.progressDialog.dismiss();
			SettingActivity.current.progressDialog = null;
			Toast.makeText(SettingActivity.current, R.string.no_net, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
