/*
 * Inflates a static settings panel and sets the shared settings background, fetched from
 * DrawableCache with the current orientation as key, on its root view. It has no listeners and
 * keeps no state.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.resource.DrawableCache;

/**
 * 没有新版本
 */
public final class NoUpdateFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int orientation = getResources().getConfiguration().orientation;
		DrawableCache drawableCache = DrawableCache.getInstance();

		View view = inflater.inflate(R.layout.vw_setting_fragment_no_newer,
				container, false);
		view.setBackgroundDrawable(drawableCache.getDrawableKeyed(
				R.drawable.setting_fragment_bg, orientation));

		return view;
	}

}
