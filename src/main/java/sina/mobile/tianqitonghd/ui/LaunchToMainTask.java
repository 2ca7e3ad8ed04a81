/*
 * Runnable that opens MainTabActivity from the launch activity and then finishes the launch
 * activity, so Back does not return to it.
 */
package sina.mobile.tianqitonghd.ui;

import android.content.Intent;

final class LaunchToMainTask implements Runnable {
	final LaunchActivity activity;

	LaunchToMainTask(LaunchActivity launchActivity) {
		super();
		this.activity = launchActivity;
	}

	@Override
	public final void run() {
		Intent mainAct = new Intent(activity, MainTabActivity.class);
		activity.startActivity(mainAct);
		activity.finish();
	}
}
