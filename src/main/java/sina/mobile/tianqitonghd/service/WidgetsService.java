/*
 * Keeps home-screen widgets up to date. A timer broadcasts a tick every minute, and
 * WidgetsUpdateReceiver broadcasts a widget update after each weather refresh completes.
 * onStartCommand handles three widget actions: cycle to the next city, refresh the widget city's
 * weather, and open the main screen. The widget city is held in the static currentCity and
 * mirrored in Preferences. The updating flag is set here and cleared by the receiver, so only
 * refreshes started from a widget get a result toast.
 */
package sina.mobile.tianqitonghd.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.async.NetworkState;
import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.ui.MainTabActivity;

/**
 * 插件服务，当插件最初创建，或用户操作插件时，
 * 都需要使用该服务来向插件更新信息；
 * (1)每过一分钟发送一个定时更新插件的广播；
 * (2)用已有的刷新机制来刷新天气，
 * 在获得刷新完成的反馈后（是否更新成功），则提示并发送一个更新插件的广播；
 * (3)给出切换城市的方案：用Preferences将插件的当前城市信息保存下来，
 * 用来使插件在用户点击事件时使用；
 * 一开始从Preferences读取插件城市，为空时从CityManager获得，
 * 并同时存入到Preferences中；
 * 之后用户每点击一次切换城市，对CityManager城市list中现存城市进行定位，
 * 找到之后移到下一个索引即可；
 *
 */
public class WidgetsService extends Service{
	
	/**
	 * java.util.Timer runs tasks on one background thread. After cancel in onDestroy it can never
	 * schedule again, so each service instance owns a fresh one.
	 */
	private Timer timer=new Timer();//每一分钟的定时器
	private WidgetsUpdateReceiver updateReceiver;
	//保存了插件所在的城市
	public static CityInfo currentCity=Preferences.getWidgetCity();
	/**
	 * Raised just before a widget-started refresh. WidgetsUpdateReceiver shows the success or
	 * failure toast only while it is true, then resets it.
	 */
	boolean updating=false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// A city saved in Preferences wins. Only when none is saved is CityManager's current city
		// taken and saved. If both are null, currentCity stays null and nothing is stored.
		if((currentCity=Preferences.getWidgetCity())==null){
			if((currentCity=CityManager.getInstance().getCurrentCity())!=null){
				Preferences.saveWidgetCity(currentCity);
			}
		}
		
		//这个广播接收器接收天气更新完成的广播
		updateReceiver=new WidgetsUpdateReceiver(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("sina.mobile.tianqitonghd.update_weather_complete");
		registerReceiver(updateReceiver, filter);
		
		
		//设立定时器，从下一个整分开始，每分钟发送一次定时广播
		Date date=new Date();
		date.setSeconds(0);
		Calendar cal=Calendar.getInstance();
		int currentSecond=cal.get(Calendar.SECOND);
		// Example: at 12:00:42 currentSecond is 42, so the first tick fires 18 s later at
		// 12:01:00. At exactly :00 the value is 60, so the first tick waits a full minute.
		int firstTime=60-currentSecond;
		TimerTask task=new WidgetsTimerTask(this);	
		// Timer.schedule uses fixed-delay execution. A late run pushes later ticks back instead of
		// catching up, so ticks can drift off the minute boundary.
		timer.schedule(task ,firstTime*1000L,1000*60L);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With a null intent or no action, no widget work is done.
		if(intent==null||intent.getAction()==null)
			return super.onStartCommand(intent, flags, startId);
		String action=intent.getAction();
		CityManager cityManager=CityManager.getInstance();
		if(action.equals("sina.mobile.tianqitonghd.widgets_changecity")){
			//切换城市，先获得当前缓存中的城市索引，然后移到下一个
			int index;
			// Example with cities [A, B, C]. If currentCity is B, index 1 moves to 2 (C). If it is
			// C, size 3 equals 2+1, so the index wraps to 0 (A). If currentCity is not in the
			// list, index 0 is assumed and the next city picked is at 1.
			if((index=cityManager.getCities().indexOf(currentCity))==-1)index=0;//找不到时将城市索引设为0
			if(cityManager.getCities().size()==index+1){//索引到尽头时将索引移到起始位置
				cityManager.setCurrentIndexSilently(0);
			}else{
				cityManager.setCurrentIndexSilently(index+1);
			}
			//使用Preferences保存当前缓存中的当前城市，用来实时告诉插件现在是哪个城市
			currentCity=cityManager.getCurrentCity();
			Preferences.saveWidgetCity(currentCity);
			// Tells the widgets to redraw for the new city.
			Intent changeFinishIntent=new Intent("sina.mobile.tianqitonghd.widgets_update");
			sendBroadcast(changeFinishIntent);
		}else if(action.equals("sina.mobile.tianqitonghd.widgets_update_weather")){
			if(!NetworkState.isNetworkConnected()){
				Toast.makeText(this,R.string.no_net, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this,R.string.widgets_updating, Toast.LENGTH_LONG).show();
				// Set before the refresh call so the completion broadcast finds it true.
				updating=true;
				WeatherManager.getInstance().refreshCity(currentCity);
			}
		}else if(action.equals("sina.mobile.tianqitonghd.widgets_jumptotqt")){
			// Makes the app open on the widget's city, or on the first city when the widget city
			// is not in the list.
			int index=cityManager.getCities().indexOf(currentCity);
			if(index!=-1){
				cityManager.setCurrentIndexSilently(index);
			}else{
				cityManager.setCurrentIndexSilently(0);
			}
			Intent jumpIntent = new Intent(this, MainTabActivity.class);
			// NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
			// existing MainTabActivity in that task and removes activities above it.
			jumpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(jumpIntent);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A new instance registers its own receiver and starts its own timer in onCreate.
		unregisterReceiver(updateReceiver);
		// Stops future ticks. Any tick already running still finishes its broadcast.
		timer.cancel();
		super.onDestroy();
	}
	
}
