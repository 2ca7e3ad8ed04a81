/*
 * Shows an available upgrade and lets the user cancel or download it. onCreateView fills in the
 * version from Preferences.getNewVersion, prefixed with "V ", and the intro text from
 * SettingActivity.getUpgradeInfo(), then wires both buttons to onClick. Cancel asks the host
 * SettingActivity to remove this fragment, and download passes the host to the upgrade info's
 * performAction. getUpgradeInfo() is used without a null check, so it must return an object
 * whenever this view is built or a button is clicked.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.resource.DrawableCache;
import sina.mobile.tianqitonghd.ui.SettingActivity;

/**
 * 找到新版本
 * 
 * @see SettingActivity
 */
public final class UpdateFoundFragment extends Fragment implements
		View.OnClickListener {

	private SettingActivity activity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// The host is looked up and cast at click time, so it must be a SettingActivity.
		activity = (SettingActivity) getActivity();
		switch (v.getId()) {
		// 取消升级
		case R.id.check_newer_cancel:
			activity.removeFragment(this);
			break;
		// 下载升级
		case R.id.check_newer_download:
			SettingActivity.getUpgradeInfo().performAction(activity);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int orientation = getResources().getConfiguration().orientation;
		DrawableCache drawableCache = DrawableCache.getInstance();

		View view = inflater.inflate(R.layout.vw_setting_fragment_find_newer,
				container, false);
		// The root view gets the orientation-keyed settings background from DrawableCache.
		view.setBackgroundDrawable(drawableCache.getDrawableKeyed(
				R.drawable.setting_fragment_bg, orientation));

		// 升级按钮
		view.findViewById(R.id.check_newer_download)
				.setOnClickListener(this);
		// 取消升级
		view.findViewById(R.id.check_newer_cancel)
				.setOnClickListener(this);
		// 最新版本
		((TextView) view.findViewById(R.id.frag_update_new_version))
				.setText("V " + Preferences.getNewVersion());
		// 最新信息
		((TextView) view.findViewById(R.id.frag_new_version_info))
				.setText(SettingActivity.getUpgradeInfo().intro);

		// For example, a stored version of 2.0 is shown as "V 2.0" above the intro text.
		return view;
	}

}
