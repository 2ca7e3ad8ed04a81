package com.sina.basicfunc.http;

import android.content.Intent;

import java.util.ArrayList;

final class PendingBroadcast{

	final Intent intent;

	final ArrayList<ReceiverRecord> receivers;

	PendingBroadcast(Intent intent, ArrayList<ReceiverRecord> receivers) {
		this.intent = intent;
		this.receivers = receivers;
	}
}
