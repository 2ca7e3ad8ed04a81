/*
 * Starts a new CheckThread on each broadcast, so the upgrade fetch runs off the receiver's thread.
 */
package com.sina.basicfunc.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpgradeReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		new CheckThread(this, context).start();
	}
}
