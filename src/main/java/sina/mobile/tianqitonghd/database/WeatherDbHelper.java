/*
 * Defines the "tqt_hd.db" SQLite file at version 1 and creates its four tables the first time the
 * file is opened. The tables and columns are the ones the city, forecast, warning and weather code
 * reads and writes by name, so a renamed column must change in both places. onUpgrade does
 * nothing, so later schema changes here do not reach a file that already exists.
 */
package sina.mobile.tianqitonghd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 天气数据库辅助类
 */
public final class WeatherDbHelper extends SQLiteOpenHelper {

    /**
     * 创建WeatherDbHelper实例.
     *
     * @param context Context
     */
    public WeatherDbHelper(final Context context) {

        // onCreate runs only when this file does not yet exist; the last argument is the schema
        // version the helper checks on open.
        super(context, "tqt_hd.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The city list holds one row per saved city. The code and name columns are filled in by
        // CityDao, which writes and reads them in the same order.
        String createCities = "create table " + "t_city" + " ("
                + "_id integer primary key autoincrement, "
                + "code varchar(20), "
                + "name varchar(256)"
                + ")";

        // One row per city, written by saveWeather. Columns starting with c_ hold current
        // conditions, l_ the life index and p_ air quality. c_ycode and c_code are integers, while
        // the rest are text even when they hold numbers.
        String createWeather = "create table " + "t_weather" + " ("
                + "_id integer primary key autoincrement, "
                + "city_code varchar(20), "
                + "pub_time varchar(50), "
                + "pub_gm_time varchar(50), "
                + "sun_rise varchar(20), "
                + "sun_set varchar(50), "
                + "c_ycode integer, "
                + "c_code integer, "
                + "c_temp varchar(10), "
                + "c_wind varchar(50), "
                + "c_humidity varchar(50), "
                + "c_pm varchar(10), "
                + "l_cloth varchar(50), "
                + "l_cloth_detail varchar(256), "
                + "l_cold varchar(50), "
                + "l_cold_detail varchar(256), "
                + "l_comfort varchar(50), "
                + "l_comfort_detail varchar(256), "
                + "l_uv varchar(50), "
                + "l_uv_detail varchar(256), "
                + "l_cwash varchar(50), "
                + "l_cwash_detail varchar(256), "
                + "l_sport varchar(50), "
                + "l_sport_detail varchar(256), "
                + "l_insolate varchar(50), "
                + "l_insolate_detail varchar(256), "
                + "l_umbrella varchar(50), "
                + "l_umbrella_detail varchar(256), "
                + "l_car varchar(50), "
                + "l_car_detail varchar(256), "
                + "l_car2 varchar(50), "
                + "l_car2_detail varchar(256), "
                + "p_level varchar(10), "
                + "p_value varchar(50), "
                + "p_critical varchar(10), "
                + "p_description varchar(50), "
                + "p_brief varchar(10), "
                + "p_detail varchar(256), "
                + "p_source varchar(256), "
                + "p_time varchar(10), "
                + "p_pm25 varchar(10), "
                + "p_pm10 varchar(10), "
                + "p_so2 varchar(10), "
                + "p_no2 varchar(10)"
                + ")";

        // Warnings for every city share this table and are told apart by city_code. The level
        // column holds the warning colour.
        String createWarnings = "create table " + "t_warning" + " ("
                + "_id integer primary key autoincrement, "
                + "city_code varchar(50), "
                + "website varchar(256), "
                + "address varchar(256), "
                + "level varchar(10), "
                + "type varchar(10), "
                + "pubdate varchar(10), "
                + "text varchar(256)"
                + ")";

        // Holds both a city's normal forecast rows and its single history row, whose city_code
        // carries a "_hist" suffix. SQLite does not enforce varchar lengths, so the sizes here do
        // not truncate values.
        String createForecasts = "create table " + "t_forecast" + " ("
                + "_id integer primary key autoincrement, "
                + "city_code varchar(50), "
                + "date varchar(20), "
                + "code integer, "
                + "code2 integer, "
                + "wind varchar(30), "
                + "high varchar(5), "
                + "low varchar(5), "
                + "text varchar(256)"
                + ")";


        // All four statements run inside onCreate, which SQLiteOpenHelper runs in a transaction,
        // so a failure leaves none of the tables half created.
        db.execSQL(createCities);
        db.execSQL(createWeather);
        db.execSQL(createWarnings);
        db.execSQL(createForecasts);
    }

    /**
     * Has no body, so raising the version above 1 would run this without changing any existing
     * tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
