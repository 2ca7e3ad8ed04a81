package sina.mobile.tianqitonghd.ui;

/**
 * Ends the pending exit after the two-second window, for posting to a handler.
 */
final class ClearExitPendingTask implements Runnable {
	final MainTabActivity activity;

	ClearExitPendingTask(MainTabActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void run() {
		// Clearing the flag is all this does. exitPending stays false until something sets it
		// again.
		activity.exitPending = false;
	}
}
