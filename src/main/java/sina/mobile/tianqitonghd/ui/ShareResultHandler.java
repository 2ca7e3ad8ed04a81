/*
 * Handler that gets the outcome of a share send and clears the activity's sending flag; what 0
 * shows an error toast and what 1 shows a success toast.
 */
package sina.mobile.tianqitonghd.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import sina.mobile.tianqitonghd.R;

final class ShareResultHandler extends Handler {
	final ShareActivity activity;

	ShareResultHandler(ShareActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void handleMessage(Message msg) {
		// sending is cleared for every message, including codes other than 0 and 1, which show no
		// toast.
		activity.sending = false;
		if (msg.what == 0) {
			Toast.makeText(activity.context, activity.getString(R.string.share_toast_send_error), Toast.LENGTH_SHORT).show();
		} else if (msg.what == 1) {
			Toast.makeText(activity.context, activity.getString(R.string.share_toast_send_success), Toast.LENGTH_SHORT).show();
		}
	}
}
