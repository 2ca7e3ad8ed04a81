/*
 * Shows one weather card per city in a pager. Each page is inflated once, its views are cached in
 * a ViewHolder tag, and it is bound from the WeatherData at the same position. Binding has two
 * modes, chosen by the activity's shared selected index: -1 shows current conditions, and any
 * other value shows that forecast day, but only on the current city's page. Taps on the background
 * or a forecast item change the index and rebind the current page. onItemChanged swaps in fresh
 * data, and getPageTitle builds a text summary of up to three forecast days.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.AirQuality;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.CurrentWeather;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.WarningInfo;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.resource.DrawableCache;
import sina.mobile.tianqitonghd.resource.WeatherResources;
import sina.mobile.tianqitonghd.location.DateUtils;
import sina.mobile.tianqitonghd.log.state.CalendarUtils;
import sina.mobile.tianqitonghd.log.state.LunarDate;
import sina.mobile.tianqitonghd.ui.WeatherActivity;
import sina.mobile.tianqitonghd.ui.view.ForecastBar;
import sina.mobile.tianqitonghd.ui.view.ForecastItem;

/**
 * 天气Adapter
 * 
 */
public final class WeatherAdapter extends BasePagerAdapter implements View.OnClickListener
{
	/**
	 * Cast from the constructor's Context, so the adapter must be created with a WeatherActivity.
	 * It holds the selected forecast index read on every bind and receives taps on the warning and
	 * PM2.5 panels.
	 */
	private WeatherActivity	mWeatherActivity;

	public WeatherAdapter(Context act)
	{
		mWeatherActivity = (WeatherActivity) act;
	}

	/**
	 * Builds the publish label from a minute-precision date string. Today shows only the time, a
	 * date for which isNextDay(now, d) holds gets the "昨天 " prefix, and any other date gets a
	 * zero-padded MM/dd prefix. A time of 14:05 gives "14:05发布" on a 24-hour device and the pm
	 * string plus " 02:05发布" otherwise.
	 */
	private static String formatTime(String date, Context context)
	{
		StringBuilder s = new StringBuilder();
		Date d = DateUtils.parseMinute(date);
		if (false == DateUtils.isToday(d))
		{
			Date now = DateUtils.now();
			if(DateUtils.isNextDay(now, d)){
				s.append("昨天 ");
			}else{
				if (d.getMonth() + 1 < 10)
				{
					s.append("0");
				}
				s.append(d.getMonth() + 1).append("/");
				if (d.getDate() < 10)
				{
					s.append("0");
				}
				s.append(d.getDate()).append(" ");
			}
		}

		if (!DateFormat.is24HourFormat(context))
		{
			if (d.getHours() >= 12)
			{
				s.append(context.getString(R.string.pm));
			}
			else
			{
				s.append(context.getString(R.string.am));
			}
			s.append(" ");
		}
		
		
		if (DateFormat.is24HourFormat(context))
		{
			if (d.getHours() < 10)
			{
				s.append("0");
			}
			s.append(d.getHours());
		}
		else
		{
			int hour = d.getHours();
			// Only hours above 12 are reduced, so 12 stays 12 and 13 becomes 01.
			if (hour > 12)
			{
				hour -= 12;
			}
			if (hour < 10)
			{
				s.append("0");
			}
			s.append(hour);
		}

		s.append(":");

		if (d.getMinutes() < 10)
		{
			s.append("0");
		}
		s.append(d.getMinutes()).append("发布");
		return s.toString();
		
	}

	/**
	 * Formats a forecast day, or today when day is null, as MM/dd plus the short weekday, followed
	 * by the lunar year, month and day when a lunar date is found. The calendar starts from the
	 * current time and only year, month and day are replaced. Month 3 and day 7 give "03/07".
	 */
	private String formatDayDate(DayForecast day)
	{
		Calendar cal = Calendar.getInstance();
		if (day == null)
		{
			cal.setTimeInMillis(System.currentTimeMillis());
		}
		else
		{
			cal.set(Calendar.YEAR, day.getYear());
			// DayForecast months are 1-based, while Calendar.MONTH is 0-based.
			cal.set(Calendar.MONTH, day.getMonth() - 1);
			cal.set(Calendar.DAY_OF_MONTH, day.getDay());
		}

		StringBuffer sb = new StringBuffer();
		int month = cal.get(Calendar.MONTH) + 1;
		if (month < 10)
		{
			sb.append("0" + month);
		}
		else
		{
			sb.append(month);
		}
		sb.append("/");

		int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
		if (day_of_month < 10)
		{
			sb.append("0" + day_of_month);
		}
		else
		{
			sb.append(day_of_month);
		}

		// 日期类型标签
		LunarDate lunarDate = CalendarUtils.getLunarDate(context, cal);
		String[] weekDays = context.getResources().getStringArray(R.array.days_of_week_simple);
		sb.append(" ");
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so the weekday array is indexed from Sunday at
		// 0.
		sb.append(weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		// Without a lunar date, no bracketed year, month or day is added.
		if (lunarDate != null)
		{
			if (lunarDate.hasYearStemAndBranch())
			{
				// A year with stem and branch gets the full label, and others get the stem alone.
				// Both are bracketed the same way.
				sb.append("  [");
				sb.append(CalendarUtils.getYearText(context.getResources(), lunarDate));
				sb.append("] ");
			}
			else
			{
				sb.append("  [");
				sb.append(CalendarUtils.getYearStemText(context.getResources(), lunarDate));
				sb.append("] ");
			}
			sb.append(CalendarUtils.getMonthText(context.getResources(), lunarDate)).append(CalendarUtils.getDayText(context.getResources(), lunarDate));
		}
		return sb.toString();
	}

	/**
	 * @param isDetail true 时显示实况，false 时显示选中的预报日
	 */
	private void bindCard(View view, WeatherData weatherData, boolean isDetail)
	{
		// The holder is attached as the tag in createPageView. Without it, or when the data is not
		// visible, nothing is bound and the page keeps its old content. Each mode clears the
		// fields that only the other mode fills (tempText and humidityText against tempRangeText),
		// so switching modes on one page leaves no stale text.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (null != holder)
		{
			DrawableCache cache = DrawableCache.getInstance();
			if (weatherData.isVisible())
			{
				if (!isDetail)
				{
					// The selected index is used directly as an array index into the forecasts,
					// and a null entry there leaves the page unchanged.
					int selectedIndex = mWeatherActivity.getSelectedIndex();
					DayForecast day = weatherData.getForecasts()[selectedIndex];
					if (day != null)
					{
						// 根据天气状况设置文字颜色，阴影取反色
						int color_id = WeatherResources.getWeatherTextColor(day.getTextResource(!weatherData.isDaytime()));
						int color = TqtHDApplication.appContext.getResources().getColor(color_id);
						int inv_color = color;
						if (color == Color.WHITE)
						{
							inv_color = Color.BLACK;
						}
						else
						{
							inv_color = Color.WHITE;
						}

						// 温度
						holder.tempRangeText.setText(day.getLowTemp() + "°~" + day.getHighTemp() + "°");
						holder.tempRangeText.setTextColor(color);
						holder.tempRangeText.setShadowLayer(1.5f, 0.0f, 1.5f, inv_color);

						// 天气
						holder.weatherText.setText(day.getDayText());
						holder.weatherText.setTextColor(color);
						holder.weatherText.setShadowLayer(0.5f, 0.0f, 0.5f, inv_color);

						holder.windText.setText(day.getWind());
						holder.windText.setTextColor(color);
						holder.windText.setShadowLayer(0.5f, 0.0f, 0.5f, inv_color);

						holder.todayDateText.setText(formatDayDate(day));
						holder.todayDateText.setTextColor(color);
						holder.todayDateText.setShadowLayer(0.5f, 0.0f, 0.5f, inv_color);

						holder.pubTimeText.setText("[" + formatTime(weatherData.getDate(), context) + "]");
						holder.pubTimeText.setTextColor(color);
						holder.pubTimeText.setShadowLayer(0.5f, 0.0f, 0.5f, inv_color);

						holder.tempText.setText("");					// 当前气温
						holder.humidityText.setText("");				// 相对湿度
						holder.forecastBar.bind(weatherData.getForecasts(), selectedIndex);
					}
				}
				else
				{
					ArrayList<WarningInfo> warns = weatherData.getAlerts();
					// Only the first alert is shown: its icon becomes the panel background and its
					// type becomes the panel text.
					if (warns != null && !weatherData.getAlerts().isEmpty())
					{
						holder.warnLayout.setVisibility(View.VISIBLE);
						holder.warnLayout.setBackgroundDrawable(cache.getDrawable(warns.get(0).getIconResource()));
						holder.warnText.setText(warns.get(0).getType() + "\n预警");
					}
					else
					{
						holder.warnLayout.setVisibility(View.GONE);
					}
					AirQuality airQuality = weatherData.getAirQuality();
					if (TextUtils.isEmpty(airQuality.level))
					{
						holder.pmLayout.setVisibility(View.GONE);
					}
					else
					{
						holder.pmLayout.setVisibility(View.VISIBLE);
						int resId;
						// The level string is parsed as an integer, so a non-numeric level throws
						// NumberFormatException. Levels 0–2 map to good, 3–4 to mild, 5–6 to
						// serious, and any other number to good.
						switch (Integer.valueOf(weatherData.getAirQuality().level))
						{
							case 0:
							case 1:
							case 2:
								resId = R.drawable.minicard_pollute_good;
								break;
							case 3:
							case 4:
								resId = R.drawable.minicard_pollute_mild;
								break;
							case 5:
							case 6:
								resId = R.drawable.minicard_pollute_serious;
								break;
							default:
								resId = R.drawable.minicard_pollute_good;
						}
						holder.pmLayout.setBackgroundDrawable(cache.getDrawable(resId));
						holder.pmText.setText(airQuality.value + "\n" + airQuality.description);
					}

					CurrentWeather current = weatherData.getCurrent();
					// 根据天气状况设置文字颜色，阴影取反色
					int color_id = WeatherResources.getWeatherTextColor(current.getWeatherIndex());
					int color = TqtHDApplication.appContext.getResources().getColor(color_id);
					int inv_color = color;
					if (color == Color.WHITE)
					{
						inv_color = Color.BLACK;
					}
					else
					{
						inv_color = Color.WHITE;
					}
					// 温度
					Log.e("temperature", current.getTemperature());
					holder.tempText.setText(current.getTemperature() + "°");
					holder.tempText.setTextColor(color);
					holder.tempText.setShadowLayer(1.5f, 0.0f, 1.5f, inv_color);

					holder.tempRangeText.setText("");
					// 天气
					holder.weatherText.setText(current.getDescription());
					holder.weatherText.setTextColor(color);
					holder.weatherText.setShadowLayer(0.5f, 0.0f, 0.5f, inv_color);

					// 相对湿度
					holder.humidityText.setText("湿度" + current.getHumidity() + "%");
					holder.humidityText.setTextColor(color);
					holder.humidityText.setShadowLayer(0.5f, 0.0f, 0.5f, inv_color);

					holder.windText.setText(current.getWind());
					holder.windText.setTextColor(color);
					holder.windText.setShadowLayer(0.5f, 0.0f, 0.5f, inv_color);

					holder.todayDateText.setText(formatDayDate(null));
					holder.todayDateText.setTextColor(color);
					holder.todayDateText.setShadowLayer(0.5f, 0.0f, 0.5f, inv_color);

					holder.pubTimeText.setText("[" + formatTime(weatherData.getDate(), context) + "]");
					holder.pubTimeText.setTextColor(color);
					holder.pubTimeText.setShadowLayer(0.5f, 0.0f, 0.5f, inv_color);

					// -1 is the same value the activity uses to mean that no forecast day is
					// selected.
					holder.forecastBar.bind(weatherData.getForecasts(), -1);
				}
			}
		}
	}

	/**
	 * 生成三日预报文字
	 */
	@Override
	public final String getPageTitle(int position)
	{
		// Builds 【三日预报】, the city name, the publish time, then one clause per day. For a position
		// outside the items, or for data that is not visible, only the prefix and city name are
		// returned.
		final StringBuilder builder = new StringBuilder();
		builder.append("【三日预报】");
		builder.append(CityManager.getInstance().getCurrentCity().getName()).append(" ");
		if (position >= 0 && position < items.size())
		{
			WeatherData weatherData = (WeatherData) items.get(position);
			if (weatherData.isVisible())
			{
				final Date updateTime = DateUtils.parseMinute(weatherData.getDate());
				builder.append(updateTime.getMonth() + 1).append("/").append(updateTime.getDate()).append(" ").append(DateUtils.formatMinute(updateTime)).append("发布；");

				DayForecast[] forecasts = weatherData.getForecasts();

				final int count = forecasts.length;
				// firstIdx stays at count when no forecast date is today or later.
				int firstIdx = count;
				for (int i = 0; i < count; i++)
				{
					Date date = DateUtils.parseDay(forecasts[i].getDate());
					if (DateUtils.compareToToday(date) >= 0)
					{
						// 当天或当天以后
						firstIdx = i;
						break;
					}
				}
				// 前5天都已过去时从第3天开始
				if (firstIdx >= 5)
				{
					firstIdx = 2;
				}
				// 最多播报三天，且不超过第5天
				int maxIdx = firstIdx + 3 > 5 ? 5 : (firstIdx + 3);

				// With firstIdx 1, maxIdx is 4 and days 1 to 3 are read; with firstIdx 3 it is
				// capped at 5, giving days 3 and 4.
				String[] weeks = context.getResources().getStringArray(R.array.days_of_week_simple);
				for (int i = firstIdx; i < maxIdx; i++)
				{
					DayForecast d = forecasts[i];
					// 播放日期
					Date fcTime = DateUtils.parseDay(d.getDate());
					// Date.getDay returns 0 for Sunday, which matches the weekday array used in
					// formatDayDate.
					if (DateUtils.isToday(fcTime))
					{
						builder.append("今天，");
					}
					else
					{
						// 周x
						builder.append(weeks[fcTime.getDay()]).append("，");
					}

					// 天气现象
					builder.append(d.getDayText()).append("，");

					// 气温范围
					builder.append(d.getLowTemp() + "°~" + d.getHighTemp() + "°").append("，");

					// 风力风向，最后一项以句号结尾
					if (i == 4 || (i - firstIdx) == 2)
					{
						// A clause ends with "。" when it is the third day of the run or index 4,
						// the highest index allowed, so the final clause gets a full stop and
						// earlier clauses end with "；".
						builder.append(d.getWind()).append("。");
					}
					else
					{
						builder.append(d.getWind()).append("；");
					}
				}
			}
		}
		return builder.toString();
	}

	@Override
	public final void clear()
	{
		// Each page's tag is removed and its panel backgrounds and click listeners are dropped
		// before super.clear(), so discarded pages no longer hold the activity as a listener or
		// act as callbacks for cached drawables.
		for (View view : (ArrayList<View>) views)
		{
			ViewHolder holder = (ViewHolder) view.getTag();
			view.setTag(null);
			// 取消 Drawable callback
			holder.warnLayout.setBackgroundDrawable(null);
			holder.pmLayout.setBackgroundDrawable(null);

			holder.warnLayout.setOnClickListener(null);
			holder.pmLayout.setOnClickListener(null);
		}
		super.clear();
	}

	@Override
	final View createPageView()
	{
		// Inflates one page, caches its views in a new ViewHolder and attaches it as the page tag,
		// which bindCard and clear read back.
		ViewHolder holder = new ViewHolder(this);
		View pageView = LayoutInflater.from(context).inflate(R.layout.activity_weather, null);
		// 背景
		View bgView = pageView.findViewById(R.id.weather_bg);
		// Background taps go to onClick, which returns the current page to current conditions.
		bgView.setOnClickListener(this);

		holder.warnLayout = pageView.findViewById(R.id.weather_warn_ll);
		holder.warnText = (TextView) pageView.findViewById(R.id.weather_warn_txt);

		holder.pmLayout = pageView.findViewById(R.id.weather_pm_ll);
		holder.pmText = (TextView) pageView.findViewById(R.id.weather_pm_txt);

		holder.tempText = (TextView) pageView.findViewById(R.id.weather_temp_txt);
		holder.tempRangeText = (TextView) pageView.findViewById(R.id.weather_temp_range_txt);

		holder.weatherText = (TextView) pageView.findViewById(R.id.weather_weather_txt);

		// 相对湿度
		holder.humidityText = (TextView) pageView.findViewById(R.id.weather_humidity_txt);
		holder.windText = (TextView) pageView.findViewById(R.id.weather_wind_txt);

		holder.todayDateText = (TextView) pageView.findViewById(R.id.weather_date_today_txt);
		holder.pubTimeText = (TextView) pageView.findViewById(R.id.weather_pub_time_txt);

		holder.forecastBar = (ForecastBar) pageView.findViewById(R.id.weather_forcast_bar);
		// Forecast item taps also reach onClick, which tells them apart from background taps by
		// type.
		holder.forecastBar.setOnItemClickListener(this);

		holder.warnLayout.setOnClickListener(mWeatherActivity);
		holder.pmLayout.setOnClickListener(mWeatherActivity);
		// 通过 tag 保存 holder
		pageView.setTag(holder);
		return pageView;
	}

	@Override
	public final void onPageSelected(int position)
	{
		View v = (View) views.get(position);
		// A selected forecast day is shown only on the current city's page. Other pages, and every
		// page when the index is -1, show current conditions.
		boolean isDetail = mWeatherActivity.getSelectedIndex() == -1 || position != CityManager.getInstance().getCurrentIndex();
		bindCard(v, (WeatherData) items.get(position), isDetail);
	}

	/**
	 * 更新页面
	 */
	@Override
	public final void onItemChanged(WeatherData weatherData)
	{
		// Data that is not visible is ignored. Each item with the same city code is replaced at
		// its index, keeping page order, then rebound through onPageSelected and redrawn.
		if (weatherData.isVisible())
		{
			for (int i = 0; i < this.items.size(); i++)
			{
				WeatherData data = (WeatherData) this.items.get(i);
				if (data.getCityCode().equals(weatherData.getCityCode()))
				{
					this.items.remove(i);
					this.items.add(i, weatherData);
					onPageSelected(i);
					View v = (View) views.get(i);
					v.invalidate();
				}
			}
		}
	}

	@Override
	public final void onClick(View page)
	{
		// A background tap while a day is selected resets the selection to -1 and rebinds the
		// current city's page as current conditions. With no selection it does nothing.
		if (page.getId() == R.id.weather_bg)
		{
			if (mWeatherActivity.getSelectedIndex() != -1)
			{
				mWeatherActivity.setSelectedIndex(-1);
				int cur = CityManager.getInstance().getCurrentIndex();
				bindCard((View) views.get(cur), (WeatherData) items.get(cur), true);
				page.invalidate();
			}
		}
		else if (page instanceof ForecastItem)
		{
			int cur = CityManager.getInstance().getCurrentIndex();
			View view = (View) views.get(cur);

			boolean isDetail = true;
			int index = -1;
			ForecastItem item = (ForecastItem) page;
			// A tapped item whose flag is not showing selects the day in its Integer tag, and one
			// whose flag is showing resets the selection to -1. The current city's page is rebound
			// either way.
			if (!item.isFlagVisible())
			{
				isDetail = false;
				index = (Integer) item.getTag();
			}
			mWeatherActivity.setSelectedIndex(index);
			bindCard(view, (WeatherData) items.get(cur), isDetail);
			page.invalidate();
		}
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position)
	{
		// Reuses the cached page for this position and binds it with the same mode rule as
		// onPageSelected before adding it to the container.
		View view = (View) views.get(position);
		boolean isDetail = mWeatherActivity.getSelectedIndex() == -1 || position != CityManager.getInstance().getCurrentIndex();
		bindCard(view, (WeatherData) items.get(position), isDetail);
		container.addView(view);
		return view;
	}
}
