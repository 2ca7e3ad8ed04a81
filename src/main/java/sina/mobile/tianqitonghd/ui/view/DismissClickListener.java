package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

/**
 * Back-button handler for WarningDialog.
 */
final class DismissClickListener implements View.OnClickListener {
	final WarningDialog host;

	DismissClickListener(WarningDialog host) {
		this.host = host;
	}

	/**
	 * Dismiss the dialog when the Back button is pressed.
	 */
	@Override
	public final void onClick(View v) {
		this.host.dismiss();
	}
}
