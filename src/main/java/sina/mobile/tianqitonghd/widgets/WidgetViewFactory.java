/*
 * Builds the RemoteViews for the four home-screen widget layouts from the cached weather of one
 * city. Each public create method starts WidgetsService, sets a root click that sends a service
 * intent, and, when CityManager holds any city, picks WidgetsService.currentCity and the weather
 * WeatherManager has cached for its code, or blank fields when none is cached. The static
 * currentWeather is overwritten by each create method and read by getWeatherIconId, so that helper
 * is only valid after such an assignment. The resource arrays are read once at class load from
 * TqtHDApplication.appContext, which must already be set by then.
 */
package sina.mobile.tianqitonghd.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.CurrentWeather;
import sina.mobile.tianqitonghd.cache.AirQuality;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.log.state.CalendarUtils;
import sina.mobile.tianqitonghd.log.state.LunarDate;
import sina.mobile.tianqitonghd.location.DateUtils;
import sina.mobile.tianqitonghd.location.TimeClickIntents;
import sina.mobile.tianqitonghd.service.WidgetsService;

public final class WidgetViewFactory {
	/**
	 * Weather of the city last looked up by a create method; null before any lookup or when
	 * nothing is cached for that city.
	 */
	private static WeatherData currentWeather;
	/**
	 * Icons indexed by weather index; every lookup falls back to entry 48, and to -1 when that
	 * entry has no resource either.
	 */
	private static TypedArray weatherIcons = TqtHDApplication.appContext.getResources().obtainTypedArray(R.array.weathericons_appwidget);
	/**
	 * Digit pictures looked up by the digit value itself, used by getClockDigitIds.
	 */
	private static TypedArray clockPics = TqtHDApplication.appContext.getResources().obtainTypedArray(R.array.widgets_clock_pic);
	/**
	 * Day-name arrays indexed by Calendar.DAY_OF_WEEK minus one, so each needs seven entries
	 * beginning with Sunday; formatDate picks one by format.
	 */
	private static String[] daysOfWeekSimple = TqtHDApplication.appContext.getResources().getStringArray(R.array.days_of_week_simple);
	private static String[] daysOfWeek = TqtHDApplication.appContext.getResources().getStringArray(R.array.days_of_week);
	private static String[] briefDaysOfWeek = TqtHDApplication.appContext.getResources().getStringArray(R.array.brief_days_of_week);

	/**
	 * Reads currentWeather, so it must run after a create method has assigned a non-null value; an
	 * index with no icon falls back to entry 48.
	 */
	private static int getWeatherIconId()
	{
		return weatherIcons.getResourceId(currentWeather.getCurrent().getWeatherIndex(), weatherIcons.getResourceId(48, -1));
	}

	/**
	 * Builds the five-slot strip: slot 1 ends with the city name and current conditions, and every
	 * slot shows a forecast day's low/high temperatures.
	 */
	public static RemoteViews create4x1Views(Context context) {
		// Called on every build; repeated startService calls reach the one running service rather
		// than starting another.
		context.startService(new Intent(context, WidgetsService.class));
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);			
		// Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT; they stay
		// distinct because their actions differ, and a rebuild with the same action updates the
		// existing one.
		views.setOnClickPendingIntent(R.id.widget4x1_layout,
				PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_jumptotqt").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
		
		// With no saved city only the root click is set, and the layout keeps its own defaults.
		if (!CityManager.getInstance().isEmpty()) {
			// currentCity is shared with WidgetsService and chosen only when unset, so a city
			// already picked is kept.
			if (WidgetsService.currentCity == null) {
				WidgetsService.currentCity =	CityManager.getInstance().getCurrentCity();
			}
			
			currentWeather = WeatherManager.getInstance().getCity(WidgetsService.currentCity.getCode());
			
			if (currentWeather != null) {				
				// The loop reads forecasts[0] to forecasts[4], so it needs at least five entries.
				DayForecast[] forecasts = currentWeather.getForecasts();
				
				int middIconId = R.id.widget4x1_middicon1;
				int upTextId = R.id.widget4x1_uptext1;
				int downTextId = R.id.widget4x1_downtext1;	
				
				// the views of consecutive days have ids three apart
				for (int i = 0; i < 5; i++) {
					views.setTextViewText(upTextId, formatDate(forecasts[i], 0));
					views.setImageViewResource(middIconId, weatherIcons.getResourceId(forecasts[i].getTextResource(false), weatherIcons.getResourceId(48, -1)));
					views.setTextViewText(downTextId, forecasts[i].getLowTemp() + "/" + forecasts[i].getHighTemp() + "°");
					// A forecast dated the day after today gets a fixed label in place of its
					// weekday name.
					if (DateUtils.isNextDay(DateUtils.parseDay(forecasts[i].getDate()), new Date(System.currentTimeMillis()))) {
						views.setTextViewText(upTextId, "明天");
					}
					
					middIconId += 3;
					upTextId += 3;
					downTextId += 3;
				}
				
				// Slot 1's icon is replaced with the current conditions, and the code below replaces its
				// label with the city name.
				views.setImageViewResource(R.id.widget4x1_middicon1, weatherIcons.getResourceId(currentWeather.getCurrent().getWeatherIndex(), weatherIcons.getResourceId(48, -1)));
			} else {
				// No cached weather: all five slots get empty text and the fallback icon.
				int middIconId = R.id.widget4x1_middicon1;
				int upTextId = R.id.widget4x1_uptext1;
				int downTextId = R.id.widget4x1_downtext1;	
				
				for (int i = 0; i < 5; i++) {
					views.setTextViewText(upTextId, "");
					views.setImageViewResource(middIconId, weatherIcons.getResourceId(48, weatherIcons.getResourceId(48, -1)));
					views.setTextViewText(downTextId, "");
					middIconId += 3;
					upTextId += 3;
					downTextId += 3;
				}

				views.setImageViewResource(R.id.widget4x1_middicon1, weatherIcons.getResourceId(48, weatherIcons.getResourceId(48, -1)));
			}
			
			// Runs after either branch, so slot 1's top text always ends as the city name; tapping
			// slot 1 sends the change-city action.
			views.setTextViewText(R.id.widget4x1_uptext1, WidgetsService.currentCity.getName());
			views.setOnClickPendingIntent(R.id.widget4x1_item1, 
					PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_changecity").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		
		return views;
	}

	
	/**
	 * Format 0 names the forecast's weekday, 1 and 2 name today's weekday from two separate
	 * arrays, 3 gives today's month and day, and any other value returns an empty string; only
	 * format 0 reads forecast, so callers pass null for the rest.
	 */
	private static String formatDate(DayForecast forecast, int format) {
		String formatStr = "";
		Calendar calendar = null;
		switch (format) {
		case 0:
			// The instance keeps the current time of day and only its date fields are replaced;
			// DayForecast months are taken as 1-based, so month 3 becomes Calendar.MONTH 2.
			calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, forecast.getYear());
			calendar.set(Calendar.MONTH, forecast.getMonth() - 1);
			calendar.set(Calendar.DAY_OF_MONTH, forecast.getDay());
			// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives indexes 0 to 6.
			formatStr = daysOfWeekSimple[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			break;
			
		case 1: 
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			formatStr = daysOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			break;
			
		case 2:
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			formatStr = briefDaysOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			break;
			
		case 3:
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// MONTH is 0-based and shifted up by one, so a MONTH of 0 with day 5 gives "1月5日".
			formatStr = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
			break;
		}

		return formatStr;
	}
	
	/**
	 * Builds the single-row layout with the current icon, description, air quality, date, today's
	 * temperature range, city and a clock.
	 */
	public static RemoteViews create5x1Views(Context context) {
		context.startService(new Intent(context, WidgetsService.class));
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_5x1);			
		views.setOnClickPendingIntent(R.id.widget5x1_layout,
				PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_jumptotqt").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
		
		if (!CityManager.getInstance().isEmpty()) {
			if (WidgetsService.currentCity == null) {
				WidgetsService.currentCity =	CityManager.getInstance().getCurrentCity();
			}
			
			currentWeather = WeatherManager.getInstance().getCity(WidgetsService.currentCity.getCode());
			
			if (currentWeather != null) {
				DayForecast[] forecasts = currentWeather.getForecasts();
				AirQuality airQuality = currentWeather.getAirQuality();
				
				views.setImageViewResource(R.id.widget5x1_icon, weatherIcons.getResourceId(currentWeather.getCurrent().getWeatherIndex(), weatherIcons.getResourceId(48, -1)));
				views.setTextViewText(R.id.widget5x1_weath, currentWeather.getCurrent().getDescription());
				// The air quality text appears, as "[level] description", only when the object and
				// both its fields are present.
				if (airQuality == null || airQuality.level == null || airQuality.description == null) {
					views.setTextViewText(R.id.widget5x1_api, "");
				} else {
					views.setTextViewText(R.id.widget5x1_api, "[" + airQuality.level + "] " + airQuality.description);
				}
				// Format 3 followed by format 2 in brackets; this date text is also set when no
				// weather is cached.
				views.setTextViewText(R.id.widget5x1_date, formatDate(null, 3) + "[" + formatDate(null, 2) + "]");
				// Today's range comes from forecasts[0], written as "low/high°".
				views.setTextViewText(R.id.widget5x1_temp, forecasts[0].getLowTemp() + "/" + forecasts[0].getHighTemp() + "°");
			} else {
				views.setImageViewResource(R.id.widget5x1_icon, weatherIcons.getResourceId(48, weatherIcons.getResourceId(48, -1)));
				views.setTextViewText(R.id.widget5x1_weath, "");
				views.setTextViewText(R.id.widget5x1_api, "");
				views.setTextViewText(R.id.widget5x1_date, formatDate(null, 3) + "[" + formatDate(null, 2) + "]");
				views.setTextViewText(R.id.widget5x1_temp, "");
			}
			
			views.setTextViewText(R.id.widget5x1_city, WidgetsService.currentCity.getName());
			views.setOnClickPendingIntent(R.id.widget5x1_city, 
					PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_changecity").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		
		// Set even with no saved city; HH:mm is 24-hour time in the default time zone, and the
		// text changes only when the views are rebuilt.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		views.setTextViewText(R.id.widget5x1_time, formatter.format(new Date()));
		views.setOnClickPendingIntent(R.id.widget5x1_time, TimeClickIntents.createTimeClickIntent(context));
		
		return views;
	}
	
	/**
	 * Returns image ids in the order minute ones, minute tens, hour ones, hour tens. For 09:47 the
	 * minute "47" gives 7 and 4, and the hour "09" parses as 9, giving 9 and 0. A digit with no
	 * image falls back to entry 0.
	 */
	private static int[] getClockDigitIds()
	{
		// One Date serves both fields, so minute and hour come from the same instant.
		Date now = new Date();
		int digitIds[] = new int[4];
		
		SimpleDateFormat formatter = new SimpleDateFormat("mm");
		String minute = formatter.format(now);
		
		digitIds[0] = clockPics.getResourceId(Integer.valueOf(minute) % 10, clockPics.getResourceId(0, -1));
		digitIds[1] = clockPics.getResourceId(Integer.valueOf(minute) / 10, clockPics.getResourceId(0, -1));
		
		formatter = new SimpleDateFormat("HH");
		String hour = formatter.format(now);
		
		digitIds[2] = clockPics.getResourceId(Integer.valueOf(hour) % 10, clockPics.getResourceId(0, -1));
		digitIds[3] = clockPics.getResourceId(Integer.valueOf(hour) / 10, clockPics.getResourceId(0, -1));
		
		return digitIds;
	}
	
	/**
	 * Builds the large layout: current conditions, today's range, wind, lunar and solar dates,
	 * weekday, city, a refresh button and a four-digit clock.
	 */
	public static RemoteViews create5x2Views(Context context) {
		context.startService(new Intent(context, WidgetsService.class));
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_5x2);			
		views.setOnClickPendingIntent(R.id.widget5x2_layout,
				PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_jumptotqt").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
		
		if (!CityManager.getInstance().isEmpty()) {
			if (WidgetsService.currentCity == null) {
				WidgetsService.currentCity =	CityManager.getInstance().getCurrentCity();
			}
			
			currentWeather = WeatherManager.getInstance().getCity(WidgetsService.currentCity.getCode());
			
			if (currentWeather != null) {
				DayForecast[] forecasts = currentWeather.getForecasts();
				CurrentWeather current = currentWeather.getCurrent();
				
				views.setTextViewText(R.id.widget5x2_weath, current.getDescription());
				views.setTextViewText(R.id.widget5x2_condition_temp, current.getTemperature() + "°");
				views.setTextViewText(R.id.widget5x2_forecast_temp_high, forecasts[0].getHighTemp() + "°");
				views.setTextViewText(R.id.widget5x2_forecast_temp_low, forecasts[0].getLowTemp() + "°");
				views.setTextViewText(R.id.widget5x2_date_lunar, getLunarDateText(context));
				views.setTextViewText(R.id.widget5x2_wind, current.getWind());
				current.getWeatherIndex();
				// getWeatherIconId reads currentWeather, which was assigned above for this city.
				views.setImageViewResource(R.id.widget5x2_icon, getWeatherIconId());
				views.setTextViewText(R.id.widget5x2_week, formatDate(null, 1));
				views.setTextViewText(R.id.widget5x2_date_solar, formatDate(null, 3));
			} else {
				views.setTextViewText(R.id.widget5x2_weath, "");
				views.setTextViewText(R.id.widget5x2_condition_temp, "");
				views.setTextViewText(R.id.widget5x2_forecast_temp_high, "");
				views.setTextViewText(R.id.widget5x2_forecast_temp_low, "");
				views.setTextViewText(R.id.widget5x2_wind, "");
				views.setImageViewResource(R.id.widget5x2_icon, weatherIcons.getResourceId(48, weatherIcons.getResourceId(48, -1)));				
			}
			
			// Set after both branches, so the dates and weekday show even without cached weather.
			views.setTextViewText(R.id.widget5x2_date_lunar, getLunarDateText(context));
			views.setTextViewText(R.id.widget5x2_week, formatDate(null, 1));
			views.setTextViewText(R.id.widget5x2_date_solar, formatDate(null, 3));

			views.setTextViewText(R.id.widget5x2_city, WidgetsService.currentCity.getName());
			views.setOnClickPendingIntent(R.id.widget5x2_city, 
					PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_changecity").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
			// The refresh button sends its own action to the service.
			views.setOnClickPendingIntent(R.id.widget5x2_update, 
					PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_update_weather").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));

		}

		// Set whether or not a city is saved, so the clock always shows.
		int[] clockDigitIds = getClockDigitIds();
		// The view ids say "second" and "minute", but they receive the minute and hour digits in
		// order: clockDigitIds[0] and [1] come from the minutes, [2] and [3] from the hours.
		views.setImageViewResource(R.id.widget5x2_second_one, clockDigitIds[0]);
		views.setImageViewResource(R.id.widget5x2_second_ten, clockDigitIds[1]);
		views.setImageViewResource(R.id.widget5x2_minute_one, clockDigitIds[2]);
		views.setImageViewResource(R.id.widget5x2_minute_ten, clockDigitIds[3]);
		// One PendingIntent serves all three time views.
		PendingIntent clickIntent = TimeClickIntents.createTimeClickIntent(context);
		views.setOnClickPendingIntent(R.id.widget5x2_time1, clickIntent);
		views.setOnClickPendingIntent(R.id.widget5x2_time2, clickIntent);
		views.setOnClickPendingIntent(R.id.widget5x2_time3, clickIntent);

		return views;
	}

	/**
	 * Fills the 4x2 layout ids with the same content as create5x2Views, setting the date fields
	 * once after the weather branch.
	 */
	public static RemoteViews create4x2Views(Context context) {
		context.startService(new Intent(context, WidgetsService.class));
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);			
		views.setOnClickPendingIntent(R.id.widget4x2_layout,
				PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_jumptotqt").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
		
		if (!CityManager.getInstance().isEmpty()) {
			if (WidgetsService.currentCity == null) {
				WidgetsService.currentCity =	CityManager.getInstance().getCurrentCity();
			}
			
			currentWeather = WeatherManager.getInstance().getCity(WidgetsService.currentCity.getCode());
			
			if (currentWeather != null) {
				DayForecast[] forecasts = currentWeather.getForecasts();
				CurrentWeather current = currentWeather.getCurrent();
				
				views.setTextViewText(R.id.widget4x2_weath, current.getDescription());
				views.setTextViewText(R.id.widget4x2_condition_temp, current.getTemperature() + "°");
				views.setTextViewText(R.id.widget4x2_forecast_temp_high, forecasts[0].getHighTemp() + "°");
				views.setTextViewText(R.id.widget4x2_forecast_temp_low, forecasts[0].getLowTemp() + "°");
				views.setTextViewText(R.id.widget4x2_wind, current.getWind());
				current.getWeatherIndex();
				views.setImageViewResource(R.id.widget4x2_icon, getWeatherIconId());
			} else {
				views.setTextViewText(R.id.widget4x2_weath, "");
				views.setTextViewText(R.id.widget4x2_condition_temp, "");
				views.setTextViewText(R.id.widget4x2_forecast_temp_high, "");
				views.setTextViewText(R.id.widget4x2_forecast_temp_low, "");
				views.setTextViewText(R.id.widget4x2_wind, "");
				views.setImageViewResource(R.id.widget4x2_icon, weatherIcons.getResourceId(48, weatherIcons.getResourceId(48, -1)));				
			}
			
			views.setTextViewText(R.id.widget4x2_date_lunar, getLunarDateText(context));
			views.setTextViewText(R.id.widget4x2_week, formatDate(null, 1));
			views.setTextViewText(R.id.widget4x2_date_solar, formatDate(null, 3));

			views.setTextViewText(R.id.widget4x2_city, WidgetsService.currentCity.getName());
			views.setOnClickPendingIntent(R.id.widget4x2_city, 
					PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_changecity").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
			views.setOnClickPendingIntent(R.id.widget4x2_update, 
					PendingIntent.getService(context, 0, new Intent("sina.mobile.tianqitonghd.widgets_update_weather").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		
		int[] clockDigitIds = getClockDigitIds();
		// Same mapping as in create5x2Views: minute digits go to the "second" ids, hour digits to
		// the "minute" ids.
		views.setImageViewResource(R.id.widget4x2_second_one, clockDigitIds[0]);
		views.setImageViewResource(R.id.widget4x2_second_ten, clockDigitIds[1]);
		views.setImageViewResource(R.id.widget4x2_minute_one, clockDigitIds[2]);
		views.setImageViewResource(R.id.widget4x2_minute_ten, clockDigitIds[3]);
		PendingIntent clickIntent = TimeClickIntents.createTimeClickIntent(context);
		views.setOnClickPendingIntent(R.id.widget4x2_time1, clickIntent);
		views.setOnClickPendingIntent(R.id.widget4x2_time2, clickIntent);
		views.setOnClickPendingIntent(R.id.widget4x2_time3, clickIntent);
	
		return views;
	}
		
	/**
	 * Builds the lunar date text, such as "  [<year text>] <month><day>". The bracketed part names
	 * the year by stem and branch, or by its stem alone when the branch is not set.
	 */
	private static String getLunarDateText(Context context) {
		StringBuffer buffer = new StringBuffer();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Converts the current moment through CalendarUtils; only the year text depends on
		// hasYearStemAndBranch.
		LunarDate lunarDate = CalendarUtils.getLunarDate(context, cal);
		if (lunarDate.hasYearStemAndBranch()) {
			buffer.append("  [");
			buffer.append(CalendarUtils.getYearText(context.getResources(), lunarDate));
			buffer.append("] ");
		} else {
			buffer.append("  [");
			buffer.append(CalendarUtils.getYearStemText(context.getResources(), lunarDate));
			buffer.append("] ");
		}
		// Month and day text are joined with no separator between them.
		buffer.append(CalendarUtils.getMonthText(context.getResources(), lunarDate));
		buffer.append(CalendarUtils.getDayText(context.getResources(), lunarDate));
		
		return buffer.toString();
	}
}
