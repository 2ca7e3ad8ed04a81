package sina.mobile.tianqitonghd.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.layeranimation.core.ClickListener;

/**
 * Opens the link of a tapped animation layer; a layer without a link does nothing.
 */
final class AnimationClickListener implements ClickListener {
	final ContentActivity activity;

	AnimationClickListener(ContentActivity activityRef) {
		this.activity = activityRef;
	}

	@Override
	public final void onClick(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// If no installed app can open the URL, only the stack trace is printed and the tap does
		// nothing visible.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
