/*
 * Shows one day's forecast: a day label, weather icon, weather text, temperature range and a flag
 * image. bind fills the first four from a DayForecast. It picks the day or night icon by asking
 * WeatherManager whether the current city is at night. The flag is switched separately through
 * setFlagVisible, which ForecastBar calls for the selected day.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.resource.DrawableCache;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.ui.MainTabActivity;
import sina.mobile.tianqitonghd.location.DateUtils;

public final class ForecastItem extends LinearLayout {

	private ImageView iconView;
	private TextView dateView, tempView, weatherView;
	private ImageView flagView;

	public ForecastItem(Context context) {
		super(context);
		initViews();
	}

	public ForecastItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater li = LayoutInflater.from(getContext());
		li.inflate(R.layout.vw_forecast_item, this);

		iconView = (ImageView) findViewById(R.id.fore_item_icon);
		dateView = (TextView) findViewById(R.id.fore_item_date);
		weatherView = (TextView) findViewById(R.id.fore_item_weather);
		tempView = (TextView) findViewById(R.id.fore_item_temp);
		flagView = (ImageView) findViewById(R.id.fore_item_flag);
		// The flag drawable is fetched once, at inflation, keyed by MainTabActivity.orientation.
		flagView.setImageDrawable(DrawableCache.getInstance()
				.getDrawableKeyed(R.drawable.main_forecast_flag, MainTabActivity.orientation));
	}

	public final void bind(DayForecast forecast) {
		if (forecast == null)
			return;

		// If parsing or the lookup throws, the raw date string is shown instead. Today gets a
		// fixed label; other days use date.getDay(), 0 for Sunday through 6, as the index into
		// days_of_week_simple.
		try {
			Date date = DateUtils.parseDay(forecast.getDate());
			if (forecast.isToday()) {
				dateView.setText("今天");
			} else {
				String[] dayNames = getResources().getStringArray(R.array.days_of_week_simple);
				dateView.setText(dayNames[date.getDay()]);
			}
		} catch (Exception e) {
			dateView.setText(forecast.getDate());
		}

		WeatherData weather = WeatherManager.getInstance().getCurrentCity();
		// With no current city, the day icon is used.
		boolean isNight = weather != null ? weather.isNight() : false;

		iconView.setImageDrawable(DrawableCache.getInstance().getDrawable(forecast.getBackgroundResource(isNight)));
		weatherView.setText(forecast.getDayText());
		// E.g. low 12 and high 20 give "12°~20°".
		tempView.setText(new StringBuilder().append(forecast.getLowTemp()).append("°~")
				.append(forecast.getHighTemp()).append("°").toString());
	}

	public final void setFlagVisible(boolean isVisible) {
		// GONE rather than INVISIBLE, so a hidden flag takes no room in the layout.
		if (isVisible)
			flagView.setVisibility(View.VISIBLE);
		else
			flagView.setVisibility(View.GONE);
	}

	public final boolean isFlagVisible() {
		return flagView.getVisibility() == View.VISIBLE;
	}

}
