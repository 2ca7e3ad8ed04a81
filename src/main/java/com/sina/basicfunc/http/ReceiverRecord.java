package com.sina.basicfunc.http;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

final class ReceiverRecord {
	IntentFilter filter;
	BroadcastReceiver receiver;
	boolean registered;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder(128);
		sb.append("Receiver{");
		sb.append(receiver);
		sb.append(" filter=");
		sb.append(filter);
		sb.append("}");
		return sb.toString();
	}
}
