/*
 * Expandable list adapter over a two-dimensional AppInfo array in which row 0 holds cities and
 * each later row stands for a province, whose first entry supplies its label and name. When more
 * than one row exists, group 0 lists the provinces (rows 1 onward) and the next group lists row
 * 0's cities; with a single row, group 0 is the city list. Every getter repeats the test
 * groupPosition == 0 && cityGroups.length > 1 to choose between these two layouts, which keeps
 * counts, children and views in step.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.AppInfo;

public final class ProvinceCityAdapter extends BaseExpandableListAdapter {
	private Context context;
	private AppInfo[][] cityGroups;

	public ProvinceCityAdapter(Context context) {
		super();
		// Starts as an empty array so getGroupCount returns 0 until setCityGroups supplies data.
		this.cityGroups = new AppInfo[0][0];
		this.context = context;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		TextView nameText = null;
		TextView cityName = null;
		LinearLayout cityLayout = null;
		// Province rows are inflated fresh every time and never tagged, so the city branch below
		// cannot reuse one: it sees a null tag and inflates its own view.
		if (groupPosition == 0 && (cityGroups.length > 1)) {
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.vw_city_dialog_selector_listitem, null);
			cityLayout = (LinearLayout) view
					.findViewById(R.id.city_list_layout);
			nameText = (TextView) view.findViewById(R.id.text);
			cityName = (TextView) view.findViewById(R.id.main_name);
			cityLayout.setVisibility(View.VISIBLE);
			cityName.setVisibility(View.INVISIBLE);
			// Child 0 of the province group is row 1, hence the label from
			// cityGroups[childPosition + 1][0].
			nameText.setText(cityGroups[childPosition + 1][0]
					.getLabel());
			nameText.setTextColor(context.getResources().getColor(
					R.color.city_dialog_selector_hotcitys));
		} else {
			// A tagged view was built by this branch earlier and already holds the three child
			// views, so it is reused as is.
			if (view != null && view.getTag() != null) {

			} else {
				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.vw_city_dialog_selector_listitem,
								null);
				cityLayout = (LinearLayout) view
						.findViewById(R.id.city_list_layout);
				nameText = (TextView) view.findViewById(R.id.text);
				cityName = (TextView) view.findViewById(R.id.main_name);
				view.setTag(new View[] { nameText, cityName, cityLayout });
			}
			nameText = (TextView) ((View[]) view.getTag())[0];
			cityName = (TextView) ((View[]) view.getTag())[1];
			cityLayout = (LinearLayout) ((View[]) view.getTag())[2];
			cityLayout.setVisibility(View.VISIBLE);
			String cityShortName = "";
			if (groupPosition == 0 && (cityGroups.length > 1)) {
				cityShortName = cityGroups[groupPosition + 1][0]
						.getLabel();
			} else {
				cityShortName = cityGroups[0][childPosition]
						.getShortName();
			}
			// A null or empty short name shows only the full name from getChild.
			if (cityShortName != null && !cityShortName.equals("")) {
				cityName.setVisibility(View.VISIBLE);
				nameText.setTextColor(context.getResources().getColor(
						R.color.city_dialog_selector_hotcitys));
				cityName.setTextColor(context.getResources().getColor(
						R.color.city_dialog_selector_hotcitys));
				int versionCode = -1;
				if (groupPosition == 0 && (cityGroups.length > 1)) {
					versionCode = -1;
				}
				else{
					versionCode = cityGroups[0][childPosition]
							.getVersionCode();
				}
				// A version code of 0 puts the separator after the name, giving name + "·"
				// followed by the short name; any other value puts it before the short name
				// instead.
				if (versionCode == 0) {
					nameText.setText((String) getChild(groupPosition,
							childPosition) + "·");
					cityName.setText(cityShortName);
				} else {
					nameText.setText((String) getChild(groupPosition,
							childPosition));
					cityName.setText("·" + cityShortName);
				}
			} else {
				nameText.setTextColor(context.getResources().getColor(
						R.color.city_dialog_selector_hotcitys));
				nameText.setText((String) getChild(groupPosition, childPosition));
			}
		}
		return view;
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		// A new group view is inflated on each call; the passed view is never reused.
		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.vw_city_dialog_selector_groupitem, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		if (groupPosition == 0 && (cityGroups.length > 1)) {
			textView.setText(R.string.city_dialog_selector_province);
		} else {
			// With no cities, the title text is left unset.
			if (cityGroups[0].length > 0)
				textView.setText(R.string.city_dialog_selector_city);
		}
		return view;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// The group goes in the high 32 bits and the child in the low bits: group 1, child 3 gives
		// 0x100000003.
		return ((long) groupPosition << 32) | (childPosition);
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		// With rows {5 cities, province A, province B}, group 0 has 2 children (rows 1 and 2) and
		// group 1 has 5; with a lone row of 5 cities, group 0 has 5.
		return (groupPosition == 0 && (cityGroups.length > 1)) ? cityGroups.length - 1
				: cityGroups[0].length;
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// Provinces yield the package name of their row's first entry; cities yield getRootPackage
		// of the row-0 entry.
		return (groupPosition == 0 && (cityGroups.length > 1)) ? cityGroups[childPosition + 1][0]
				.getPackageName() : cityGroups[0][childPosition]
				.getRootPackage();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final int getGroupCount() {
		// Each layout adds one group when present: three rows with cities give 2 groups, a lone
		// city row gives 1, and an empty row 0 followed by provinces gives 1, the province group.
		int count = 0;
		if (cityGroups.length > 0) {
			if (cityGroups[0].length > 0) {
				count++;
			}
			if (cityGroups.length > 1) {
				count++;
			}
		}
		return count;
	}

	public final void setCityGroups(AppInfo[][] cityGroups) {
		this.cityGroups = cityGroups;
	}

	public final AppInfo[][] getCityGroups() {
		return cityGroups;
	}

	public final String getChildCode(int groupPosition, int childPosition) {
		// Province children have no code and return an empty string; city children return the
		// version name of the row-0 entry.
		return (groupPosition == 0 && (cityGroups.length > 1)) ? "" : cityGroups[0][childPosition].getVersionName();
	}

}
