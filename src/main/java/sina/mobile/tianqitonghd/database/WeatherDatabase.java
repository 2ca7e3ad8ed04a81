/*
 * A single shared instance that stores and restores each city's weather in the local SQLite file.
 * Every public method opens the database, does its work and closes it again, so no connection is
 * held between calls. Writes and deletes group their table changes in one transaction and also
 * pass the same city to TqtProvider. saveWeather spreads one WeatherData across t_weather,
 * t_forecast (including a "_hist" row for today) and t_warning, and loadWeather rebuilds it from
 * those tables into a map keyed by city code. setContext must be called before any other method,
 * because opening the database needs the context.
 */
package sina.mobile.tianqitonghd.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.AirQuality;
import sina.mobile.tianqitonghd.cache.CurrentWeather;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.LifeIndex;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.provider.TqtProvider;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

/**
 * 天气数据库
 */
public final class WeatherDatabase {

    /**
     * Created eagerly, so every caller shares this one object and its database field.
     */
    private static WeatherDatabase instance = new WeatherDatabase();

    /**
     * 获取WeatherDatabase实例.
     *
     * @return WeatherDatabase
     */
    public static WeatherDatabase getInstance() {

        return WeatherDatabase.instance;
    }

    /**
     * Passed to WeatherDbHelper on each open; if it was never set, the helper is built without a
     * context.
     */
    private Context context;

    /**
     * Null between public calls, because closeDatabase clears it after each one.
     */
    private SQLiteDatabase database;

    /**
     * 数据库打开, 如果database为null或未打开,
     * 则通过WeatherDbHelper获取可写数据库
     */
    private void openDatabase() {

        Logger.debugText("tqt_hd.db", "Database open::");

        // An existing open handle is reused; otherwise a new helper is built and asked for a
        // writable database.
        if (this.database == null || !this.database.isOpen()) {
            WeatherDbHelper helper = new WeatherDbHelper(this.context);
            this.database = helper.getWritableDatabase();
        }
    }

    /**
     * 数据库关闭, 并将引用置为null
     */
    private void closeDatabase() {

        Logger.debugText("tqt_hd.db", "Database close::");

        // Clearing the reference forces the next openDatabase to build a fresh helper.
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
            this.database = null;
        }
    }

    /**
     * 设置Context.
     *
     * @param context Context
     */
    public void setContext(final Context context) {

        this.context = context;
    }

    /**
     * 删除指定城市天气信息.
     *
     * @param cityCode 城市代码
     */
    public void deleteWeather(final String cityCode) {

        this.openDatabase();

        SQLiteDatabase db = this.database;

        // Groups the forecast, history, warning and weather deletes so they commit together.
        db.beginTransaction();

        // The provider is obtained with the application context rather than the context set on
        // this object.
        TqtProvider provider = TqtProvider.getInstance(TqtHDApplication.appContext);

        ForecastDao.deleteForecasts(db, cityCode);
        // Also removes the city's "_hist" history row, which deleteForecasts leaves behind.
        ForecastDao.deleteHistForecasts(db, cityCode);
        WarningDao.deleteWarnings(db, cityCode);

        provider.deleteForecasts(cityCode);
        provider.deleteWeather(cityCode);

        // Unlike the DAO helpers, this delete has no empty-code check.
        db.delete("t_weather", "city_code=?", new String[] {cityCode});

        db.setTransactionSuccessful();
        db.endTransaction();

        // Closed only after endTransaction, so the commit happens on the open handle.
        this.closeDatabase();
    }

    /**
     * 将城市信息保存或更新到数据库.
     *
     * @param cities 待保存的城市信息
     */
    public void saveCities(final ArrayList cities) {
        // CityDao runs its own transaction on the handle opened here.
        Logger.debug(LogLevel.MA_XING_LIANG, "saveCities");
        this.openDatabase();

        new CityDao(this.database).saveCities(cities);

        this.closeDatabase();
    }

    /**
     * Replaces everything stored for one city: it clears the old rows, inserts a new t_weather
     * row, forecasts, a history row and warnings, then commits once. getCurrent, getAirQuality and
     * getLifeIndex are dereferenced without checks, so all three must be non-null.
     */
    public void saveWeather(final WeatherData weatherData) {


        this.openDatabase();

        final SQLiteDatabase db = this.database;

        db.beginTransaction();

        final TqtProvider provider = TqtProvider.getInstance(TqtHDApplication.appContext);

        // Old rows are removed first, so the inserts below never duplicate an earlier save for the
        // same city.
        ForecastDao.deleteForecasts(db, weatherData.getCityCode());
        ForecastDao.deleteHistForecasts(db, weatherData.getCityCode());
        WarningDao.deleteWarnings(db, weatherData.getCityCode());

        // After this delete and the insert below, t_weather holds one row per city code.
        db.delete("t_weather", "city_code=?", new String[] {
                weatherData.getCityCode()
        });

        ContentValues values = new ContentValues();

        values.put("city_code", weatherData.getCityCode());
        values.put("pub_time", weatherData.getDate());
        values.put("pub_gm_time", weatherData.getTime());
        values.put("sun_rise", weatherData.getDayStartTime());
        values.put("sun_set", weatherData.getNightStartTime());

        CurrentWeather current = weatherData.getCurrent();

        // Some current-weather fields go into columns whose names differ from them; for
        // example, the weather index is stored in c_ycode. loadWeather reads the same columns
        // back into the same setters, so both sides must change together.
        values.put("c_code", current.getWeatherCode());
        values.put("c_ycode", current.getWeatherIndex());
        values.put("c_humidity", current.getHumidity());
        values.put("c_pm", current.getPm());
        values.put("c_temp", current.getTemperature());
        values.put("c_wind", current.getWind());

        // The air-quality fields are plain fields, read directly rather than through getters.
        AirQuality quality = weatherData.getAirQuality();

        values.put("p_level", quality.level);
        values.put("p_value", quality.value);
        values.put("p_critical", quality.critical);
        values.put("p_description", quality.description);
        values.put("p_brief", quality.brief);
        values.put("p_detail", quality.detail);
        values.put("p_source", quality.source);
        values.put("p_pm10", quality.pm10);
        values.put("p_pm25", quality.pm25);
        values.put("p_no2", quality.no2);
        values.put("p_so2", quality.so2);
        values.put("p_time", quality.time);

        LifeIndex index = weatherData.getLifeIndex();

        values.put("l_car", index.getCar());
        values.put("l_car2", index.getCar2());
        values.put("l_uv", index.getUv());
        values.put("l_uv_detail", index.getUvDetail());
        values.put("l_cloth", index.getCloth());
        values.put("l_cloth_detail", index.getClothDetail());
        values.put("l_cold", index.getCold());
        values.put("l_cold_detail", index.getColdDetail());
        values.put("l_comfort", index.getComfort());
        values.put("l_comfort_detail", index.getComfortDetail());
        values.put("l_cwash", index.getCarWash());
        values.put("l_cwash_detail", index.getCarWashDetail());
        values.put("l_insolate", index.getInsolate());
        values.put("l_insolate_detail", index.getInsolateDetail());
        values.put("l_sport", index.getSport());
        values.put("l_sport_detail", index.getSportDetail());
        values.put("l_umbrella", index.getUmbrella());
        values.put("l_umbrella_detail", index.getUmbrellaDetail());

        db.insert("t_weather", null, values);

        // saveForecasts deletes the city's rows again before inserting them, which is harmless
        // here because they were just cleared.
        ForecastDao.saveForecasts(db, weatherData.getCityCode(), weatherData.getForecasts());

        // The provider receives the whole WeatherData, not the values written above.
        provider.saveForecasts(weatherData);
        provider.saveWeather(weatherData);

        String cityCode = weatherData.getCityCode();
        // Today's forecast is kept apart from the forecast array as the city's history row.
        DayForecast historyForecast = weatherData.getToday();

        if (!TextUtils.isEmpty(cityCode)) {

            // For code "X" this gives "X_hist", which loadForecasts("X") never matches, so the
            // history row stays out of the normal forecast array.
            String code = cityCode + "_hist";

            // Keeps at most one history row per city.
            db.delete("t_forecast", "city_code=?", new String[] {
                    code
            });

            // With no today forecast, the city is left without a history row.
            if (historyForecast != null) {

                values = new ContentValues();

                values.put("city_code", code);
                values.put("date", historyForecast.getDate());
                values.put("code", historyForecast.getWeatherCode());
                values.put("code2", historyForecast.getNightCode());
                // Uses the same column mapping as ForecastDao.saveForecasts, so the shared
                // forecast loader can read this row.
                values.put("wind", historyForecast.getWind());
                values.put("high", historyForecast.getHighTemp());
                values.put("low", historyForecast.getLowTemp());
                values.put("text", historyForecast.getDayText());

                db.insert("t_forecast", null, values);
            }
        }

        // saveWarnings deletes the city's warnings again before inserting the new list.
        WarningDao.saveWarnings(db, weatherData.getCityCode(), weatherData.getAlerts());

        // Only reached if nothing above throws; the commit then covers every table written in this
        // call.
        db.setTransactionSuccessful();
        db.endTransaction();

        this.closeDatabase();
    }

    /**
     * Returns null when t_city has no rows, as CityDao.loadCities does.
     */
    public ArrayList loadCities() {

        this.openDatabase();

        ArrayList result = new CityDao(this.database).loadCities();

        this.closeDatabase();

        return result;
    }

    /**
     * Returns null when t_weather is empty, otherwise a map from city code to a rebuilt
     * WeatherData. Forecast, history and warning queries run on the same handle while the outer
     * cursor is still open.
     */
    public HashMap loadWeather() {

        this.openDatabase();

        HashMap weathers = null;

        SQLiteDatabase db = this.database;

        Cursor cursor = db.query("t_weather", null, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            weathers = new HashMap();

            while (true) {

                WeatherData weather = new WeatherData();
                // Every entry rebuilt from storage is marked visible with "yes".
                weather.setVisible("yes");
                String cityCode = cursor.getString(cursor.getColumnIndex("city_code"));

                // The stored city_code is the city id: it is set as the code and keys the map
                // below.
                weather.setCityCode(cityCode);
                String str = cursor.getString(cursor.getColumnIndex("pub_time"));

                weather.setDate(str);
                str = cursor.getString(cursor.getColumnIndex("pub_gm_time"));

                weather.setTime(str);
                str = cursor.getString(cursor.getColumnIndex("sun_rise"));

                weather.setDayStartTime(str);
                str = cursor.getString(cursor.getColumnIndex("sun_set"));

                weather.setNightStartTime(str);

                // Values are written into the LifeIndex the new WeatherData returns, rather than
                // into a new object.
                LifeIndex index = weather.getLifeIndex();
                index.setCar(cursor.getString(cursor.getColumnIndex("l_car")));
                index.setCar2(cursor.getString(cursor.getColumnIndex("l_car2")));
                index.setCloth(cursor.getString(cursor.getColumnIndex("l_cloth")));
                index.setClothDetail(cursor.getString(cursor.getColumnIndex("l_cloth_detail")));
                index.setCold(cursor.getString(cursor.getColumnIndex("l_cold")));
                index.setColdDetail(cursor.getString(cursor.getColumnIndex("l_cold_detail")));
                index.setComfort(cursor.getString(cursor.getColumnIndex("l_comfort")));
                index.setComfortDetail(cursor.getString(cursor.getColumnIndex("l_comfort_detail")));
                index.setCarWash(cursor.getString(cursor.getColumnIndex("l_cwash")));
                index.setCarWashDetail(cursor.getString(cursor.getColumnIndex("l_cwash_detail")));
                index.setInsolate(cursor.getString(cursor.getColumnIndex("l_insolate")));
                index.setInsolateDetail(cursor.getString(cursor.getColumnIndex("l_insolate_detail")));
                index.setSport(cursor.getString(cursor.getColumnIndex("l_sport")));
                index.setSportDetail(cursor.getString(cursor.getColumnIndex("l_sport_detail")));
                index.setUmbrella(cursor.getString(cursor.getColumnIndex("l_umbrella")));
                index.setUmbrellaDetail(cursor.getString(cursor.getColumnIndex("l_umbrella_detail")));
                index.setUv(cursor.getString(cursor.getColumnIndex("l_uv")));
                index.setUvDetail(cursor.getString(cursor.getColumnIndex("l_uv_detail")));

                // As with the life index, the AirQuality held by the new WeatherData is filled in
                // place.
                AirQuality quality = weather.getAirQuality();
                quality.brief = cursor.getString(cursor.getColumnIndex("p_brief"));
                quality.critical = cursor.getString(cursor.getColumnIndex("p_critical"));
                quality.description = cursor.getString(cursor.getColumnIndex("p_description"));
                quality.detail = cursor.getString(cursor.getColumnIndex("p_detail"));
                quality.level = cursor.getString(cursor.getColumnIndex("p_level"));
                quality.no2 = cursor.getString(cursor.getColumnIndex("p_no2"));
                quality.pm10 = cursor.getString(cursor.getColumnIndex("p_pm10"));
                quality.pm25 = cursor.getString(cursor.getColumnIndex("p_pm25"));
                quality.so2 = cursor.getString(cursor.getColumnIndex("p_so2"));
                quality.source = cursor.getString(cursor.getColumnIndex("p_source"));
                quality.value = cursor.getString(cursor.getColumnIndex("p_value"));
                quality.time = cursor.getString(cursor.getColumnIndex("p_time"));

                // c_code and c_ycode are integer columns, read with getInt; the other current
                // fields are strings.
                CurrentWeather current = weather.getCurrent();
                int i = cursor.getInt(cursor.getColumnIndex("c_code"));

                current.setWeatherCode(i);
                str = cursor.getString(cursor.getColumnIndex("c_humidity"));

                current.setHumidity(str);
                str = cursor.getString(cursor.getColumnIndex("c_pm"));

                current.setPm(str);
                str = cursor.getString(cursor.getColumnIndex("c_temp"));

                current.setTemperature(str);
                str = cursor.getString(cursor.getColumnIndex("c_wind"));

                current.setWind(str);
                i = cursor.getInt(cursor.getColumnIndex("c_ycode"));

                current.setWeatherIndex(i);

                // Null when the city has no forecast rows, and otherwise up to five entries with
                // unused slots left null.
                DayForecast[] forecasts = ForecastDao.loadForecasts(db, weather.getCityCode());
                weather.setForecasts(forecasts);

                String code = weather.getCityCode();
                String histCode = code + "_hist";
                Cursor days = db.query("t_forecast", null, "city_code=?", new String[] {
                        histCode
                }, null, null, null);

                // Always set on the weather, so a city with no history row still gets an empty
                // DayForecast rather than null.
                DayForecast day = new DayForecast();
                if (days != null && days.moveToFirst()) {
                    i = days.getInt(days.getColumnIndex("code"));
                    day.setWeatherCode(i);

                    i = days.getInt(days.getColumnIndex("code2"));
                    day.setNightCode(i);

                    str = days.getString(days.getColumnIndex("date"));
                    day.setDate(str);

                    // Reads the history row with the same mapping used when it was written
                    // in saveWeather.
                    str = days.getString(days.getColumnIndex("high"));
                    day.setHighTemp(str);
                    str = days.getString(days.getColumnIndex("low"));
                    day.setLowTemp(str);
                    str = days.getString(days.getColumnIndex("wind"));
                    day.setWind(str);

                    str = days.getString(days.getColumnIndex("text"));
                    day.setDayText(str);
                }

                // Closed for each city before moving to the next row of the outer cursor.
                if (days != null) {
                    days.close();
                }

                weather.setToday(day);

                ArrayList warnings = WarningDao.loadWarnings(db, weather.getCityCode());
                weather.setAlerts(warnings);

                // Keyed by city code; if two rows shared a code, the later one would replace the
                // earlier. saveWeather keeps one row per code.
                weathers.put(weather.getCityCode(), weather);

                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }

        // The outer cursor is closed before the database itself is closed.
        if (cursor != null) {
            cursor.close();
        }

        this.closeDatabase();

        return weathers;
    }
}
