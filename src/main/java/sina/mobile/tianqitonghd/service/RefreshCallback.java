/*
 * Runs the periodic refresh loop for RefreshService. Each message refreshes every city when auto
 * update is on, then posts the next message.
 */
package sina.mobile.tianqitonghd.service;

import android.os.Handler;
import android.os.Message;

import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.prefs.Preferences;

final class RefreshCallback implements Handler.Callback {
    final RefreshService refreshService;
    
    RefreshCallback(RefreshService refreshService)
    {
        this.refreshService = refreshService;
    }
    
    @Override
    public final boolean handleMessage(Message message){
    	if(Preferences.isWeatherAutoUpdate()){
    		WeatherManager.getInstance().refreshAllCities();
    	}
        // The delay is 1000*60*60*2 = 7,200,000 ms, which is two hours. Rescheduling here keeps
        // the loop alive until RefreshService.onDestroy removes message 0.
        refreshService.refreshHandler.sendEmptyMessageDelayed(0,1000*60*60*2);
        return false;
    }
}
