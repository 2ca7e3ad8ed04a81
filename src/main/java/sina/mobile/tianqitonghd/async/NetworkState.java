/*
 * Reports whether the device has a connected active network. The ConnectivityManager is fetched
 * once, when the class loads, so the application context must already be set by then.
 */
package sina.mobile.tianqitonghd.async;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sina.mobile.tianqitonghd.TqtHDApplication;

public final class NetworkState {
   private static ConnectivityManager cManager;

   public static boolean isNetworkConnected() {
      NetworkInfo activeNetwork = cManager.getActiveNetworkInfo();
      return activeNetwork != null && activeNetwork.isConnected();
   }

   static {
      cManager = (ConnectivityManager)TqtHDApplication.appContext.getSystemService("connectivity");
   }
}
