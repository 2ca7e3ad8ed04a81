/*
 * Told true when the city list changed, false when only the selection moved.
 */
package sina.mobile.tianqitonghd.cache;

public interface CityChangeListener {

	void onChanged(boolean listChanged);
}
