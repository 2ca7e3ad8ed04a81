/*
 * Holds the views of one weather page; they are looked up once when the page is inflated and kept
 * as the page's tag, so later binds can set text, colors and backgrounds without searching the
 * layout again.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.view.View;
import android.widget.TextView;

import sina.mobile.tianqitonghd.ui.view.ForecastBar;

/**
 * 天气页面控件缓存
 * 
 */
final class ViewHolder
{

	TextView         tempText;          //温度
	TextView         tempRangeText;     //温度范围
	TextView         weatherText;       //天气
	TextView         humidityText;      //湿度
	TextView         windText;          //风力风向
	TextView         todayDateText;     //日期
	TextView         pubTimeText;       //发布时间

	View             warnLayout;        //预警
	View             pmLayout;          //PM2.5
	TextView         warnText;          //预警
	TextView         pmText;            //PM2.5

	ForecastBar      forecastBar;

	final WeatherAdapter owner;

	ViewHolder(WeatherAdapter owner)
	{
		this.owner = owner;
	}

}
