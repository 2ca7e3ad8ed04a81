/*
 * Shows the current city's air quality report in a dialog and builds the text to share for it.
 * onCreate reads the report from the current city's weather data held by WeatherManager, fills the
 * labels, and wires the share label to a ShareClickListener and the back label to an
 * AirQualityDismissListener. buildShareText turns one report into a single line with the city
 * name, pollution index, quality, one particle reading and the publish time.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Date;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.AirQuality;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.location.DateUtils;

public final class AirQualityDialog extends Dialog {
	Context context;

	public AirQualityDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	/**
	 * Builds the text shared for the given air quality report.
	 */
	static String buildShareText(AirQuality airQuality) {
		// Stays empty for a null report, so the result is "" rather than null.
		String text = "";
		if (airQuality != null) {
			String cityName = CityManager.getInstance().getCurrentCity().getName();
			String index = " 空气污染指数：" + airQuality.value + "；";
			String quality = " 空气质量：" + airQuality.description + "；";
			String particleLabel = " PM2.5【入肺颗粒物】：";
			String particle = airQuality.pm25;
			// PM2.5 is preferred; when it is null, blank, or the literal text "null" or "N/A",
			// both the label and the value switch to PM10.
			if (particle == null || "".equals(particle.trim()) || "null".equals(particle.trim())
					|| "N/A".equals(particle.trim())) {
				particleLabel = " PM10【可吸入颗粒物】：";
				particle = airQuality.pm10;
			}
			String amount = particle + "ug/m3 ";
			// The publish time is parsed and then formatted again at minute precision through
			// DateUtils.
			Date date = DateUtils.parseMinute(airQuality.time);
			String published = DateUtils.formatMinute(date) + "发布 ";
			text = cityName + index + quality + particleLabel + amount + published;
		}
		return text;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.vw_api_dialog);

		TextView share = (TextView) this.findViewById(R.id.api_dialog_share);
		TextView back = (TextView) this.findViewById(R.id.api_dialog_back);
		TextView city = (TextView) this.findViewById(R.id.api_dialog_city_name);
		TextView number = (TextView) this.findViewById(R.id.api_dialog_number);
		TextView date = (TextView) this.findViewById(R.id.api_dialog_date);
		TextView comment = (TextView) this.findViewById(R.id.api_dialog_comment);
		TextView middle1 = (TextView) this.findViewById(R.id.api_dialog_middle_one);
		TextView middle2 = (TextView) this.findViewById(R.id.api_dialog_middle_two);
		TextView middle3 = (TextView) this.findViewById(R.id.api_dialog_middle_three);
		TextView middle4 = (TextView) this.findViewById(R.id.api_dialog_middle_four);
		TextView message = (TextView) this.findViewById(R.id.api_dialog_message);
		TextView donator = (TextView) this.findViewById(R.id.api_dialog_report);

		WeatherManager manager = WeatherManager.getInstance();
		WeatherData forecast = manager.getCurrentCity();

		AirQuality airQuality = forecast.getAirQuality();
		city.setText(CityManager.getInstance().getCurrentCity().getName());

		// Without a report only the city name is filled in, and the share listener still receives
		// the null report.
		if (airQuality != null) {
			number.setText(airQuality.value);

			// A blank publish time leaves the date label as the layout defines it.
			if (airQuality.time != null && airQuality.time.trim().compareTo("") != 0) {
				date.setText("[" + airQuality.time + "发布]");
			}
			
			comment.setText(airQuality.brief);
			middle1.setText(airQuality.pm25);
			middle2.setText(airQuality.pm10);
			middle3.setText(airQuality.so2);
			middle4.setText(airQuality.no2);
			message.setText(airQuality.detail);
			donator.setText(airQuality.source);
		}

		share.setOnClickListener(new ShareClickListener(this, airQuality));
		back.setOnClickListener(new AirQualityDismissListener(this));
		this.setCanceledOnTouchOutside(true);
	}
}
