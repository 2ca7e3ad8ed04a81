/*
 * Turns weather animations on or off. onCreateView reads "is_weather_animation_on" from the
 * "tqt_preference" file, treating a missing key as true, and ticks the checkbox before attaching
 * the listener so the initial state is not written back. Each toggle then commits the flag and
 * pauses or resumes AnimationManager at once.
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

import com.sina.layeranimation.core.AnimationManager;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.resource.DrawableCache;

/**
 * 天气动画
 */
public final class WeatherAnimationFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox animationSwitch;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the animation checkbox updates the flag.
		if (buttonView == animationSwitch) {
			// 天气动画开启开关
			SharedPreferences.Editor edit = TqtHDApplication.appContext.getSharedPreferences(
					"tqt_preference", Context.MODE_PRIVATE).edit();
			edit.putBoolean("is_weather_animation_on", isChecked);
			edit.commit();
			// Paused is the inverse of the switch: unticking sets paused to true, so animations
			// stop without a restart.
			AnimationManager.setPaused(!isChecked);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int orientation = getResources().getConfiguration().orientation;
		View view = inflater.inflate(
				R.layout.vw_setting_fragment_weather_animation, container,
				false);

		// The shared settings background comes from DrawableCache, keyed by the current
		// orientation.
		view.findViewById(R.id.setting_weather_animation_bg)
				.setBackgroundDrawable(
						DrawableCache.getInstance().getDrawableKeyed(
								R.drawable.setting_fragment_bg, orientation));

		animationSwitch = (CheckBox) view.findViewById(R.id.animation_switch);
		Context appContext = TqtHDApplication.appContext;
		// 天气动画开启开关
		boolean animationOn = appContext.getSharedPreferences(
				"tqt_preference", Context.MODE_PRIVATE).getBoolean(
				"is_weather_animation_on", true);
		// The listener is not yet attached here, so this call neither writes the flag nor touches
		// AnimationManager.
		animationSwitch.setChecked(animationOn);
		animationSwitch.setOnCheckedChangeListener(this);

		return view;
	}
}
