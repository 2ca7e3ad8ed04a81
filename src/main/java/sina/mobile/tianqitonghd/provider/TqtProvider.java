/*
 * A content provider that serves cached forecasts and current weather from the SQLite database
 * opened in onCreate. Reads go through query, which maps the /forecasts and /city_weather_infos
 * paths and their parameters to filtered table queries, and returns null for anything else.
 * insert, update, delete and getType are inert. Writes go around the resolver: getInstance returns
 * the in-process provider object. Its save and delete methods then replace a city's rows inside a
 * transaction, resolving the region name from the city code with CityLookup.
 */
package sina.mobile.tianqitonghd.provider;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.CurrentWeather;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.LifeIndex;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.location.CityLookup;

public class TqtProvider extends ContentProvider {

  /**
   * Acquired once and kept for the life of the process, so later getInstance calls reuse it.
   */
  private static ContentProviderClient sProviderClient;

  public static final Uri CONTENT_URI = Uri.parse("content://sina.mobile.tianqitonghd.Citys");

  private DatabaseHelper dbHelper;

  /**
   * getLocalContentProvider yields the object only when the provider lives in this process;
   * otherwise it returns null, and the cast passes that null through.
   */
  public static final TqtProvider getInstance(final Context context) {
    if (sProviderClient == null) sProviderClient = context.getContentResolver()
        .acquireContentProviderClient("sina.mobile.tianqitonghd.Citys");

    //noinspection ConstantConditions
    return (TqtProvider) sProviderClient.getLocalContentProvider();//  割：用客户端获得提供器
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Deletes through the resolver change nothing and report zero rows.
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public boolean onCreate() {
    dbHelper = new DatabaseHelper(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    Cursor result = null;

    // Not closed here, since the returned cursor reads from it.
    SQLiteDatabase db = dbHelper.getReadableDatabase();

    String path = uri.getPath();
    if (path != null) {
      // Example: /forecasts?city_name=A&region_name=B takes the two-parameter branch; adding a
      // third parameter matches no branch and returns null.
      if (path.compareTo("/forecasts") == 0) {
        Set<String> qnames = uri.getQueryParameterNames();
        // The branch depends on how many parameter names there are, not on which ones. A pair
        // other than city_name and region_name reads nulls and runs no query.
        if (qnames.size() == 2) {
          String sqlWhere = "city_name=? AND region_name=? ";
          String[] params = new String[2];
          params[0] = uri.getQueryParameter("city_name");
          params[1] = uri.getQueryParameter("region_name");
          if (params[0] != null && params[1] != null) result = ForecastTable
              .query(db, projection, sqlWhere, params, sortOrder);
        } else if (qnames.size() == 1) {
          String type = uri.getQueryParameter("city_type");
          String tqtCode = uri.getQueryParameter("tqt_code");

          // With a single parameter, it must be tqt_code; a lone city_type gives no result.
          if (type == null && tqtCode != null) {
            String sqlWhere = "tqt_code=? ";
            String[] params = new String[1];
            params[0] = tqtCode;

            result = ForecastTable.query(db, projection, sqlWhere, params, sortOrder);
          }
        }
      } else if (path.compareTo("/city_weather_infos") == 0) {
        Set<String> qnames = uri.getQueryParameterNames();
        // Only this path lists every city when there are no parameters; /forecasts with none
        // returns null.
        if (qnames.size() == 0) result = WeatherTable.query(db, projection, null, null, sortOrder);
        else if (qnames.size() == 2) {
          String sqlWhere = "city_name=? AND region_name=? ";
          String[] params = new String[2];
          params[0] = uri.getQueryParameter("city_name");
          params[1] = uri.getQueryParameter("region_name");
          if (params[0] != null && params[1] != null) result = WeatherTable
              .query(db, projection, sqlWhere, params, sortOrder);

        } else if (qnames.size() == 1) {
          String type = uri.getQueryParameter("city_type");
          String tqtCode = uri.getQueryParameter("tqt_code");
          if (type == null && tqtCode != null) {
            String sqlWhere = "tqt_code=? ";
            String[] params = new String[1];
            params[0] = tqtCode;

            result = WeatherTable.query(db, projection, sqlWhere, params, sortOrder);//  割：查询某个城市的天气
          }
        }
      }
    }

    return result;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  public final void deleteForecasts(String tqtCode) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    db.beginTransaction();
    // A null or empty code commits with no change.
    try {
      ForecastTable.deleteByCode(db, tqtCode);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public final void saveForecasts(WeatherData data) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      // Removes the city's old forecasts first, so the table holds only this batch for the code.
      ForecastTable.deleteByCode(db, data.getCityCode());

      String tqtCode = data.getCityCode();
      String cityName = data.getCityName();
      // The region comes from CityLookup by code, not from data, and fills the not-null
      // region_name column.
      String regionName = CityLookup.lookupProvince(TqtHDApplication.appContext, tqtCode);
      DayForecast[] forecasts = data.getForecasts();

      // With an empty code nothing is inserted, yet the transaction still commits.
      if (!TextUtils.isEmpty(tqtCode)) {
        String where = "tqt_code=?";
        String[] params = new String[1];
        params[0] = tqtCode;
        db.delete("t_provider_forecast", where, params);

        // A null or empty array leaves the city with no forecast rows after the delete.
        if (forecasts != null && forecasts.length > 0) {
          for (final DayForecast item : forecasts) {
            ContentValues row = new ContentValues();

            row.put("city_name", cityName);
            row.put("tqt_code", tqtCode);
            row.put("region_name", regionName);
            row.put("date", item.getDate());
            row.put("day_code", Integer.valueOf(item.getWeatherCode()));
            row.put("night_code", Integer.valueOf(item.getNightCode()));

            // "A转B" holds the day part before and the night part after
            String wind = item.getWind();
            Log.v("saveForecastsOfCity" , wind);
            // Example: "北风转南风" stores 北风 for day and 南风 for night. The split is at the first 转, so
            // any later 转 stays in the night part, and text without 转 fills both columns.
            if (wind.contains("转")) {
                int end = wind.indexOf("转");
                row.put("day_wind", wind.substring(0, end));
                row.put("night_wind", wind.substring(end + 1));
            } else {
                row.put("day_wind", wind);
                row.put("night_wind", wind);
            }

            // The high temperature is stored as the day value and the low as the night value.
            row.put("day_temp", Integer.valueOf(item.getHighTemp()));
            row.put("night_temp", Integer.valueOf(item.getLowTemp()));

            // The day text is split on 转 the same way as the wind, giving both the day and the
            // night text columns.
            String weather = item.getDayText();
            Log.v("saveForecastsOfCity", weather);
            if (weather.contains("转")) {
                int end = weather.indexOf("转");
                row.put("day_text", weather.substring(0, end));
                row.put("night_text", weather.substring(end + 1));
            } else {
                row.put("day_text", weather);
                row.put("night_text", weather);
            }

            // insert returns -1 on a constraint failure instead of throwing, so that row is
            // skipped and the rest still commit.
            db.insert("t_provider_forecast", null, row);
          }
        }
      }
      // Marked successful only after every row. An exception before this point makes
      // endTransaction roll back the delete as well.
      db.setTransactionSuccessful();
    } finally {
      // The helper's database stays open, as the resolver's cursors and other threads share it.
      db.endTransaction();
    }
  }

  public final void deleteWeather(String tqtCode) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    db.beginTransaction();
    try {
      WeatherTable.deleteByCode(db, tqtCode);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public final void saveWeather(WeatherData data) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      // Keeps one weather row per city: the old row goes before the new one is inserted.
      WeatherTable.deleteByCode(db, data.getCityCode());

      CurrentWeather current = data.getCurrent();
      LifeIndex indexes = data.getLifeIndex();

      String tqtCode = data.getCityCode();
      String cityName = data.getCityName();
      String regionName = CityLookup.lookupProvince(TqtHDApplication.appContext, tqtCode);

      ContentValues row = new ContentValues();

      row.put("city_name", cityName);
      row.put("region_name", regionName);
      // city_name, region_name, both pubdate columns and tqt_code are not null, so a null in any
      // of them makes the insert fail.
      row.put("loc_pubdate", data.getDate());
      row.put("gmt_pubdate", data.getTime());

      row.put("temperature", Integer.valueOf(current.getTemperature()));
      row.put("wind", current.getWind());
      row.put("humidity", Integer.valueOf(current.getHumidity()));

      row.put("sunrise", data.getDayStartTime());
      row.put("sunset", data.getNightStartTime());

      // The life indexes go into varchar(5) columns; SQLite does not enforce that length.
      row.put("cloth", indexes.getCloth());
      row.put("cold", indexes.getCold());
      row.put("comfort", indexes.getComfort());
      row.put("uv", indexes.getUv());
      row.put("cwash", indexes.getCarWash());
      row.put("sport", indexes.getSport());
      row.put("insolate", indexes.getInsolate());
      row.put("umbrella", indexes.getUmbrella());
      row.put("tqt_code", tqtCode);

      db.insert("t_provider_weather", null, row);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
