/*
 * Shows one trend page per saved city in the pager inherited from ContentActivity. initPages
 * builds a new TrendAdapter from the city list and each city's cached weather, then registers this
 * activity with the weather manager. Each loaded city is then pushed into the adapter through
 * onWeatherLoaded. The current page title doubles as share text, and onDestroy unregisters the
 * listener before the base class tears down.
 */
package sina.mobile.tianqitonghd.ui;

import android.os.Bundle;

import java.util.ArrayList;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherLoadListener;
import sina.mobile.tianqitonghd.resource.RawBitmapLoader;
import sina.mobile.tianqitonghd.ui.adapter.TrendAdapter;

public class TrendActivity extends ContentActivity implements WeatherLoadListener {
    @Override
    @SuppressWarnings("unchecked")
    protected final void initPages() {
        // The previous adapter is cleared before it is replaced, so its items are dropped.
        if(pagerAdapter != null) {
            pagerAdapter.clear();
        }
        pagerAdapter = new TrendAdapter();
        if(!cityManager.isEmpty()) {
            ArrayList<CityInfo> list = cityManager.getCities();
            WeatherData data;
            for(CityInfo city : list) {
                data = weatherManager.getCity(city.getCode());
                // A city with no loaded weather still gets a page with only its code;
                // onWeatherLoaded fills it in later.
                if(data == null) {
                    data = new WeatherData();
                    data.setCityCode(city.getCode());
                }
                pagerAdapter.addItem(data);
            }
        }
        weatherManager.addHistoryListener(this);
    }

    @Override
    public final void onWeatherLoaded(WeatherData city) {
        pagerAdapter.onItemChanged(city);
    }
    
    @Override
    public final String getShareText() {
        // The page title of the current item serves as the share text.
        return pagerAdapter.getPageTitle(contentPager.getCurrentItem());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundImage.setImageBitmap(RawBitmapLoader.decodeRawResource(R.drawable.trend_bg));
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before super.onDestroy, so the weather manager stops calling into
        // this activity.
        weatherManager.removeHistoryListener(this);
        super.onDestroy();
    }
}
