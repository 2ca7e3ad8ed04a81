/*
 * Current conditions for one city, owned by a WeatherData. A weather index is worked out lazily
 * from the weather code, and that index then picks the animation name, the icon and the
 * description text.
 */
package sina.mobile.tianqitonghd.cache;

import android.content.res.TypedArray;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.resource.WeatherResources;

public final class CurrentWeather {

	final WeatherData owner;
	private int weatherCode;
	private int weatherIndex;
	private String temperature;
	private String humidity;
	private String pm;
	private String wind;

	/**
	 * -1 in either field means not yet set.
	 */
	public CurrentWeather(WeatherData weather) {
		owner = weather;
		weatherIndex = -1;
		weatherCode = -1;
	}

	public int getWeatherIndex() {
		// Computed once and cached, so a later setWeatherCode does not change an index already
		// cached.
		if ((weatherIndex == -1) && (weatherCode != -1))
			weatherIndex = WeatherResources.getYcode(weatherCode);
		return weatherIndex;
	}
	
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	
	public void setWeatherIndex(int weatherIndex) {
		this.weatherIndex = weatherIndex;
	}

	public int getWeatherCode() {
		return weatherCode;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public void setWeatherCode(int weatherCode) {
		this.weatherCode = weatherCode;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getWind() {
		return wind;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getPm() {
		return pm;
	}

	public String getAnimation() {
		return WeatherResources.getAnimation(getWeatherIndex());
	}

	public int getIconResource() {
		// Goes through getWeatherIndex, so an index still unset is worked out from the code. Night
		// icons sit 50 past the day ones.
		int index = owner.isDaytime()?getWeatherIndex() :getWeatherIndex() + 50;
		return WeatherResources.getTrendForecastYIcon(index);
	}
	
	public String getDescription() {
		// The index picks an entry of the weather_strs_ycode array, and recycle releases the
		// TypedArray after reading, as that class requires.
		int index = getWeatherIndex();
		TypedArray array = TqtHDApplication.appContext.getResources().obtainTypedArray(R.array.weather_strs_ycode);
		String description =array.getString(index);
		array.recycle();
		return description;
	}
}
