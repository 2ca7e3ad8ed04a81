/*
 * Builds a read-only gallery of four widget sizes: 4x1, 4x2, 5x1 and 5x2. Each size is a sub-view
 * holding the same child ids, so each lookup starts from that sub-view to reach the right copy.
 * Each size gets a preview picture, a more-features image and a size label. There are no listeners
 * and no state.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.resource.DrawableCache;

/**
 * 天气小工具
 */
public final class WidgetsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int orientation = getResources().getConfiguration().orientation;

		View view = inflater.inflate(R.layout.vw_setting_fragment_widgets,
				container, false);

		// The background comes from DrawableCache, keyed by the current orientation, as in the
		// other settings panels.
		view.findViewById(R.id.setting_widgets_bg)
				.setBackgroundDrawable(
						DrawableCache.getInstance().getDrawableKeyed(
								R.drawable.setting_fragment_bg, orientation));

		// 支持4*1
		View style4x1 = view.findViewById(R.id.style_4x1);
		// The search starts from style4x1 and not from view, because every style sub-view shares
		// the widget_default_pic id; a search from the root would reach only one of them.
		style4x1.findViewById(R.id.widget_default_pic).setBackgroundResource(
				R.drawable.widget_style_4x1);

		// 支持4*2
		View style4x2 = view.findViewById(R.id.style_4x2);
		style4x2.findViewById(R.id.widget_default_pic).setBackgroundResource(
				R.drawable.widget_style_4x2);

		// 支持5*1
		View style5x1 = view.findViewById(R.id.style_5x1);
		style5x1.findViewById(R.id.widget_default_pic).setBackgroundResource(
				R.drawable.widget_style_5x1);

		// 支持5*2
		View style5x2 = view.findViewById(R.id.style_5x2);
		style5x2.findViewById(R.id.widget_default_pic).setBackgroundResource(
				R.drawable.widget_style_5x2);

		// 4*1更多功能
		style4x1.findViewById(R.id.widget_default_more).setBackgroundResource(
				R.drawable.more_plugin_4x1);
		// 4*2更多功能
		style4x2.findViewById(R.id.widget_default_more).setBackgroundResource(
				R.drawable.more_plugin_4x2);
		// 5*1更多功能
		style5x1.findViewById(R.id.widget_default_more).setBackgroundResource(
				R.drawable.more_plugin_5x1);
		// 5*2更多功能
		style5x2.findViewById(R.id.widget_default_more).setBackgroundResource(
				R.drawable.more_plugin_5x2);

		((TextView) style4x1.findViewById(R.id.widget_default_size))
				.setText("默认4x1");
		((TextView) style4x2.findViewById(R.id.widget_default_size))
				.setText("默认4x2");
		((TextView) style5x1.findViewById(R.id.widget_default_size))
				.setText("默认5x1");
		((TextView) style5x2.findViewById(R.id.widget_default_size))
				.setText("默认5x2");
		// The returned view is fully populated; nothing is updated after creation.
		return view;
	}
}
