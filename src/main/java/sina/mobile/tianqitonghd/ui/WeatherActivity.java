/*
 * Weather content page that keeps the background animation in step with the current city and the
 * selected forecast day, and builds one pager page per saved city. initPages registers it with
 * weatherManager for update, air quality and warning events, and onDestroy removes it; each event
 * passes the changed data to the pager adapter. Static flags record open air quality and warning
 * dialogs so onCreate reopens them after recreation. A static login helper and pending intent
 * carry a login across recreation, and the pending intent starts once a token exists.
 */
package sina.mobile.tianqitonghd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.auth.LoginCallback;
import sina.mobile.tianqitonghd.auth.WeiboLogin;
import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherObserver;
import sina.mobile.tianqitonghd.cache.WeatherRefreshListener;
import sina.mobile.tianqitonghd.cache.WeatherSwitchListener;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.resource.WeatherResources;
import sina.mobile.tianqitonghd.ui.adapter.WeatherAdapter;
import sina.mobile.tianqitonghd.ui.view.AirQualityDialog;
import sina.mobile.tianqitonghd.ui.view.WarningDialog;
import sina.mobile.tianqitonghd.location.UiUtils;

public class WeatherActivity extends ContentActivity implements View.OnClickListener,
		WeatherRefreshListener, WeatherObserver, WeatherSwitchListener,
		LoginCallback {

	/**
	 * Last settled page index, compared with cityManager's current index when scrolling stops.
	 */
	private int currentPage = 0;
	/**
	 * Forecast day the user picked; -1 means show current conditions instead of a forecast.
	 */
	private int selectedIndex = -1;

	/**
	 * Intent to start after a successful login; it is static so it survives activity recreation.
	 */
	private static Intent pendingIntent;
	private static WeiboLogin authHelper;
	static boolean pmDialogShowing = false;
	static boolean warnDialogShowing = false;
	/**
	 * Animation name plus orientation of the animation last loaded, used to skip loading the same
	 * one again.
	 */
	private String lastWeatherKey = "";

	/**
	 * Picks the animation from code 48 when there is no visible weather, from current conditions
	 * when no day is selected, and otherwise from the selected forecast with the night flag. It
	 * reloads only when the name or orientation changes, so rotating the screen reloads even if
	 * the weather is the same.
	 */
	private void refreshWeather() {
		WeatherData weatherInfo = weatherManager.getCurrentCity();
		String animKey;

		if (weatherInfo == null || !weatherInfo.isVisible()) {
			animKey = WeatherResources.getAnimation(48);
		} else if (selectedIndex == -1) {
			animKey = weatherInfo.getCurrent().getAnimation();
		} else {
			// selectedIndex must be a valid index into the forecasts array here.
			animKey = weatherInfo.getForecasts()[selectedIndex]
					.getAnimation(weatherInfo.isNight());
		}

		String weatherKey = animKey + "_" + MainTabActivity.orientation;
		if (!weatherKey.equals(lastWeatherKey)) {
			lastWeatherKey = weatherKey;
			animationView.loadAnimation(animKey);
		}
	}

	private void showPmDialog() {
		AirQualityDialog dialog = new AirQualityDialog(this);
		dialog.show();
		// Set so onCreate reopens this dialog if the activity is recreated while it is open.
		pmDialogShowing = true;
		dialog.setOnDismissListener(new PmDialogDismissListener(this));
	}

	private void showWarnDialog() {
		WarningDialog dialog = new WarningDialog(this);
		dialog.show();
		warnDialogShowing = true;
		dialog.setOnDismissListener(new WarnDialogDismissListener(this));
	}

	@Override
	protected final void initPages() {
		if (pagerAdapter != null)
			pagerAdapter.clear();

		pagerAdapter = new WeatherAdapter(this);
		// Registration comes before the empty-city return, so the activity still gets events when
		// there are no cities.
		weatherManager.addUpdateListener(this);
		weatherManager.addAirQualityListener(this);
		weatherManager.addWarningListener(this);

		if (cityManager.isEmpty())
			return;
		ArrayList<CityInfo> cities = cityManager.getCities();
		// One page per city, in city-list order.
		for (CityInfo city : cities) {
			WeatherData weather = weatherManager.getCity(city.getCode());
			if (weather == null) {
				// A city with no cached weather still gets a page, holding a placeholder with only
				// its code.
				weather = new WeatherData();
				weather.setCityCode(city.getCode());
			}
			pagerAdapter.addItem(weather);
		}
	}

	public final void setSelectedIndex(int index) {
		selectedIndex = index;
		refreshWeather();
	}

	@Override
	public final void handleParentIntent(Intent intent) {
		super.handleParentIntent(intent);
		refreshWeather();
	}

	@Override
	public final void onWeatherRefreshed(WeatherData weather) {
		pagerAdapter.onItemChanged(weather);
	}

	@Override
	public final void onChanged(boolean listChange) {
		super.onChanged(listChange);
		refreshWeather();
	}

	@Override
	public final void onFinish() {
		// Starts the pending intent only when a token exists and its token string is non-null.
		if (TqtHDApplication.authToken != null
				&& TqtHDApplication.authToken.getToken() != null) {
			if (pendingIntent != null) {
				startActivity(pendingIntent);
			}
		}
	}

	@Override
	public final String getShareText() {
		// The share text is the title of the page at the current city index.
		int currPage = cityManager.getCurrentIndex();
		return pagerAdapter.getPageTitle(currPage);
	}

	/**
	 * 开始进入验证流程
	 */
	public final void startAuthFlow(Intent pending) {
		// Old cookies and stored user info are cleared first, so the login starts with no previous
		// account.
		UiUtils.clearCookies(this);
		Preferences.clearUserInfo();

		pendingIntent = pending;
		// Kept static so onActivityResult and a recreated activity can reach the same helper.
		authHelper = WeiboLogin.getInstance();
		authHelper.login(this, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the static helper was lost, a fresh instance is bound to this activity before the
		// result is passed on.
		if (authHelper == null) {
			authHelper = WeiboLogin.getInstance();
			authHelper.setActivity(this);
			authHelper.setCallback(this);
		}

		authHelper.onActivityResult(requestCode, resultCode, data);
		// Dropped once the result is passed on, so onCreate and onDestroy no longer rebind it.
		authHelper = null;
	}

	@Override
	public final void onWeatherChanged(WeatherData data) {
		pagerAdapter.onItemChanged(data);
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The pager has come to rest
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			int selectedPos = cityManager.getCurrentIndex();
			// When the pager settles on another city, any forecast-day selection is cleared and
			// the adapter is told about the page being left. The new page therefore starts on
			// current conditions.
			if (currentPage != selectedPos) {
				if (selectedIndex != -1) {
					selectedIndex = -1;
					pagerAdapter.onPageSelected(currentPage);
				}
				currentPage = selectedPos;
			}
		}
	}

	@Override
	public final void onWeatherSwitched(WeatherData data) {
		pagerAdapter.onItemChanged(data);
		refreshWeather();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.weather_warn_ll:
			showWarnDialog();
			break;
		case R.id.weather_pm_ll:
			showPmDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reopens the dialogs that were open before the activity was recreated.
		if (pmDialogShowing) {
			showPmDialog();
		}
		if (warnDialogShowing) {
			showWarnDialog();
		}
		refreshWeather();
		// A login still in progress, with no token and a live helper, is rebound to this new
		// instance.
		if (TqtHDApplication.authToken == null && authHelper != null) {
			authHelper.setActivity(this);
			authHelper.setCallback(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds the static helper from this instance and leaves it for a recreated activity to
		// rebind.
		if (authHelper != null) {
			authHelper.setActivity(null);
			authHelper.setCallback(null);
		}
		weatherManager.removeUpdateListener(this);
		weatherManager.removeAirQualityListener(this);
		weatherManager.removeWarningListener(this);
		super.onDestroy();
	}
}
