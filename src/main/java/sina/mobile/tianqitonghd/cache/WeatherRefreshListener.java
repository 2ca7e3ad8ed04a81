/*
 * Receives a city's WeatherData after a refresh completes.
 */
package sina.mobile.tianqitonghd.cache;

public interface WeatherRefreshListener {

	void onWeatherRefreshed(WeatherData weather);
}
