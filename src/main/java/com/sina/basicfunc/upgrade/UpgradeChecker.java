/*
 * Asks an upgrade service over HTTP whether a newer version exists, sending BasicConfig
 * identifiers and the device id. UpgradeInfo.parse reads the response body. On a 200 status the
 * raw body may be cached in app storage and its version saved in shared preferences. checkUpgrade
 * runs this on the caller's thread; UpgradeReceiver reaches it through CheckThread.
 */
package com.sina.basicfunc.upgrade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sina.basicfunc.BasicConfig;
import com.sina.basicfunc.http.DeviceUtil;
import com.sina.basicfunc.http.HttpLoader;
import com.sina.basicfunc.http.HttpResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class UpgradeChecker {
	public static int MODE_NONE = 0;
	public static int MODE_PROMPT = 1;
	public static int MODE_FORCE = 2;
	/**
	 * This is 604,800,000 ms, which still fits in int before it widens to long.
	 */
	public static long ONE_WEEK_MILLIS = 7 * 24 * 3600 * 1000;

	private static final BroadcastReceiver receiver = new UpgradeReceiver();

	public static UpgradeInfo checkUpgrade(Activity activity) {
		try {
			return fetchUpgrade(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	static UpgradeInfo fetchUpgrade(Context context) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pd", BasicConfig.getProduct());
		params.put("pt", "8010");
		// Float to string, e.g. 1.1f becomes "1.1".
		params.put("pv", BasicConfig.getVersion() + "");
		params.put("pid", BasicConfig.getPid());
		params.put("uid", DeviceUtil.getImei(context));
		params.put("resolution", "*");

		HttpResult result = HttpLoader.request(context,
				"http://forecast.weather.example/app/upgrade.php", params, null);
		BufferedInputStream stream = new BufferedInputStream(
				new ByteArrayInputStream(result.data));
		// The body is parsed before the status is checked, so a non-200 reply still goes through
		// the parser and then yields null.
		UpgradeInfo info = UpgradeInfo.parse(stream);
		stream.close();
		if (result.statusCode == 200) {
			File dataDir = context.getFilesDir();
			File cfgFile = new File(dataDir, "com.sina.basicfunc.checknewver.xml");
			if (info != null) {
				// if the version is new, or the version is old but the config
				// does not exist,
				// save it to config file.
				if (info.version > BasicConfig.getVersion() || !cfgFile.exists()) {
					// Example: with a local version of 1.1, a server version of 1.2 rewrites the
					// file, while 1.0 writes it only if no file exists yet.
					cfgFile.createNewFile();

					BufferedOutputStream bs = new BufferedOutputStream(
							new FileOutputStream(cfgFile));
					try {
						bs.write(result.data);
					} finally {
						bs.close();
					}

					SharedPreferences prefs = context.getSharedPreferences(
							"com.sina.basicfunc.checknewver", Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					// The fetched version is recorded under dont_popup_ver each time the file is
					// written.
					editor.putFloat("dont_popup_ver", info.version);
					editor.commit();
				}
			}
			return info;
		}
		return null;
	}
}
