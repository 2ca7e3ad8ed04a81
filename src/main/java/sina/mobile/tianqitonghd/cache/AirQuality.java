/*
 * A plain public string holder for one WeatherData's air readings; it does no parsing or checking,
 * and owner keeps the record it was built for.
 */
package sina.mobile.tianqitonghd.cache;

/**
 * 空气质量: 所属天气数据的空气污染指数, 各项在设置前为 null
 */
public final class AirQuality {

	final WeatherData owner;
	public String value;
	public String critical;
	public String level;
	public String description;
	public String brief;
	public String detail;
	public String source;
	public String time;
	public String pm25;
	public String pm10;
	public String so2;
	public String no2;

	public AirQuality(WeatherData weather) {
		owner = weather;
	}
}
