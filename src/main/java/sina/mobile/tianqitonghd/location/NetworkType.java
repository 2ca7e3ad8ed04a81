/*
 * Three connectivity states: none, mobile data or Wi-Fi.
 */
package sina.mobile.tianqitonghd.location;

public enum NetworkType {
	NOTHING,
	MOBILE,
	WIFI
}
