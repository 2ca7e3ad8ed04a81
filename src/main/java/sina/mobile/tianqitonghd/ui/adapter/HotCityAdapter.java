/*
 * Adapter that shows hot-city names, each on a TextView whose background is a state drawable built
 * from the normal and pressed icons at the same position. setNames replaces the names and notifies
 * observers so the view redraws. Positions index names, normalIcons and pressIcons in parallel, so
 * names can hold at most 18 entries, the length of each icon array. Text colour, size and
 * background are set again on every getView call, so a recycled view always takes the style of its
 * new position.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.location.UiUtils;

public final class HotCityAdapter extends BaseAdapter {
	private Context context;
	private String[] names;
	/**
	 * Normal-state backgrounds; entry i pairs with pressIcons[i] for the same position.
	 */
	private int[] normalIcons = {
			R.drawable.city_beijing_normal,
			R.drawable.city_shanghai_normal,
			R.drawable.city_guangzhou_normal,
			R.drawable.city_qingdao_normal,
			R.drawable.city_shenzhen_normal,
			R.drawable.city_wuhan_normal,
			R.drawable.city_chengdu_normal,
			R.drawable.city_xiamen_normal,
			R.drawable.city_xian_normal,
			R.drawable.city_zhenzhou_normal,
			R.drawable.city_chongqing_normal,
			R.drawable.city_suzhou_normal,
			R.drawable.city_shenyang_normal,
			R.drawable.city_nanjing_normal,
			R.drawable.city_hongkong_normal,
			R.drawable.city_newyork_normal,
			R.drawable.city_paris_normal,
			R.drawable.city_tokyo_normal };
	private int[] pressIcons = {
			R.drawable.city_beijing_press,
			R.drawable.city_shanghai_press,
			R.drawable.city_guangzhou_press,
			R.drawable.city_qingdao_press,
			R.drawable.city_shenzhen_press,
			R.drawable.city_wuhan_press,
			R.drawable.city_chengdu_press,
			R.drawable.city_xiamen_press,
			R.drawable.city_xian_press,
			R.drawable.city_zhenzhou_press,
			R.drawable.city_chongqing_press,
			R.drawable.city_suzhou_press,
			R.drawable.city_shenyang_press,
			R.drawable.city_nanjing_press,
			R.drawable.city_hongkong_press,
			R.drawable.city_newyork_press,
			R.drawable.city_paris_press,
			R.drawable.city_tokyo_press };

	public HotCityAdapter(Context context) {
		super();
		this.context = context;
	}

	public final void setNames(String[] names) {
		this.names = names;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// names must be set through setNames before the adapter is queried, since the count reads
		// its length directly.
		return names.length;
	}

	@Override
	public final Object getItem(int position) {
		return names[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.vw_city_dialog_selector_hotitem, null);
			// The view kept and returned is the city_name TextView itself, not the inflated root,
			// so a recycled view can be cast straight to TextView below.
			view = view.findViewById(R.id.city_name);
		}
		((TextView) view).setText(names[position]);
		((TextView) view).setBackgroundDrawable(UiUtils.buildStateDrawable(
				context, normalIcons[position], pressIcons[position]));
		((TextView) view).setTextColor(Color.WHITE);
		((TextView) view).setTextSize(16);
		return view;
	}
}
