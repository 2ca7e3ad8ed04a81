/*
 * Adds the city clicked in a province's list. It reads that position's code and display name from
 * the dialog's province adapter and passes them to addCityByCode, which fetches the city online or
 * stores it at once offline, then hides the keyboard.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import sina.mobile.tianqitonghd.location.UiUtils;

final class ProvinceItemClickListener implements AdapterView.OnItemClickListener {
    final CityDialog host;

    ProvinceItemClickListener(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String cityCode = this.host.provinceAdapter.getCityCode(position);
        String cityDisplayName = this.host.provinceAdapter.getCityDisplayName(position);
        // The display name is passed as the city name.
        this.host.addCityByCode(cityCode, cityDisplayName);
        UiUtils.hideKeyboard((Activity) this.host.context, this.host.searchInput);
    }
}
