/*
 * Hosts the main screen: a tab host with weather, trend, life-index and settings tabs, plus a
 * title bar with the city name, refresh, share and a city dialog. It listens to CityManager to
 * update the title and to WeatherManager to hide the refresh spinner. Intents may choose a tab
 * through extra_tab and a city through a name extra. handleCityIntent resolves that name into
 * CityManager, and dispatchIntentToContent makes the visible page follow it. Sharing first logs in
 * through a static helper when no auth token exists. Back must be pressed twice to exit.
 */
package sina.mobile.tianqitonghd.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.async.NetworkState;
import sina.mobile.tianqitonghd.auth.LoginCallback;
import sina.mobile.tianqitonghd.auth.WeiboLogin;
import sina.mobile.tianqitonghd.cache.AppInfo;
import sina.mobile.tianqitonghd.cache.CityChangeListener;
import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.cache.WeatherSwitchListener;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.resource.DrawableCache;
import sina.mobile.tianqitonghd.location.CityLookup;
import sina.mobile.tianqitonghd.location.UiUtils;
import sina.mobile.tianqitonghd.ui.view.BottomBar;
import sina.mobile.tianqitonghd.ui.view.CityDialog;

public class MainTabActivity extends TabActivity implements View.OnClickListener,
        WeatherSwitchListener, CityChangeListener, LoginCallback {

    /**
     * Static, and set in onCreate from the current configuration. It decides the scroll axis in
     * updateNavScroll and is part of the background drawable key.
     */
    public static int orientation = 0;
    CityManager cityManager;
    private BottomBar bottomBar;
    private TabHost tabHost;
    private ImageView refreshButton, shareButton;
    private TextView cityNameView;
    private View refreshProgress;
    private View navLayout;// 导航

    private CityDialog cityDialog;
    /**
     * Key of the background shown when no city is saved, kept so onChanged and onDestroy can
     * remove it from DrawableCache.
     */
    private String backgroundKey = "";
    private int currentTab = 0;
    /**
     * False while the city dialog should be visible. It is saved in the instance state so onStart
     * reopens the dialog after recreation.
     */
    boolean cityDialogCancelled = true;
    private boolean firstLaunchTipShown = true;
    private boolean cityFromIntent = false;
    
    /**
     * Back must be pressed twice within 2 s to exit. ClearExitPendingTask is posted to end the
     * pending state.
     */
    boolean exitPending;
    /**
     * Runs ClearExitPendingTask on the UI thread after the two-second window.
     */
    private Handler exitHandler = new Handler();
    
    // sharehelper
    private static WeiboLogin shareHelper;

    @Override
    public void onBackPressed() {
        // A second press within the window clears the drawable cache and ends the app process.
        if (exitPending) {
        	DrawableCache.getInstance().clearAll();
            String packageName = this.getPackageName();
            ActivityManager activityMgr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            activityMgr.restartPackage(packageName);
            activityMgr.killBackgroundProcesses(packageName);
            Process.killProcess(Process.myPid());
        } else {
            exitPending = true;
            // 2000 ms matches the two-second window, after which a single press only shows the
            // toast again.
            exitHandler.postDelayed(new ClearExitPendingTask(this), 2000);
            Toast.makeText(this, R.string.back_pressed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_city_icon:
        case R.id.main_city_name:
            // The first tap builds the dialog and resets its mode. Later taps return the existing
            // dialog to its main view.
            if (cityDialog == null) {
                createCityDialog();
                CityDialog.resetMode();
            } else {
                cityDialog.showMainView();
            }
            cityDialogCancelled = false;
            cityDialog.show();
            break;
        case R.id.main_refresh:
        	// Without a network only a toast is shown, so the spinner never appears.
        	if (!NetworkState.isNetworkConnected()) {
                Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
                break;
            }
            // The spinner replaces the button until onWeatherSwitched swaps them back.
            showRefreshProgress();
            WeatherManager.getInstance().refreshCurrentCity();
            break;
        case R.id.main_share:
        	// Without a token, cookies and saved user info are cleared before login. The login
        	// result arrives through onFinish, which then shares.
        	if(TqtHDApplication.authToken==null){
        		UiUtils.clearCookies(this);
        		Preferences.clearUserInfo();
        		shareHelper = WeiboLogin.getInstance();
            	shareHelper.login(this, this);
        	}else{
    			startShare();
        	}
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Enables hardware acceleration for this window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_main_tab);
        orientation = getResources().getConfiguration().orientation;
        DrawableCache drawableCache = DrawableCache.getInstance();
        View title = findViewById(R.id.main_title);
        title.setBackgroundDrawable(drawableCache.getDrawable(R.drawable.top_bg));
        cityNameView = (TextView) findViewById(R.id.main_city_name);
        cityNameView.setOnClickListener(this);
        View icon = findViewById(R.id.main_city_icon);
        icon.setOnClickListener(this);
        refreshButton = (ImageView) findViewById(R.id.main_refresh);
        refreshButton.setOnClickListener(this);
        refreshProgress = findViewById(R.id.main_refresh_progress);
        shareButton = (ImageView) findViewById(R.id.main_share);
        shareButton.setOnClickListener(this);

        tabHost = getTabHost();
        // Clears old tabs so a recreated activity does not add the four tabs twice.
        tabHost.clearAllTabs();
        Intent weatherIntent = new Intent(this, WeatherActivity.class);
        tabHost.addTab(tabHost.newTabSpec("tag_weather").setIndicator("tag_weather")
                .setContent(weatherIntent));
        Intent trendIntent = new Intent(this, TrendActivity.class);
        tabHost.addTab(tabHost.newTabSpec("tag_trend").setIndicator("tag_trend")
                .setContent(trendIntent));
        Intent indexIntent = new Intent(this, LifedexActivity.class);
        tabHost.addTab(tabHost.newTabSpec("tag_lifedex").setIndicator("tag_lifedex")
                .setContent(indexIntent));
        Intent settingIntent = new Intent(this, SettingActivity.class);
        // The tag is spelled tag_settting, and updateRefreshVisibility compares against that exact
        // spelling.
        tabHost.addTab(tabHost.newTabSpec("tag_settting").setIndicator("tag_settting")
                .setContent(settingIntent));
        bottomBar = (BottomBar) findViewById(R.id.main_bottom);
        bottomBar.selectTab(currentTab);
        navLayout = findViewById(R.id.main_nav_ll);
        updateNavScroll();
        cityManager = CityManager.getInstance();
        cityManager.addListener(this);
        WeatherManager.getInstance().addUpdateListener(this);
        updateRefreshVisibility();

        if (savedInstanceState != null) {
            // Switches tab and updates the bottom bar, nav and buttons only when the saved tab
            // differs from the default 0.
            if (currentTab != savedInstanceState.getInt("extra_tab")) {
                currentTab = savedInstanceState.getInt("extra_tab");
                tabHost.setCurrentTab(currentTab);
                bottomBar.selectTab(currentTab);
                updateNavScroll();
                updateRefreshVisibility();
            }
            cityDialogCancelled = savedInstanceState.getBoolean("extra_city_cancel");
            firstLaunchTipShown = savedInstanceState
                    .getBoolean("extra_first_launch_tip_cancel");
        }
        // Reattaches a login that is still in progress to this new instance, so its callback
        // reaches a live activity.
        if(TqtHDApplication.authToken==null && shareHelper != null){
        	shareHelper.setActivity(this);
    		shareHelper.setCallback(this);
        }
        
        Intent intent = getIntent();
        // Here the content page syncs before handleCityIntent may change the current city.
        // onNewIntent uses the reverse order.
        dispatchIntentToContent(intent);
        handleCityIntent(intent);
    }
    
    @Override
    protected void onDestroy() {
        if(shareHelper != null){
        	shareHelper.setActivity(null);
        	shareHelper.setCallback(null);
        }
        cityManager.removeListener(this);
        WeatherManager.getInstance().removeUpdateListener(this);
        // release bg bitmap
        tabHost.setBackgroundDrawable(null);
        DrawableCache.getInstance().removeDrawable(backgroundKey);

        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("MainTabActivity","onNewIntent");
        // With no extra_tab in the intent, the current tab is kept.
        currentTab = intent.getIntExtra("extra_tab", currentTab);
        if (tabHost != null) {
            tabHost.setCurrentTab(currentTab);
            bottomBar.selectTab(currentTab);
        }
        updateRefreshVisibility();
        updateNavScroll();
        // The city is resolved first so the content page then follows the updated index.
        handleCityIntent(intent);
        dispatchIntentToContent(intent);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("extra_tab", currentTab);
        outState.putBoolean("extra_city_cancel", cityDialogCancelled);
        outState.putBoolean("extra_first_launch_tip_cancel", firstLaunchTipShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reopens the city dialog that onStop dismissed, unless the user cancelled it.
        if (!cityDialogCancelled)
        {
            showCityDialog();
        }
        if (firstLaunchTipShown)
        {
            // The first-launch flag is cleared once.
            SharedPreferences sharedPreferences = TqtHDApplication.appContext.getSharedPreferences("tqt_preference", MODE_PRIVATE);
            // Defaults to true. The flag is written as false once and never set back here.
            boolean isFirstLaunch = sharedPreferences.getBoolean("is_first_launch", true);
            if (isFirstLaunch) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("is_first_launch", false);
                editor.commit();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cityDialog != null && cityDialog.isShowing()) {
            // dismiss does not fire the cancel listener, so cityDialogCancelled keeps its value
            // and onStart shows the dialog again.
            cityDialog.dismiss();
        }
    }

    @Override
    public final void onChanged(boolean cityChanged) {
        // With an empty list nothing changes. Once a city exists, the dialog can be closed again,
        // the title shows the current city and the empty-state background is released.
        if (!cityManager.isEmpty()) {
            if (cityDialog != null) {
                cityDialog.setCancelable(true);
                cityDialog.setCanceledOnTouchOutside(true);
            }
            cityNameView.setText(cityManager.getCurrentCity().getName());
            tabHost.setBackgroundDrawable(null);
            DrawableCache.getInstance().removeDrawable(backgroundKey);
        }
    }

    @Override
    public void onFinish() {
    	// Login callback. A still-null token means login failed, so sharing is skipped.
    	if(TqtHDApplication.authToken==null){
    		Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	startShare();
    }

    @Override
    public final void onWeatherSwitched(WeatherData weatherData) {
        // Undoes showRefreshProgress.
        refreshProgress.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// If the helper is gone, for example after the process was recreated, a new one is fetched
    	// and attached before forwarding the result. The reference is then dropped.
    	if (shareHelper==null) {
    		shareHelper = WeiboLogin.getInstance();
    		shareHelper.setActivity(this);
    		shareHelper.setCallback(this);
    	}
    	shareHelper.onActivityResult(requestCode, resultCode, data);
    	shareHelper = null;
    }
    
    private void dispatchIntentToContent(Intent intent) {
        Activity activity = this.getCurrentActivity();
        if (activity instanceof ContentActivity) {
            ((ContentActivity) activity).handleParentIntent(intent);
        }
    }

    private void updateNavScroll() {
        // Offsets the nav by 61 dp per tab before the last one. Example: density 2 and tab 0 give
        // 2*61*3 = 366 px. Tab 3 gives 0.
        int delta = (int) (getResources().getDisplayMetrics().density * 61f * (3 - currentTab));
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait scrolls along x and landscape along y, so the nav bar's axis follows
            // orientation.
            navLayout.scrollTo(delta, 0);
        } else {
            navLayout.scrollTo(0, delta);
        }
    }

   

    /**
     * A city name in the intent selects a saved city. If the name is not saved, the city is looked
     * up, added, saved and refreshed.
     */
    private void handleCityIntent(Intent cityIntent) {   	
        // Only a non-blank name triggers city handling. Otherwise cityFromIntent is cleared.
        String cityName = cityIntent.getStringExtra("sina.mobile.tianqitonghd.show_city_name");
        if (cityName != null && cityName.trim().length() > 0) {
            cityFromIntent = true;
            boolean cityFound = false;
            ArrayList<CityInfo> cities = cityManager.getCities();
            for (int i = 0; i < cities.size(); i++) {
                // Exact name match. The first matching city becomes current.
                if (cities.get(i).getName().equals(cityName)) {
                    cityManager.setCurrentIndex(i);
                    cityFound = true;
                    break;
                }
            }
            if (!cityFound) {
                String cityCode = "";
                // If the string lookup throws IllegalStateException, a data query is tried
                // instead. An empty result leaves cityCode empty and no city is added.
                try {									
					// An IllegalStateException from this lookup triggers the data query below
					// instead.
					cityCode=CityLookup.lookupCodeByName(this,cityName);
				} catch (IllegalStateException ilse) {					
					AppInfo[][] result = CityLookup.queryData(this, new String[0], cityName, false);					
					// Only the first row of the first result group is used.
					if(result[0].length>0){
						cityCode = result[0][0].getVersionName();
					}	
				}
                // Nothing is added for a blank code, so unknown names are ignored.
                if (cityCode.trim().length() > 0) {
                    CityInfo city = new CityInfo();
                    city.setCode(cityCode);
                    city.setName(cityName);
                    cityManager.addCity(city);
                    cityManager.saveCities();
                    // The city is saved even offline. Weather is requested and the spinner shown
                    // only when connected.
                    if (NetworkState.isNetworkConnected()) {
                        WeatherManager.getInstance().addUpdateListener(this);
                        showRefreshProgress();
                        WeatherManager.getInstance().requestUpdate(cityCode);
                    }
                }
            }
        } else {
            cityFromIntent = false;
        }
        // With no saved cities and no city from the intent, the default background for this
        // orientation is shown and the city dialog is forced open.
        if (cityManager.isEmpty() && !cityFromIntent) {
            tabHost.setBackgroundDrawable(DrawableCache.getInstance().getDrawableKeyed(R.drawable.weather_bg_4, orientation));
            // Built from the resource id and orientation, so the drawable can later be removed
            // from DrawableCache.
            backgroundKey = R.drawable.weather_bg_4 + "_" + orientation;
            showCityDialog();
        }else if (!cityFromIntent) {
            cityNameView.setText(cityManager.getCurrentCity().getName());
        }
        // Replaces the intent so a later getIntent does not apply the city extra again.
        setIntent(new Intent());
    }

    private void updateRefreshVisibility() {
        // The settings tab has no weather to refresh or share, so both buttons are hidden there.
        if ("tag_settting".equals(tabHost.getCurrentTabTag())) {
            refreshButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    private void showRefreshProgress() {
        refreshProgress.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space, so the title layout does not shift.
        refreshButton.setVisibility(View.INVISIBLE);
    }

    private void showCityDialog() {
        // Any existing dialog is dismissed and rebuilt, so the empty-list settings below apply to
        // a fresh dialog.
        if (cityDialog != null) {
            cityDialog.dismiss();
            cityDialog = null;
        }
        createCityDialog();
        cityDialogCancelled = false;
        cityDialog.show();
        if (cityManager.isEmpty()) {
            // With no cities the dialog gets a key listener and cannot be closed by an outside
            // touch. onChanged makes it cancelable once a city exists.
            cityDialog.setOnKeyListener(new MainTabKeyListener(this));
            cityDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void createCityDialog() {
        cityDialog = new CityDialog(this);
        Window window = cityDialog.getWindow();
        window.setGravity(Gravity.TOP|Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        // Places the dialog just under the title bar, 15 px higher than its bottom. Before layout
        // the height is 0, so the fallback is 40 dp, which is 80 px at density 2. A 100 px title
        // gives y = 85.
        int titleHeight = findViewById(R.id.main_title).getHeight() - 15;
        if(titleHeight <= 0 ){
        	params.y = (int) (40f * getResources().getDisplayMetrics().density);
        } else {
        	params.y = titleHeight;
        }
        window.setAttributes(params);
        // The cancel listener lets a cancel be recorded, unlike dismiss in onStop.
        cityDialog.setOnCancelListener(new MainTabCancelListener(this));
    }
    
    private void startShare() {
    	// The tab host is captured before ShareActivity starts, while it still shows the current
    	// page.
    	ShareActivity.captureView(tabHost);
    	Intent shareIntent = new Intent(MainTabActivity.this,ShareActivity.class);
    	Activity currentActivity = getCurrentActivity();
    	// Share text is added only when the current tab is a ContentActivity. Otherwise the intent
    	// carries no text.
    	if(currentActivity != null && currentActivity instanceof ContentActivity){
    		shareIntent.putExtra("text", ((ContentActivity)currentActivity).getShareText());
    	}
    	startActivity(shareIntent);
    }
}
