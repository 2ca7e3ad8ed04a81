package sina.mobile.tianqitonghd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import sina.mobile.tianqitonghd.database.WeatherDatabase;

/**
 * 定时刷新城市的服务
 *
 */
public class RefreshService extends Service{
	
	/**
	 * Stays empty until onCreate runs, so getCapturedDeviceId returns "" before the service has
	 * been created.
	 */
	private static String deviceId = "";
	
	/**
	 * 每隔一段时间刷新一次
	 */
	Handler refreshHandler = new Handler(new RefreshCallback(this));

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		WeatherDatabase.getInstance().setContext(this);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony id can be null, for example on devices without a phone radio; in that case
        // ANDROID_ID is used instead.
        deviceId = tm.getDeviceId();
        if(deviceId==null){
        	deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
		// The first refresh is due two hours after creation: 1000*60*60*2 = 7,200,000 ms.
		refreshHandler.sendEmptyMessageDelayed(0,1000*60*60*2);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A new instance starts its own refresh loop in onCreate.
		refreshHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Reads the id captured in onCreate.
	 */
	public static String getCapturedDeviceId() {
		return deviceId;
	}
	
}
