/*
 * Fetches one city's weather from the test server through WeatherManager and reads it back through
 * the app's content provider, the way another app would. The test first checks that the provider
 * is exported. It then compares the forecasts table, queried by tqt_code, and the current weather
 * table, queried by city and region name, column by column with the cached WeatherData. Last, it
 * saves both tables again while a provider cursor is open and checks that the cursor is still
 * readable.
 */
package sina.mobile.tianqitonghd.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sina.mobile.tianqitonghd.TestSupport.waitFor;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sina.mobile.tianqitonghd.TestSupport;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherManager;

@RunWith(RobolectricTestRunner.class)
public class TqtProviderTest {
  @Test
  public void savedWeatherIsServedToOtherAppsByCodeAndByCityNameAndRegion() throws Exception {
    TestSupport.reset();
    TestSupport.server();
    WeatherManager.getInstance().requestUpdate("CHXX0110");
    // requestUpdate returns before the data arrives, so the test polls until the city is present
    // and fully loaded. Reading any earlier could find null or partial data.
    waitFor(() -> WeatherManager.getInstance().getCity("CHXX0110") != null
        && WeatherManager.getInstance().getCity("CHXX0110").isFullyLoaded());
    WeatherData weather = WeatherManager.getInstance().getCity("CHXX0110");
    DayForecast first = weather.getForecasts()[0];
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    // Other apps reach the provider only when it is exported.
    assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
        .resolveContentProvider("sina.mobile.tianqitonghd.Citys", 0).exported);

    try (Cursor days = resolver.query(Uri.parse(
        "content://sina.mobile.tianqitonghd.Citys/forecasts?tqt_code=CHXX0110"), null, null, null, "date")) {
      assertEquals(5, days.getCount());
      days.moveToFirst();
      assertEquals("青岛", days.getString(days.getColumnIndex("city_name")));
      assertEquals(first.getWeatherCode(), days.getInt(days.getColumnIndex("day_code")));
      assertEquals(first.getNightCode(), days.getInt(days.getColumnIndex("night_code")));
      // DayForecast keeps temperatures as strings, while the provider serves them as integers, so
      // they are parsed before comparing.
      assertEquals(Integer.parseInt(first.getHighTemp()), days.getInt(days.getColumnIndex("day_temp")));
      assertEquals(Integer.parseInt(first.getLowTemp()), days.getInt(days.getColumnIndex("night_temp")));
      // The provider's day_wind only has to be a leading part of the forecast's wind text, not the
      // whole of it.
      assertTrue(first.getWind().startsWith(days.getString(days.getColumnIndex("day_wind"))));
    }
    try (Cursor now = resolver.query(Uri.parse("content://sina.mobile.tianqitonghd.Citys/city_weather_infos"
        + "?city_name=" + Uri.encode("青岛") + "&region_name=" + Uri.encode("山东")), null, null, null, null)) {
      assertEquals(1, now.getCount());
      now.moveToFirst();
      assertEquals("青岛", now.getString(now.getColumnIndex("city_name")));
      assertEquals(weather.getCurrent().getWind(), now.getString(now.getColumnIndex("wind")));
      assertEquals(Integer.parseInt(weather.getCurrent().getHumidity()), now.getInt(now.getColumnIndex("humidity")));
      // The sunrise column is filled from getDayStartTime.
      assertEquals(weather.getDayStartTime(), now.getString(now.getColumnIndex("sunrise")));
    }
    // A save while a cursor of the provider is open leaves that cursor readable.
    try (Cursor open = resolver.query(Uri.parse("content://sina.mobile.tianqitonghd.Citys/city_weather_infos"), null, null, null, null)) {
      // Both saves run while the cursor above is still open, and its count is read only
      // afterwards.
      TqtProvider.getInstance(RuntimeEnvironment.getApplication()).saveForecasts(weather);
      TqtProvider.getInstance(RuntimeEnvironment.getApplication()).saveWeather(weather);
      assertEquals(1, open.getCount());
    }
  }
}
