/*
 * Reads and writes app settings in the private "tqt_preference" SharedPreferences file, reopening
 * it through the application context on each call. Each writer uses a new editor and commits
 * synchronously, so the write is done when the method returns. Reads fall back to defaults: auto
 * update on, new version 1.1. The widget city is stored as two strings, and clearUserInfo removes
 * six account keys together.
 */
package sina.mobile.tianqitonghd.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.CityInfo;

public final class Preferences {
   public static void setNewVersion(float version) {
      SharedPreferences p = TqtHDApplication.appContext.getSharedPreferences("tqt_preference", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = p.edit();
      edit.putFloat("new_version", version);
      edit.commit();
   }

   public static void setPhoneNum(String phoneNum) {
      SharedPreferences p = TqtHDApplication.appContext.getSharedPreferences("tqt_preference", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = p.edit();
      edit.putString("phone_num", phoneNum);
      edit.commit();
   }

   /**
    * cityInfo must not be null. Storing a null code removes that key, so getWidgetCity would then
    * return null.
    */
   public static void saveWidgetCity(CityInfo cityInfo) {
      SharedPreferences p = TqtHDApplication.appContext.getSharedPreferences("tqt_preference", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = p.edit();
      // The code is stored under "widget_city_code" and the name under "widget_city_name";
      // getWidgetCity reads them back the same way, so both must change together.
      edit.putString("widget_city_code", cityInfo.getCode());
      edit.putString("widget_city_name", cityInfo.getName());
      edit.commit();
   }

   public static boolean isWeatherAutoUpdate() {
      SharedPreferences p = TqtHDApplication.appContext.getSharedPreferences("tqt_preference", Context.MODE_PRIVATE);
      // Defaults to true, so auto update stays on until false is stored under this key.
      return p.getBoolean("is_weather_auto_update", true);
   }

   public static void clearUserInfo() {
      SharedPreferences p = TqtHDApplication.appContext.getSharedPreferences("tqt_preference", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = p.edit();
      // All six removals are applied atomically in one commit, so no reader sees a partly cleared
      // account.
      edit.remove("uid");
      edit.remove("token");
      edit.remove("expires");
      edit.remove("remind_in");
      edit.remove("user_name");
      edit.remove("user_pic");
      edit.commit();
   }

   public static float getNewVersion() {
      SharedPreferences p = TqtHDApplication.appContext.getSharedPreferences("tqt_preference", Context.MODE_PRIVATE);
      // 1.1F is returned until setNewVersion has stored a value.
      return p.getFloat("new_version", 1.1F);
   }

   public static CityInfo getWidgetCity() {
      SharedPreferences p = TqtHDApplication.appContext.getSharedPreferences("tqt_preference", Context.MODE_PRIVATE);
      // Only the stored code decides whether a city exists; a missing name still yields a city
      // with a null name.
      String cityCode = p.getString("widget_city_code", null);
      String cityName = p.getString("widget_city_name", null);
      CityInfo city = null;
      if(cityCode != null) {
         city = new CityInfo();
         city.setCode(cityCode);
         city.setName(cityName);
      }

      return city;
   }
}
