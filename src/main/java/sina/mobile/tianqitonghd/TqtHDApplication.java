/*
 * Sets up process-wide state when the app starts: it installs a crash handler, rebuilds the saved
 * sign-in token from shared preferences, fills the city and weather caches from the database, and
 * starts the refresh service. Other classes read the static appContext and authToken fields, so
 * these fields hold values only once onCreate has run.
 */
package sina.mobile.tianqitonghd;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import sina.mobile.tianqitonghd.cache.AuthToken;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.UserInfo;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.database.WeatherDatabase;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.location.CrashHandler;
import sina.mobile.tianqitonghd.service.RefreshService;

public class TqtHDApplication extends Application {
	// 全局应用上下文
	public static Context appContext;

	// 认证授权信息
	public static AuthToken authToken;

	@Override
	public void onCreate() {
		// Assigned first because the crash handler on the next line is built from it.
		appContext = this;
		CrashHandler crashHandler = new CrashHandler(appContext);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		// 授权信息初始化
		AuthToken accessToken = null;
		SharedPreferences prefer = appContext.getSharedPreferences(
				"tqt_preference", MODE_PRIVATE);
		// The token is rebuilt only when a "token" key was saved; otherwise authToken stays null.
		// Sub-keys that are missing read back as empty strings.
		if (prefer.contains("token")) {
			accessToken = new AuthToken();
			accessToken.setToken(prefer.getString("token", ""));
			accessToken.setRemindIn(prefer.getString("remind_in", ""));
			accessToken.setExpires(prefer.getString("expires", ""));
			accessToken.setUid(prefer.getString("uid", ""));
			UserInfo user = new UserInfo();
			user.setUserName(prefer.getString("user_name", ""));
			user.setUserPic(prefer.getString("user_pic", ""));
			accessToken.setUser(user);
		}
		authToken = accessToken;
		// 初始化数据
		WeatherDatabase.getInstance().setContext(this);
		CityManager.getInstance().addCities(WeatherDatabase.getInstance().loadCities());
		WeatherManager.getInstance().setCities(WeatherDatabase.getInstance().loadWeather());
		// A stored version below 1.1 is raised to 1.1; higher values are left alone.
		if(Preferences.getNewVersion() < 1.1f){
			Preferences.setNewVersion(1.1f);
		}
		// 启动刷新服务
		Intent service = new Intent(this, RefreshService.class);
		this.startService(service);
		super.onCreate();
	}
}
