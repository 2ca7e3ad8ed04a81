package com.sina.basicfunc.http;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 进程内广播: 匹配已登记的接收者, 在主线程上依次投递
 */
public final class BroadcastSender {
	private static BroadcastSender instance;

	private final Context appContext;
	private final ArrayList<ReceiverRecord> receivers = new ArrayList<ReceiverRecord>();
	private final ArrayList<PendingBroadcast> pending = new ArrayList<PendingBroadcast>();
	private final UpdateHandler handler;

	private BroadcastSender(Context context) {
		appContext = context;
		handler = new UpdateHandler(this, context.getMainLooper());
	}

	public static synchronized BroadcastSender getInstance(Context context) {
		if (instance == null) instance = new BroadcastSender(context.getApplicationContext());
		return instance;
	}

	/** Queues the intent for every matching receiver; false when none matches. */
	public boolean send(Intent intent) {
		synchronized (receivers) {
			ArrayList<ReceiverRecord> matched = new ArrayList<ReceiverRecord>();
			for (ReceiverRecord record : receivers) {
				if (record.filter.match(appContext.getContentResolver(), intent, false, "BroadcastSender") >= 0) {
					matched.add(record);
				}
			}
			if (matched.isEmpty()) return false;
			pending.add(new PendingBroadcast(intent, matched));
			if (!handler.hasMessages(1)) handler.sendEmptyMessage(1);
			return true;
		}
	}

	void deliverPendingBroadcasts() {
		PendingBroadcast[] broadcasts;
		synchronized (receivers) {
			broadcasts = pending.toArray(new PendingBroadcast[pending.size()]);
			pending.clear();
		}
		for (PendingBroadcast broadcast : broadcasts) {
			for (ReceiverRecord record : broadcast.receivers) {
				record.receiver.onReceive(appContext, broadcast.intent);
			}
		}
	}
}
