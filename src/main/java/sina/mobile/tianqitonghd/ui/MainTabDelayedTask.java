package sina.mobile.tianqitonghd.ui;

/**
 * Runs the activity's deferred onInitialized step, for posting to a handler.
 */
final class MainTabDelayedTask implements Runnable {
	final MainTabActivity activity;

	MainTabDelayedTask(MainTabActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void run() {
		activity.exitPending = false;
	}
}
