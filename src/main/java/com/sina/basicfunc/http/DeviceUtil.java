/*
 * Static device helpers used by the upgrade code: external storage state, a device id sent as the
 * uid parameter, and density-based pixel conversion.
 */
package com.sina.basicfunc.http;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DeviceUtil
{
	public static boolean isSdCardMounted()
	{
		return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}

	public static String getImei(Context ctx)
	{
		TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		// A null or empty id becomes a fixed placeholder, so the returned id is never empty.
		if (id == null || id.length() == 0)
			id = "0000000";
		return id;
	}

	public static int dipToPx(Context ctx, int dip)
	{
		WindowManager wm = (WindowManager)ctx.getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// The cast truncates: density 1.5 and 3 dip give 4.5, returned as 4.
		return (int)(metrics.density * dip);
	}
}
