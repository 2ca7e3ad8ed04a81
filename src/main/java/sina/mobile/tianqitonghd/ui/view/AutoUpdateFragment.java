/*
 * Shows the weather auto-update switch as a checkbox and saves its state. onCreateView reads the
 * current value through Preferences, ticks the box and only then registers this fragment as
 * listener, so the initial setChecked does not write anything back. After that, each toggle
 * commits the flag to the "tqt_preference" file under "is_weather_auto_update".
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.resource.DrawableCache;

/**
 * 自动更新
 */
public final class AutoUpdateFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox autoUpdateSwitch;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only this checkbox writes the flag, even if other compound buttons share this listener.
		if (buttonView == autoUpdateSwitch) {
			// 天气自动更新开关
			SharedPreferences.Editor editor = TqtHDApplication.appContext.getSharedPreferences(
					"tqt_preference", Context.MODE_PRIVATE).edit();
			editor.putBoolean("is_weather_auto_update", isChecked);
			// commit writes synchronously, so the flag is stored before the callback returns.
			editor.commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int orientation = getResources().getConfiguration().orientation;
		View view = inflater.inflate(
				R.layout.vw_setting_fragment_weather_auto_update, container,
				false);

		// The shared settings background comes from DrawableCache, keyed by the current
		// orientation.
		view.findViewById(R.id.setting_weather_auto_update_bg)
				.setBackgroundDrawable(
						DrawableCache.getInstance().getDrawableKeyed(
								R.drawable.setting_fragment_bg, orientation));

		autoUpdateSwitch = (CheckBox) view
				.findViewById(R.id.weather_update_switch);
		boolean autoUpdate = Preferences.isWeatherAutoUpdate();
		autoUpdateSwitch.setChecked(autoUpdate);
		autoUpdateSwitch.setOnCheckedChangeListener(this);

		return view;
	}
}
