/*
 * Static helpers for t_provider_weather, which keeps one current-conditions row per city code with
 * its publish times, sunrise, sunset and life indexes: the create statement, a query wrapper and
 * deletion by code.
 */
package sina.mobile.tianqitonghd.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class WeatherTable {

  public static Cursor query(final SQLiteDatabase db, final String[] projection,
      final String selection, final String[] selectionArgs, final String sortOrder) {
    // A null projection returns every column and a null selection returns every row;
    // /city_weather_infos without parameters depends on both.
    return db.query("t_provider_weather", projection, selection,
        selectionArgs, null, null, sortOrder);
  }

  public static String createTableSql() {
    StringBuilder sb = new StringBuilder();
    sb.append("create table ").append("t_provider_weather").append(" (");
    sb.append("_id integer primary key autoincrement, ");
    // The city, region and both pubdate columns are not null, so every insert must supply them
    // along with tqt_code.
    sb.append("city_name varchar(30)not null , ");
    sb.append("region_name varchar(20)not null , ");
    sb.append("loc_pubdate varchar(20)not null , ");
    sb.append("gmt_pubdate varchar(20)not null , ");

    sb.append("temperature integer , ");
    sb.append("wind varchar(15) , ");
    sb.append("humidity integer ,");//  割：湿度
    sb.append("sunrise varchar(5), ");
    sb.append("sunset varchar(5), ");

    // life indexes
    sb.append("cloth varchar(5), ");
    sb.append("cold varchar(5), ");
    sb.append("comfort varchar(5), ");
    sb.append("uv varchar(5), ");
    sb.append("cwash varchar(5), ");
    sb.append("sport varchar(5), ");
    sb.append("insolate varchar(5), ");
    sb.append("umbrella varchar(5), ");
    // tqt_code is the key deleteByCode and the provider's single-parameter query filter on.
    sb.append("tqt_code varchar(16) not null ").append(")");

    return sb.toString();
  }

  public static void deleteByCode(SQLiteDatabase db, final String tqtCode) {
    // A null or empty code is skipped, so no delete runs.
    if (!TextUtils.isEmpty(tqtCode)) {
      db.delete("t_provider_weather", "tqt_code=?",
          new String[] { tqtCode });
    }
  }

}
