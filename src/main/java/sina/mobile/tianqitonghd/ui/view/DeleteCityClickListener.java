package sina.mobile.tianqitonghd.ui.view;

import java.util.Iterator;

import android.view.View;

import sina.mobile.tianqitonghd.cache.CityInfo;

final class DeleteCityClickListener implements View.OnClickListener {
    final CityDialog host;

    DeleteCityClickListener(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void onClick(View view) {
        // The last remaining city cannot be deleted.
        if (this.host.dragView.getItemCount() != 1) {
            View row = (View) view.getParent();
            // The row's untagged tag holds the city code, which was set in showMainView.
            String cityCode = (String) row.getTag();
            int index = 0;
            while (index < this.host.cities.size() && !((CityInfo) this.host.cities.get(index)).getCode().equals(cityCode)) {
                index++;
            }
            // An unknown code falls back to the first position
            if (index >= this.host.cities.size()) {
                index = 0;
            }
            // Removes the code from the edit snapshot so later moves keep their indices.
            this.host.pendingCodes.remove(cityCode);
            Iterator it = this.host.cities.iterator();
            while (true) {
                if (it.hasNext()) {
                    CityInfo cityInfo = (CityInfo) it.next();
                    // Codes are compared by reference to the tag string, which is the object
                    // returned by getCode in showMainView.
                    if (cityInfo.getCode() == cityCode) {
                        this.host.cities.remove(index);
                        this.host.cityStore.removeCity(cityInfo);
                        break;
                    }
                } else {
                    break;
                }
            }
            // The view at the matching index is removed, and the add footer is shown again now
            // that there is room.
            this.host.dragView.removeItem(index);
            this.host.hideSingleDelete();
            this.host.dragView.getFooterView().setVisibility(View.VISIBLE);
        }
    }
}
