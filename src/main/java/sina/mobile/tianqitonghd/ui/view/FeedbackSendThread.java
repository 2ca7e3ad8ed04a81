/*
 * Posts the encoded feedback body with the given headers on a background thread. It reports to the
 * fragment's handler: 1 when the reply is HTTP 200 and its text contains "ok", and 0 in every
 * other case.
 */
package sina.mobile.tianqitonghd.ui.view;

import java.util.HashMap;

import sina.mobile.tianqitonghd.TqtHDApplication;

final class FeedbackSendThread extends Thread {

	final FeedbackFragment feedback;

	private final HashMap headers;

	private final byte[] body;

	FeedbackSendThread(FeedbackFragment feedback, HashMap headers, byte[] body) {
		this.feedback = feedback;
		this.headers = headers;
		this.body = body;
	}

	@Override
	public void run() {
		com.sina.basicfunc.http.HttpResult httpResult = com.sina.basicfunc.http.HttpLoader
				.request(TqtHDApplication.appContext,
						"http://feedback.example/app/feed.php", headers, body
				);
		if (httpResult.statusCode == 200) {
			// Decoded with the platform default charset; any reply text that contains "ok" counts
			// as success.
			String recontent = new String(httpResult.data);
			if (recontent.contains("ok")) {
				feedback.handler.sendEmptyMessage(1);
			} else {
				feedback.handler.sendEmptyMessage(0);
			}
		} else {
			feedback.handler.sendEmptyMessage(0);
		}
	}
}
