/*
 * Receives the WeatherData of the city that was switched to.
 */
package sina.mobile.tianqitonghd.cache;

public interface WeatherSwitchListener {

	void onWeatherSwitched(WeatherData weather);
}
