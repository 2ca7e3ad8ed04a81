package com.sina.basicfunc.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class UpdateHandler extends Handler {
	final BroadcastSender owner;

	UpdateHandler(BroadcastSender owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.deliverPendingBroadcasts();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
