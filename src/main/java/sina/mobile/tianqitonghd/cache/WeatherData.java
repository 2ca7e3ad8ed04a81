/*
 * Caches every weather part for one city, keyed by cityCode. The constructor creates empty
 * current, life index and air quality holders and a five-slot forecast array, while alerts and
 * today stay null until set. Loaders fill each part and call its mark method, and resetLoaded
 * clears all the flags. isDaytime and isNight compare clock strings against the day and night
 * start times, which default to 06:00 and 18:00.
 */
package sina.mobile.tianqitonghd.cache;

import java.util.ArrayList;

import sina.mobile.tianqitonghd.location.DateUtils;

/**
 * All weather for one city. Each requested part has a loaded flag, and isFullyLoaded needs all
 * five; the forecasts come with the base data.
 */
public final class WeatherData {

	private String cityCode; // 地区代码
	private String cityName; // 地区名称
	private String date; // 日期
	private String time; // 时间
	private String dayStartTime; // 白天开始时间
	private String nightStartTime; // 夜间开始时间
	private String visible; // 地区是否可见

	private CurrentWeather current;
	private LifeIndex lifeIndex;
	private DayForecast[] forecasts;
	private AirQuality airQuality;
	private ArrayList alerts; // 预警信息，可能为空
	private DayForecast today;

	private boolean currentLoaded;
	private boolean alertsLoaded;
	private boolean airQualityLoaded;
	private boolean lifeIndexLoaded;
	private boolean todayLoaded;

	public WeatherData() {
		current = new CurrentWeather(this);
		lifeIndex = new LifeIndex(this);
		// The slots start null; callers fill them or replace the whole array through setForecasts.
		forecasts = new DayForecast[5];		
		airQuality = new AirQuality(this);
		// alerts stays null until setAlerts is called, so readers must check for null before
		// iterating.
		alerts = null;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public void setAlerts(ArrayList alerts) {
		this.alerts = alerts;
	}

	public void setToday(DayForecast today) {
		this.today = today;
	}

	public void setLifeIndex(LifeIndex lifeIndex) {
		this.lifeIndex = lifeIndex;
	}

	public void setAirQuality(AirQuality airQuality) {
		this.airQuality = airQuality;
	}

	public void setForecasts(DayForecast[] forecasts) {
		this.forecasts = forecasts;
	}

	public boolean isVisible() {
		// Only the exact text "yes" counts as visible; null or any other value means hidden.
		return "yes".equals(visible);
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDayStartTime() {
		return dayStartTime;
	}

	public void setDayStartTime(String dayStartTime) {
		this.dayStartTime = dayStartTime;
	}

	public String getNightStartTime() {
		return nightStartTime;
	}

	public void setNightStartTime(String nightStartTime) {
		this.nightStartTime = nightStartTime;
	}

	public boolean isDaytime() {
		// Compares strings lexicographically, so formatHourDifference must give the same
		// zero-padded form as the defaults. Then "07:30" is daytime, while "18:00" itself is
		// already outside the range.
		String hourDiff = DateUtils.formatHourDifference(date, time);
		String begin = dayStartTime == null ? "06:00" : dayStartTime;
		String end = nightStartTime == null ? "18:00" : nightStartTime;
		return hourDiff.compareTo(begin) >= 0 && hourDiff.compareTo(end) < 0;
	}

	public boolean isNight() {
		// Unlike isDaytime, this reads the current clock from DateUtils.now rather than the stored
		// date and time, so the two need not be exact opposites.
		String hourDiff = DateUtils.formatMinute(DateUtils.now());
		String begin = dayStartTime == null ? "06:00" : dayStartTime;
		String end = nightStartTime == null ? "18:00" : nightStartTime;
		return hourDiff.compareTo(begin) < 0 || hourDiff.compareTo(end) >= 0;
	}

	public CurrentWeather getCurrent() {
		return current;
	}

	public LifeIndex getLifeIndex() {
		return lifeIndex;
	}

	public DayForecast[] getForecasts() {
		return forecasts;
	}

	public AirQuality getAirQuality() {
		return airQuality;
	}

	public ArrayList getAlerts() {
		return alerts;
	}

	public DayForecast getToday() {
		return today;
	}

	/**
	 * Each mark sets one of the flags that isFullyLoaded reads.
	 */
	public void markCurrentLoaded() {
		currentLoaded = true;
	}

	public void markAlertsLoaded() {
		alertsLoaded = true;
	}

	public void markAirQualityLoaded() {
		airQualityLoaded = true;
	}

	public void markLifeIndexLoaded() {
		lifeIndexLoaded = true;
	}

	public void markTodayLoaded() {
		todayLoaded = true;
	}

	public boolean isFullyLoaded() {
		return currentLoaded && lifeIndexLoaded && airQualityLoaded && alertsLoaded
				&& todayLoaded;
	}

	/**
	 * Clears all five flags but keeps the stored data, so isFullyLoaded stays false until every
	 * part is marked again.
	 */
	public void resetLoaded() {
		currentLoaded = false;
		lifeIndexLoaded = false;
		airQualityLoaded = false;
		alertsLoaded = false;
		todayLoaded = false;
	}
}
