/*
 * Date helpers that parse "yyyy-MM-dd" and "yyyy-MM-dd HH:mm" text, format hours and minutes, and
 * compare dates with today by calendar fields in the default time zone. formatHourDifference
 * shifts the current UTC clock by the hour gap between two timestamps.
 */
package sina.mobile.tianqitonghd.location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
   /**
    * Only the hour fields are used and minutes are ignored. A null or unparsable input gives "".
    */
   public static String formatHourDifference(String time, String otherTime) {
      String result;
      if(time != null && otherTime != null) {
         SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
         SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
         SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
         result = "";
         int hour;
         int otherHour;
         try {
            String hourText = hourFormat.format(inputFormat.parse(time));
            String otherHourText = hourFormat.format(inputFormat.parse(otherTime));
            hour = Integer.valueOf(hourText);
            otherHour = Integer.valueOf(otherHourText);
         }
         catch(ParseException e) {
            return result;
         }

         TimeZone timeZone = Calendar.getInstance().getTimeZone();
         long now = System.currentTimeMillis();
         // UTC time shifted by the hour difference between both values
         long millis = (hour - otherHour) * 3600000L + (now - timeZone.getOffset(now));
         result = outputFormat.format(new Date(millis));
      }
      else {
         result = "";
      }

      return result;
   }

   public static Date now() {
      return new Date(System.currentTimeMillis());
   }

   /**
    * Returns null when the text does not parse.
    */
   public static Date parseDay(String text) {
      Date date = null;
      try {
         date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text);
      }
      catch(ParseException e) {
      }

      return date;
   }

   /**
    * True only when year, month and day of month all equal today's; a null date gives false.
    */
   public static boolean isToday(Date date) {
      Date today = DateUtils.now();
      return date == null || today == null || date.getYear() != today.getYear() || date.getMonth() != today.getMonth() || date.getDate() != today.getDate() ? false : true;
   }

   /**
    * True only for the same year and month with a day of month exactly one higher than other's.
    */
   public static boolean isNextDay(Date date, Date other) {
      return date.getYear() != other.getYear() || date.getMonth() != other.getMonth() || date.getDate() - other.getDate() != 1 ? false : true;
   }

   /**
    * Compares year, then month, then day: -1 for an earlier day, 0 for today, 1 for a later day.
    * The time of day is ignored.
    */
   public static int compareToToday(Date date) {
      int result = 1;
      Date today = DateUtils.now();
      if(date.getYear() <= today.getYear()) {
         if(date.getYear() < today.getYear()) {
            result = -1;
         }
         else if(date.getMonth() <= today.getMonth()) {
            if(date.getMonth() < today.getMonth()) {
               result = -1;
            }
            else if(date.getDate() <= today.getDate()) {
               if(date.getDate() < today.getDate()) {
                  result = -1;
               }
               else {
                  result = 0;
               }
            }
         }
      }

      return result;
   }

   /**
    * Any exception during parsing yields null.
    */
   public static Date parseMinute(String text) {
      Date date = null;
      try {
         date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(text);
      }
      catch(Exception e) {
      }

      return date;
   }

   public static String formatMinute(Date date) {
      return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
   }
}
