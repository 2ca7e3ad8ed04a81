/*
 * Debug logger that writes every message at error level, but only while the static debugEnabled
 * switch is on.
 */
package com.sina.layeranimation.util;

import android.util.Log;

/**
 * 调试日志工具类
 */
public final class Logger {

    /** 调试日志的开关 **/
    public static boolean debugEnabled = false;

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg);
        }
    }
}
