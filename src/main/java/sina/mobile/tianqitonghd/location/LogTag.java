package sina.mobile.tianqitonghd.location;

/**
 * 日志的类别, 打印为 "[label] message"
 */
public enum LogTag {
	DEFAULT;

	/** 打印之前调用, 目前无需准备 */
	void prepare() {}

	String getLabel() {
		// The label is the constant's name, so renaming the constant changes the log output.
		return name();
	}
}
