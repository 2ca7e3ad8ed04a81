/*
 * Converts a Calendar to a LunarDate through the lunar library, then turns that date's parts into
 * Chinese text using the library's tables; the text methods read a LunarDate filled by
 * getLunarDate.
 */
package sina.mobile.tianqitonghd.log.state;

import android.content.Context;
import android.content.res.Resources;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.util.LunarUtil;

import java.util.Calendar;

/**
 * 农历日期, 例如 "癸巳年" "闰四月" "初八"
 */
public final class CalendarUtils {

  /**
   * Fills the year's stem and branch, the lunar month and day, and whether the month is a leap
   * month.
   */
  public static LunarDate getLunarDate(Context context, Calendar cal) {
    Lunar lunar = Lunar.fromDate(cal.getTime());
    LunarDate date = new LunarDate();
    date.yearStem = (byte) lunar.getYearGanIndex();
    date.yearBranch = (byte) lunar.getYearZhiIndex();
    // The library gives a leap month as a negative number, so the sign becomes leapMonth and the
    // absolute value becomes month; for example, -4 gives month 4 with leapMonth true.
    date.month = (byte) Math.abs(lunar.getMonth());
    date.leapMonth = lunar.getMonth() < 0;
    date.day = (byte) lunar.getDay();
    return date;
  }

  public static String getYearText(Resources res, LunarDate date) {
    // The stored indexes start at 0, but the tables are read one place further on, so stem index 0
    // reads GAN[1].
    return LunarUtil.GAN[date.yearStem + 1] + LunarUtil.ZHI[date.yearBranch + 1] + "年";
  }

  public static String getYearStemText(Resources res, LunarDate date) {
    return LunarUtil.GAN[date.yearStem + 1] + "年";
  }

  public static String getMonthText(Resources res, LunarDate date) {
    return (date.leapMonth ? "闰" : "") + LunarUtil.MONTH[date.month] + "月";
  }

  public static String getDayText(Resources res, LunarDate date) {
    return LunarUtil.DAY[date.day];
  }
}
