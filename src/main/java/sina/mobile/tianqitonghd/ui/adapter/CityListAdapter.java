/*
 * List adapter over an AppInfo array whose first element is never shown: the count is length minus
 * one and every position lookup reads index position + 1. Each row shows that entry's package
 * name, and getCityCode returns its version name. Rows reuse recycled views by keeping the text
 * view in the row's tag.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.AppInfo;

public final class CityListAdapter extends BaseAdapter {
	private Context context;
	private AppInfo[] cities;

	public CityListAdapter(Context context) {
		super();
		this.context = context;
	}

	public final String getCityCode(int position) {
		// Position 0 maps to cities[1]; cities must be set before this is called.
		return cities[position + 1].getVersionName();
	}

	public final void setCities(AppInfo[] cities) {
		this.cities = cities;
	}

	public final AppInfo[] getCities() {
		return cities;
	}

	public final String getCityDisplayName(int position) {
		return cities[position + 1].getPackageName();
	}

	@Override
	public final int getCount() {
		// A one-element array gives a count of 0, since element 0 is skipped.
		return cities != null ? cities.length - 1 : 0;
	}

	@Override
	public final Object getItem(int position) {
		// The same +1 offset as getView and the name getters.
		return cities != null ? cities[position + 1] : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		TextView nameText = null;
		if (view == null) {
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.vw_city_dialog_selector_listitem, null);
			nameText = (TextView) view.findViewById(R.id.text);
			view.setTag(new View[] { nameText });
		}
		// On a reused row the tag already holds the text view, so findViewById runs only when a
		// row is first inflated.
		nameText = (TextView) ((View[]) view.getTag())[0];
		nameText.setTextColor(context.getResources().getColor(
				R.color.city_dialog_selector_hotcitys));
		nameText.setText(cities[position + 1]
				.getPackageName());
		return view;
	}
}
