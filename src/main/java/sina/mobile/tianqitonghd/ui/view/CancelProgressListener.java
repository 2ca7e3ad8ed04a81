/*
 * Clicks on the city dialog's progress overlay cancel the pending online city add.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

final class CancelProgressListener implements View.OnClickListener {
    final CityDialog host;

    CancelProgressListener(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void onClick(View view) {
        this.host.cancelSearch();
    }
}
