/*
 * Turns FeedbackSendThread's result codes into user feedback on the handler's thread. Code 0 shows
 * a failure toast. Code 1 shows success, hides the keyboard over contentEdit while the fragment
 * still has an activity, then asks settingActivity to remove the fragment.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.location.UiUtils;

final class FeedbackHandlerCallback implements Handler.Callback {

	final FeedbackFragment feedback;

	FeedbackHandlerCallback(FeedbackFragment feedback) {
		this.feedback = feedback;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 发送失败
		case 0:
			Toast.makeText(TqtHDApplication.appContext, "意见发送失败，请稍后再试。",
					Toast.LENGTH_SHORT).show();
			break;
		// 发送成功
		case 1:
			Toast.makeText(TqtHDApplication.appContext, "意见发送成功",
					Toast.LENGTH_SHORT).show();
			if (feedback.getActivity() != null) {
				UiUtils.hideKeyboard(feedback.getActivity(),
						feedback.contentEdit);
			}
			feedback.settingActivity.removeFragment(feedback);
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
