package sina.mobile.tianqitonghd.async;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sina.mobile.tianqitonghd.TqtHDApplication;

/**
 * The connectivity manager is looked up once, when the class loads.
 */
public final class NetworkState {
   private static ConnectivityManager cManager;

   public static boolean isNetworkConnected() {
      NetworkInfo mActiveNetInfo = cManager.getActiveNetworkInfo();
      // No active network counts as disconnected.
      return mActiveNetInfo != null && mActiveNetInfo.isConnected();
   }

   static {
      cManager = (ConnectivityManager)TqtHDApplication.appContext.getSystemService("connectivity");
   }
}
