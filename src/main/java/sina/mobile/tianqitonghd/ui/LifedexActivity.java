package sina.mobile.tianqitonghd.ui;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherUpdateListener;
import sina.mobile.tianqitonghd.resource.RawBitmapLoader;
import sina.mobile.tianqitonghd.ui.adapter.LifeIndexAdapter;

/**
 * Life-index tab, with one page per saved city.
 */
public class LifedexActivity extends ContentActivity implements WeatherUpdateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bg = RawBitmapLoader.decodeRawResource(R.drawable.trend_bg);
        backgroundImage.setImageBitmap(bg);
    }
    
    @Override
    protected void onDestroy() {
	    // The listener is added in initPages, so it is removed here before base teardown.
	    weatherManager.removeLifeIndexListener(this);
	    super.onDestroy();
	}

    @Override
    protected final void initPages() {
        // initPages runs again after a city list change, so the previous adapter's items are
        // released first.
        if (pagerAdapter != null) {
            pagerAdapter.clear();
        }
        pagerAdapter = new LifeIndexAdapter();
        // Called on every rebuild. This adds the listener again unless WeatherManager ignores
        // duplicates.
        weatherManager.addLifeIndexListener(this);
        HashSet<String> cityCodes = new HashSet<String>();
        if (!cityManager.isEmpty()) {
            ArrayList<CityInfo> cities = cityManager.getCities();
            WeatherData data;
            for (CityInfo city : cities) {
                data = weatherManager.getCity(city.getCode());
                // A city with no weather loaded yet still gets a page, holding a placeholder that
                // has only the code. The page count therefore always matches the city list, which
                // keeps pager indexes aligned with CityManager.
                if (data == null) {
                    data = new WeatherData();
                    data.setCityCode(city.getCode());
                }
                pagerAdapter.addItem(data);
                cityCodes.add(city.getCode());
            }
        }
        // Passes the codes of all current cities, so selections belonging to removed cities can be
        // dropped. With no cities the set is empty.
        LifeIndexAdapter.retainSelections(cityCodes);
    }

    @Override
    public final String getShareText() {
        // Used as the share text; it is the title of the visible page.
        return pagerAdapter.getPageTitle(contentPager.getCurrentItem());
    }

    @Override
    public final void onWeatherUpdated(WeatherData data) {
        pagerAdapter.onItemChanged(data);
    }

}
