/*
 * Drives the share action of a warning item in two steps. The first click reveals the item's
 * hidden share layout. A click while it shows captures the item view and builds a ShareActivity
 * intent with the warning's share text, then starts it or routes it through the auth flow.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.WarningInfo;
import sina.mobile.tianqitonghd.ui.ShareActivity;
import sina.mobile.tianqitonghd.ui.WeatherActivity;

final class ShareToggleListener implements View.OnClickListener {
    final WarningDialog host;
    private final RelativeLayout layout;
    private final View anchor;
    private final WarningInfo shareModel;

    ShareToggleListener(WarningDialog dialog, RelativeLayout layout, View itemView, WarningInfo warning) {
        this.host = dialog;
        this.layout = layout;
        this.anchor = itemView;
        this.shareModel = warning;
    }

    @Override
    public final void onClick(View view) {
        // A hidden layout only gets shown on the first click; the share intent is built on a later
        // click, once the layout is already visible.
        if (this.layout.getVisibility() == View.GONE) {
            this.layout.setVisibility(View.VISIBLE);
            return;
        }
        // Only the anchor item view is captured, not the whole dialog.
        ShareActivity.captureView(this.anchor);
        Intent intent = new Intent(this.host.context, ShareActivity.class);
        intent.putExtra("text", WarningDialog.buildShareText(this.shareModel));
        // Without an auth token the intent goes to startAuthFlow, so the dialog's context must be
        // a WeatherActivity.
        if (TqtHDApplication.authToken == null) {
            ((WeatherActivity) this.host.context).startAuthFlow(intent);
        } else {
            this.host.context.startActivity(intent);
        }
    }
}
