/*
 * Maps weather codes to values held in array resources: a code's ycode, an animation file name,
 * several icon resource IDs and a text colour ID. Each method opens the named TypedArray, reads
 * the element at the given index and recycles the array. All methods but getAnimation catch
 * exceptions and return -1 instead.
 */
package sina.mobile.tianqitonghd.resource;

import android.content.res.Resources;
import android.content.res.TypedArray;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;

/**
 * 获取天气相关资源的工具类
 */
public final class WeatherResources {

	/**
	 * 根据参数从code_to_ycode中获取对应的ycode
	 * 
	 * @param code 
	 * @return YCode, 失败时为-1
	 */
	public static int getYcode(int code){
		Resources resources = TqtHDApplication.appContext.getResources();
		int ycode = -1;
		try {
			TypedArray ycodes = resources.obtainTypedArray(R.array.code_to_ycode);
			// An undefined element yields the -1 default, the same value a failed lookup returns.
			ycode = ycodes.getInt(code, -1);
			ycodes.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			ycode = -1;
		}
		return ycode;	
	}
	
	/**
	 * 根据参数获取动画文件名称
	 * 
	 * @param ycode
	 * @return 动画文件名称
	 */
	public static String getAnimation(int ycode){
		Resources resources = TqtHDApplication.appContext.getResources();
		TypedArray animations = resources.obtainTypedArray(R.array.weather_animation);
		// Unlike the other lookups, errors here are not caught and reach the caller.
		String animationPath = animations.getString(ycode);
		animations.recycle();
		
		return animationPath;
	}
	
	/**
	 * 根据天气代码获取预报的图标ID
	 * 
	 * @param code
	 * @return drawableRes
	 */
	public static int getForecastIcon(int code){
		Resources resources = TqtHDApplication.appContext.getResources();
		int drawableRes = -1;
		try {
			TypedArray iconIds = resources.obtainTypedArray(R.array.forecast_icon);
			// When the element at code holds no resource, the ID of the last element is used
			// instead. For example, with ten icons an undefined slot 3 returns slot 9's icon, and
			// -1 only if that slot is undefined too.
			drawableRes = iconIds.getResourceId(code, iconIds.getResourceId(iconIds.length()-1, -1));
			iconIds.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			drawableRes = -1;
		}
		
		return drawableRes;
	}
	
	/**
	 * 根据天气代码获取趋势预报的图标ID
	 * 
	 * @param code
	 * @return drawableRes
	 */
	public static int getTrendForecastIcon(int code){
		int drawableRes = -1;
		Resources resources = TqtHDApplication.appContext.getResources();
		try {
			TypedArray iconIds = resources.obtainTypedArray(R.array.trend_forcast_icon);
			// Same fallback to the last element as getForecastIcon, read from the trend icon
			// array.
			drawableRes = iconIds.getResourceId(code, iconIds.getResourceId(iconIds.length()-1, -1));
			iconIds.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			drawableRes = -1;
		}
		return drawableRes;
	}
	
	/**
	 * 天气趋势预报中昨天的天气代码查找图片ID
	 * 
	 * @param code
	 * @return drawableRes
	 */
	public static int getTrendYesterdayIcon(int code) {
		int drawableRes = -1;
		Resources resources = TqtHDApplication.appContext.getResources();
		try {
			TypedArray iconIds = resources.obtainTypedArray(R.array.trend_yestoday_icon);
			drawableRes = iconIds.getResourceId(code, iconIds.getResourceId(iconIds.length()-1, -1));
			iconIds.recycle();
		} catch (Exception e) {
			drawableRes = -1;
		}
		return drawableRes;
	}
	
	/**
	 * 根据天气代码获取趋势预报的"Y"图标ID
	 * 
	 * @param code
	 * @return drawableRes
	 */
	public static int getTrendForecastYIcon(int code) {
		Resources resources = TqtHDApplication.appContext.getResources();
		int drawableRes = -1;
		try {
			TypedArray iconIds = resources.obtainTypedArray(R.array.trend_forcast_yicon);
			drawableRes = iconIds.getResourceId(code, iconIds.getResourceId(iconIds.length()-1, -1));
			iconIds.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			drawableRes = -1;
		}
		
		return drawableRes;
	}
	
	/**
	 * 根据天气代码获取天气文字颜色
	 * 
	 * @param index
	 * @return textColor
	 */
	public static final int getWeatherTextColor(int index){
		Resources resources = TqtHDApplication.appContext.getResources();
		int textColor = -1;
		try {
			TypedArray colorIds = resources.obtainTypedArray(R.array.weather_text_color);
			// This returns the colour's resource ID, not a colour value, so callers must still
			// resolve it; it uses the same last-element fallback as the icon lookups.
			textColor = colorIds.getResourceId(index, colorIds.getResourceId(colorIds.length()-1, -1));
			colorIds.recycle();
		} catch (Exception e) {
			textColor = -1;
		}
		return textColor;
	}
}
