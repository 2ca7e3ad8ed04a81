/*
 * Background thread that marks the share activity as sending, then sends the text with the shared
 * bitmap if one exists and is not recycled, or the text alone otherwise.
 */
package sina.mobile.tianqitonghd.ui;

final class ShareThread extends Thread {
	private final String shareText;
	final ShareActivity activity;

	ShareThread(ShareActivity activityRef, String text) {
		this.activity = activityRef;
		this.shareText = text;
	}

	@Override
	public final void run() {
		activity.sending = true;
		if (ShareActivity.sharedBitmap != null && !ShareActivity.sharedBitmap.isRecycled()) {
			ShareActivity.sendWithPicture(activity, shareText, ShareActivity.sharedBitmap);
		} else {
			ShareActivity.sendText(activity, shareText);
		}
	}
}
