/*
 * Returns the city dialog from the selector to its main city list on click.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final CityDialog host;

    BackClickListener(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void onClick(View view) {
        this.host.showMainView();
    }
}
