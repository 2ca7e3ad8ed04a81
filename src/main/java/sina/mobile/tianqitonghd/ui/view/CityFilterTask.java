/*
 * Refills the city dialog's search groups. It collects the codes of the dialog's current cities
 * and queries CityLookup with them, the shared keyword and a flag taken from filterType. The
 * result goes into the expandable adapter. The dialog runs it directly on each text change, so it
 * works on the calling thread.
 */
package sina.mobile.tianqitonghd.ui.view;

import java.util.ArrayList;
import java.util.Iterator;

import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.location.CityLookup;

final class CityFilterTask implements Runnable {
    final CityDialog host;

    CityFilterTask(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void run() {
        // DEFAULT_TYPE is passed to queryData as true.
        boolean allCities = false;
        ArrayList codes = new ArrayList();
        Iterator it = this.host.cities.iterator();
        while (it.hasNext()) {
            codes.add(((CityInfo) it.next()).getCode());
        }
        // Codes already saved are passed to the query along with the keyword.
        String[] savedCodes = (String[]) codes.toArray(new String[0]);
        if (this.host.filterType == this.host.DEFAULT_TYPE) {
            allCities = true;
        }
        this.host.expandAdapter.setCityGroups(CityLookup.queryData(this.host.context, savedCodes, CityDialog.keyword, allCities));
        this.host.expandAdapter.notifyDataSetInvalidated();
    }
}
