/*
 * Handles the add button on the city dialog's main view. With fewer than nine cities, or no list
 * yet, it opens the selector on the hot-city page; otherwise a toast reports the limit.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.view.View;
import android.widget.Toast;

import sina.mobile.tianqitonghd.R;

final class AddCityClickListener implements View.OnClickListener {
    final CityDialog host;

    AddCityClickListener(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.host.cities == null || this.host.cities.size() < 9) {
            this.host.showSelector(2);
        } else {
            Toast.makeText(this.host.context, this.host.context.getString(R.string.city_dialog_add_max), Toast.LENGTH_SHORT).show();
        }
    }
}
