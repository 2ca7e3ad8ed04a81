/*
 * A static front end to Android logging, governed by class-wide switches that are all on by
 * default. debugText logs straight to Log.d under the caller's tag. debug, info and verbose go
 * through print instead. print picks a tag from the LogLevel or the given tag, optionally prefixes
 * the LogTag label, and logs at the given priority. Each path calls prepare on the LogTag, and
 * print also calls it on the LogLevel, before their tag or label is read.
 */
package sina.mobile.tianqitonghd.location;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {

  private static boolean enabled = true;//  割：是否开启调试模式
  private static boolean showTag = true;
  /**
   * Copied from enabled when the class initialises, so changing enabled later leaves these
   * per-level switches as they are.
   */
  private static boolean traceEnabled = enabled;
  private static boolean infoEnabled = enabled;//  割：提示信息
  private static boolean debugEnabled = enabled;//  割：调试信息
  private static boolean verboseEnabled = enabled;//  割：一般信息
  private static boolean useClassNameTag = true;//  割：是否显示类名
  private static boolean useLevelPrefix = true;//  割：是否显示级别

  private static void print(final int priority, final LogLevel level, final String tag, final LogTag flag,
      final String message) {
    level.prepare();
    flag.prepare();

    final String xtag;

    // debug, info and verbose all pass an empty tag, so the LogLevel's tag is used whichever way
    // useClassNameTag is set.
    if (useClassNameTag || TextUtils.isEmpty(tag)) {
      xtag = level.getTag();//  割：使用类名当标签
    } else {
      xtag = tag;//  割：当前不用类名当标签
    }

    String xmessage = message;//  割：最终输出的内容

    if (useLevelPrefix) {
      // Example: label X and message hi give "[X] hi".
      xmessage = "[" + flag.getLabel() + "] " + message;//  割：在内容前添加类别
    }

    // Priorities outside these five produce no output.
    switch (priority) {
      case Log.ERROR:
        Log.e(xtag, xmessage);
        break;
      case Log.WARN:
        Log.w(xtag, xmessage);
        break;
      case Log.INFO:
        Log.i(xtag, xmessage);
        break;
      case Log.DEBUG:
        Log.d(xtag, xmessage);
        break;
      case Log.VERBOSE:
        Log.v(xtag, xmessage);
        break;
    }
  }

  public static void debugText(final String tag, final String message) {
    if (debugEnabled) {
      // Bypasses print, so the given tag is used as is and no LogLevel takes part.
      LogTag flag = LogTag.DEFAULT;
      flag.prepare();
      if (useLevelPrefix) Log.d(tag, "[" + flag.getLabel() + "] " + message);
      else Log.d(tag, message);
    }
  }

  public static void debug(final LogLevel level, final String message) {
    final LogTag flag = LogTag.DEFAULT;
    if (debugEnabled) print(Log.DEBUG, level, "", flag, message);
  }

  public static void info(final LogLevel level, final LogTag flag, final String message) {
    if (infoEnabled) print(Log.INFO, level, "", flag, message);
  }

  public static void verbose(final LogLevel level, final String message) {
    final LogTag flag = LogTag.DEFAULT;
    if (verboseEnabled) print(Log.VERBOSE, level, "", flag, message);
  }
}
