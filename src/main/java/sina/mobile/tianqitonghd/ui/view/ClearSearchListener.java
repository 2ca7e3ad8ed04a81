/*
 * Empties the search box and the shared keyword when the selector's clear button is clicked, which
 * returns the selector to hot cities.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

final class ClearSearchListener implements View.OnClickListener {
    final CityDialog host;

    ClearSearchListener(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void onClick(View view) {
        this.host.searchInput.setText("");
        CityDialog.keyword = "";
    }
}
