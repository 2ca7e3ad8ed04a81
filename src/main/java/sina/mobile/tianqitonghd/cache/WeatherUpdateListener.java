/*
 * Receives a city's WeatherData after it has been updated.
 */
package sina.mobile.tianqitonghd.cache;

public interface WeatherUpdateListener {

	void onWeatherUpdated(WeatherData weather);
}
