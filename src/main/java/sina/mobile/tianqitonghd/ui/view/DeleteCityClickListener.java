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
            View view2 = (View) view.getParent();
            // The row's untagged tag holds the city name, which was set in showMainView.
            String str = (String) view2.getTag();
            int i = 0;
            while (i < this.host.cities.size() && !((CityInfo) this.host.cities.get(i)).getName().equals(str)) {
                i++;
            }
            // An unknown name falls back to the first position
            if (i >= this.host.cities.size()) {
                i = 0;
            }
            // Removes the name from the edit snapshot so later moves keep their indices.
            this.host.pendingNames.remove(str);
            Iterator it = this.host.cities.iterator();
            while (true) {
                if (it.hasNext()) {
                    CityInfo cityInfo = (CityInfo) it.next();
                    // Names are compared by reference to the tag string, which is the object
                    // returned by getName in showMainView.
                    if (cityInfo.getName() == str) {
                        this.host.cities.remove(i);
                        this.host.cityStore.removeCity(cityInfo);
                        break;
                    }
                } else {
                    break;
                }
            }
            // The view at the matching index is removed, and the add footer is shown again now
            // that there is room.
            this.host.dragView.removeItem(i);
            this.host.hideSingleDelete();
            this.host.dragView.getFooterView().setVisibility(0);
        }
    }
}
