/*
 * Static helpers for t_provider_forecast, which holds per-day forecasts keyed by city code: the
 * create statement, a query wrapper and deletion by code. TqtProvider calls them inside its own
 * transactions.
 */
package sina.mobile.tianqitonghd.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class ForecastTable {
	
  public static Cursor query(final SQLiteDatabase db, final String[] projection, final String selection,
      final String[] selectionArgs, final String sortOrder) {

    // Selection and arguments pass straight through with no grouping, so callers bind their values
    // through ? placeholders.
    return db.query("t_provider_forecast", projection, selection, selectionArgs, null,
        null, sortOrder);

  }

  public static String createTableSql() {
    StringBuilder sb = new StringBuilder();

    // Each row is one date for one city. Day and night have separate code, temperature, text and
    // wind columns, and tqt_code ties the rows to their city.
    sb.append("create table ").append("t_provider_forecast").append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("city_name varchar(30) not null, ")
        .append("region_name varchar(20) not null, ")
        .append("date varchar(10) not null, ")
        .append("day_code integer, ").append("day_temp integer, ")
        .append("day_text varchar(10), ").append("day_wind varchar(15), ")
        .append("night_code integer, ").append("night_temp integer, ")
        .append("night_text varchar(10), ").append("night_wind varchar(15), ")
        .append("tqt_code varchar(16) not null ").append(")");

    return sb.toString();
  }

  public static void deleteByCode(SQLiteDatabase db, final String tqtCode) {
    // A null or empty code is skipped, so no delete runs.
    if (!TextUtils.isEmpty(tqtCode)) {
      db.delete("t_provider_forecast", "tqt_code=?",
          new String[] { tqtCode });
    }
  }

}
