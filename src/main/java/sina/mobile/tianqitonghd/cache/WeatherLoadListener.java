/*
 * Receives a city's WeatherData once it has been loaded.
 */
package sina.mobile.tianqitonghd.cache;

public interface WeatherLoadListener {

	void onWeatherLoaded(WeatherData weather);
}
