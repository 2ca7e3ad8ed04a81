package sina.mobile.tianqitonghd.location;

/**
 * 日志的负责人标签: 每个开发者一项, 打印时作为 android 日志的 tag
 */
public enum LogLevel {
	/**
	 * The log output shows this tag string, not the constant's name.
	 */
	MA_XING_LIANG("TqtHD");

	private final String tag;

	LogLevel(String tag) {
		this.tag = tag;
	}

	/** 打印之前调用, 目前无需准备 */
	void prepare() {}

	String getTag() {
		return tag;
	}
}
