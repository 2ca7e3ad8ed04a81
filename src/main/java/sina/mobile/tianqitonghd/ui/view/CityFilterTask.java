package sina.mobile.tianqitonghd.ui.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.location.CityLookup;
import sina.mobile.tianqitonghd.ui.adapter.ProvinceCityAdapter;

final class CityFilterTask implements Runnable {
    final CityDialog host;

    CityFilterTask(CityDialog cityDialog) {
        this.host = cityDialog;
    }

    @Override
    public final void run() {
        // filterType 100 is DEFAULT_TYPE, which is passed to queryData as true.
        boolean z = false;
        ArrayList arrayList = new ArrayList();
        Iterator it = this.host.cities.iterator();
        while (it.hasNext()) {
            arrayList.add(((CityInfo) it.next()).getName());
        }
        // Names already saved are passed to the query along with the keyword.
        String[] strArr = (String[]) arrayList.toArray(new String[0]);
        ProvinceCityAdapter provinceCityAdapter = this.host.expandAdapter;
        Context context = this.host.context;
        String str = CityDialog.keyword;
        if (this.host.filterType == 100) {
            z = true;
        }
        provinceCityAdapter.setCityGroups(CityLookup.queryData(context, strArr, str, z));
        this.host.expandAdapter.notifyDataSetInvalidated();
    }
}
