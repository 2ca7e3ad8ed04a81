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
   * primary and extra hold the year's stem and branch, secondary and tertiary the lunar month and
   * day, and flagged a leap month.
   */
  public static ValidityFlags getFlags(Context context, Calendar cal) {
    Lunar lunar = Lunar.fromDate(cal.getTime());
    ValidityFlags flags = new ValidityFlags();
    flags.primary = (byte) lunar.getYearGanIndex();
    flags.extra = (byte) lunar.getYearZhiIndex();
    flags.secondary = (byte) Math.abs(lunar.getMonth());
    flags.flagged = lunar.getMonth() < 0;
    flags.tertiary = (byte) lunar.getDay();
    return flags;
  }

  public static String getCompleteText(Resources res, ValidityFlags flags) {
    return LunarUtil.GAN[flags.primary + 1] + LunarUtil.ZHI[flags.extra + 1] + "年";
  }

  public static String getPartialText(Resources res, ValidityFlags flags) {
    return LunarUtil.GAN[flags.primary + 1] + "年";
  }

  public static String getMonthText(Resources res, ValidityFlags flags) {
    return (flags.flagged ? "闰" : "") + LunarUtil.MONTH[flags.secondary] + "月";
  }

  public static String getDayText(Resources res, ValidityFlags flags) {
    return LunarUtil.DAY[flags.tertiary];
  }
}
