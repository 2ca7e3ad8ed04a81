/*
 * Opens the provider's SQLite file at schema version 1 and creates the forecast and
 * current-weather tables from the SQL their table classes build.
 */
package sina.mobile.tianqitonghd.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

  public DatabaseHelper(Context context) {
    super(context, "tqt_provider_hd.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(ForecastTable.createTableSql());//  割：建立天气预报
    db.execSQL(WeatherTable.createTableSql());//  割：建立天气情况
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change drops both tables and rebuilds them empty, discarding every cached row.
    // These names must match the ones the table classes use.
    db.execSQL("DROP TABLE IF EXISTS t_provider_forecast");
    db.execSQL("DROP TABLE IF EXISTS t_provider_weather");
    db.execSQL(ForecastTable.createTableSql());
    db.execSQL(WeatherTable.createTableSql());
  }
}
