/*
 * Clears the city dialog's search box and shared keyword; the text change makes the dialog
 * refilter and show the hot-city page.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

final class CancelSearchListener implements View.OnClickListener {
    final CityDialog host;

    CancelSearchListener(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void onClick(View view) {
        this.host.searchInput.setText("");
        CityDialog.keyword = "";
    }
}
