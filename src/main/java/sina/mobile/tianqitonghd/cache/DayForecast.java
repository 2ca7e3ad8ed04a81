/*
 * One day's forecast: date, day and night weather codes, temperatures, short text and wind.
 * setDate also splits the date into year, month and day numbers. The icon, text, animation and
 * background lookups each choose a day or night code and pass it to WeatherResources.
 */
package sina.mobile.tianqitonghd.cache;

import sina.mobile.tianqitonghd.location.DateUtils;
import sina.mobile.tianqitonghd.resource.WeatherResources;

public final class DayForecast {

	private String date; // 格式：2011-08-11
	
	/**
	 * Used until setDate parses a date; a part that fails to parse keeps its earlier value.
	 */
	int year = 2013;
	int month = 5;
	int day = 7;
	
	private int weatherCode;
	private int nightCode;
	private String dayText; // 白天简短天气描述
	private String highTemp; // 最高温度
	private String lowTemp; // 最低温度
	private String wind; // 风力描述

	/**
	 * Night icons use nightCode shifted by 32; day icons use weatherCode unchanged.
	 */
	public int getIconResource(boolean night, boolean isHistory) {
		int code;
		if (night) {
			code = nightCode + 32; // 夜间代号
		} else {
			code = weatherCode;
		}
		// History entries use the yesterday icon set, and all others use the forecast set.
		if (isHistory) {
			return WeatherResources.getTrendYesterdayIcon(code);
		} else {
			return WeatherResources.getTrendForecastIcon(code);
		}
	}

	/**
	 * Passes the converted text index, not the raw code, to the animation lookup.
	 */
	public String getAnimation(boolean night) {
		return WeatherResources.getAnimation(getTextResource(night));
	}

	public void setWeatherCode(int weatherCode) {
		this.weatherCode = weatherCode;
	}

	public void setDate(String date) {
		// 格式：2010-08-17
		this.date = date;
		// Expects year-month-day text, so "2011-08-11" gives 2011, 8 and 11. Fewer than three
		// parts throws ArrayIndexOutOfBoundsException, which is not caught, and a null date throws
		// NullPointerException.
		String[] parts = date.split("-");
		try {
			year = Integer.parseInt(parts[0]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			month = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			day = Integer.parseInt(parts[2]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zero from compareToToday means the stored date is today.
	 */
	public boolean isToday() {
		return DateUtils.compareToToday(DateUtils.parseDay(date)) == 0;
	}

	/**
	 * Only night codes 0 and 1 get the +32 night offset; every other case falls back to
	 * weatherCode.
	 */
	public int getTextResource(boolean night) {
		return WeatherResources.getYcode((night && (nightCode == 0 || nightCode == 1)) ? nightCode + 32 : weatherCode);
	}

	public String getDate() {
		return date;
	}

	public void setNightCode(int nightCode) {
		this.nightCode = nightCode;
	}

	public void setDayText(String dayText) {
		this.dayText = dayText;
	}

	public int getWeatherCode() {
		return weatherCode;
	}

	public int getBackgroundResource(boolean night) {
		// Uses the same code choice as getTextResource, so night code 1 becomes 33 and any other
		// night code falls back to weatherCode.
		return WeatherResources.getForecastIcon((night && (nightCode == 0 || nightCode == 1)) ? nightCode + 32 : weatherCode);
	}

	public void setHighTemp(String highTemp) {
		this.highTemp = highTemp;
	}

	public int getNightCode() {
		return nightCode;
	}

	public void setLowTemp(String lowTemp) {
		this.lowTemp = lowTemp;
	}

	public String getDayText() {
		return dayText;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getHighTemp() {
		return highTemp;
	}

	public String getLowTemp() {
		return lowTemp;
	}

	public String getWind() {
		return wind;
	}
	
	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
