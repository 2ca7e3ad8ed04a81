/*
 * Shows or hides one warning item's content layout on each click: VISIBLE becomes GONE, and any
 * other state, INVISIBLE included, becomes VISIBLE.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.view.View;
import android.widget.RelativeLayout;

final class ToggleVisibilityListener implements View.OnClickListener {
	final WarningDialog host;
	private final RelativeLayout layout;

	ToggleVisibilityListener(WarningDialog host, RelativeLayout layout) {
		this.host = host;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		if (this.layout.getVisibility() == View.VISIBLE) {
			this.layout.setVisibility(View.GONE);
		} else {
			this.layout.setVisibility(View.VISIBLE);
		}
	}
}
