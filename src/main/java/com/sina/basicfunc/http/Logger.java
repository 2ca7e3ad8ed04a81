/*
 * Logs a message to logcat when debugEnabled is set. When fileLogEnabled is set and an event name
 * is given, it also appends a timestamp line and the message to a per-event file under external
 * storage.
 */
package com.sina.basicfunc.http;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public final class Logger {
	public static boolean debugEnabled = false;
	public static boolean fileLogEnabled = false;

	public final static synchronized void writeLog(String logTag,
			String eventName, String message) {
		if (debugEnabled)
			Log.d(logTag, message);

		if (fileLogEnabled && eventName != null) {
			BufferedWriter writer = null;
			try {
				long time = System.currentTimeMillis();
				Calendar.getInstance().setTimeInMillis(time);

				File sdCardDir = Environment.getExternalStorageDirectory();
				File logDir = new File(sdCardDir, "useraction/demo");

				logDir.mkdirs();

				// The formatted time, with hyphens turned into underscores, begins the name; an
				// eventName of click ends it with _click_log.txt.
				String fileName = TimeFormatter.formatTime(time).replace('-', '_');
				fileName += "_" + eventName + "_log.txt";
				File logFile = new File(logDir, fileName);

				if (!logFile.exists() || !logFile.isFile())
					logFile.createNewFile();

				// Append mode makes repeated calls for the same name add to one file; any failure
				// is only printed.
				writer = new BufferedWriter(new FileWriter(logFile, true));
				writer.append(TimeFormatter.formatTime(time));
				writer.append("\r\n");
				writer.append(message);
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null)
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}
}
