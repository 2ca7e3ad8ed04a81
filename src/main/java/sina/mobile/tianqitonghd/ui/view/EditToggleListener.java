/*
 * Flips the city dialog's shared edit flag through setEditing, which relabels the button and shows
 * or hides the delete icons.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

final class EditToggleListener implements View.OnClickListener {
    final CityDialog host;

    EditToggleListener(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void onClick(View view) {
        this.host.setEditing(!CityDialog.editing);
    }
}
