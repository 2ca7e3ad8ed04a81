/*
 * Runs the upgrade fetch on a background thread started by UpgradeReceiver, and prints any
 * IOException rather than letting it end the thread.
 */
package com.sina.basicfunc.upgrade;

import android.content.Context;

import com.sina.basicfunc.BasicConfig;

import java.io.IOException;

final class CheckThread extends Thread {
	private final Context context;
	final UpgradeReceiver receiver;
	CheckThread(UpgradeReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			BasicConfig.getHandler();
			UpgradeChecker.fetchUpgrade(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
