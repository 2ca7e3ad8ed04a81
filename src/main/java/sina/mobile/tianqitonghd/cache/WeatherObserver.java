/*
 * Kept in WeatherManager's warningListeners; receives the changed WeatherData.
 */
package sina.mobile.tianqitonghd.cache;

public interface WeatherObserver {

	void onWeatherChanged(WeatherData weather);
}
