/*
 * One weather warning for a city, with its source, place, color, type, publish time and text. The
 * only logic maps the color text to one of the colored warning drawables.
 */
package sina.mobile.tianqitonghd.cache;

import sina.mobile.tianqitonghd.R;

public final class WarningInfo {

	final WeatherData owner;
	private String website;
	private String address;
	private String color;
	private String type;
	private String publishTime;
	private String content;

	public WarningInfo(WeatherData weather) {
		owner = weather;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Matches the exact color text against four known values; null or any other text gives the
	 * white icon. equals is called on the constant, so a null color does not throw.
	 */
	public int getIconResource() {
		int iconId;
		if ("蓝色".equals(color))
			iconId = R.drawable.minicard_warn_blue;
		else if ("橙色".equals(color))
			iconId = R.drawable.minicard_warn_orange;
		else if ("红色".equals(color))
			iconId = R.drawable.minicard_warn_red;
		else if ("黄色".equals(color))
			iconId = R.drawable.minicard_warn_yellow;
		else
			iconId = R.drawable.minicard_warn_white;
		return iconId;
	}
}
