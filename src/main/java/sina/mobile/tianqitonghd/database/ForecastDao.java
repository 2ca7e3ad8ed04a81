/*
 * Static helpers for rows of t_forecast, keyed by the city_code column. A city's normal forecast
 * rows use its plain code, and a single history row uses the code with "_hist" appended. Save
 * replaces a city's rows and load reads up to five of them back into a fixed array. None of these
 * methods opens a transaction, so they run inside whatever transaction the caller has open on db.
 */
package sina.mobile.tianqitonghd.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import sina.mobile.tianqitonghd.cache.DayForecast;

final class ForecastDao {

    /**
     * A null or empty code deletes nothing. The match is exact, so the city's "_hist" row is left
     * in place.
     */
    public static void deleteForecasts(SQLiteDatabase db, String cityCode) {

        if (!TextUtils.isEmpty(cityCode)) {

            db.delete("t_forecast", "city_code=?", new String[] {
                    cityCode
            });
        }
    }

    /**
     * Replaces every forecast row for the city; a null or empty array leaves the city with none.
     * An empty code skips both the delete and the inserts.
     */
    public static void saveForecasts(final SQLiteDatabase db, final String cityCode, final DayForecast[] forecasts) {

        if (!TextUtils.isEmpty(cityCode)) {

            db.delete("t_forecast", "city_code=?", new String[] {
                    cityCode
            });

            if (forecasts == null || forecasts.length <= 0) {
                return;
            }

            // Each array element is dereferenced, so the array may not contain nulls.
            for (DayForecast day : forecasts) {

                ContentValues values = new ContentValues();
                values.put("city_code", cityCode);
                values.put("date", day.getDate());
                values.put("code", day.getWeatherCode());
                values.put("code2", day.getNightCode());
                // Each getter goes to its own column. loadForecasts and the history read reverse
                // exactly this mapping.
                values.put("wind", day.getWind());
                values.put("high", day.getHighTemp());
                values.put("low", day.getLowTemp());
                values.put("text", day.getDayText());

                db.insert("t_forecast", null, values);
            }
        }
    }

    /**
     * 删除历史天气.
     *
     * @param db SQLiteDatabase
     * @param cityCode 城市代码
     */
    public static void deleteHistForecasts(SQLiteDatabase db, String cityCode) {

        // Only the history row goes; for code "X" the delete matches city_code "X_hist" and leaves
        // the "X" rows alone.
        if (!TextUtils.isEmpty(cityCode)) {

            db.delete("t_forecast", "city_code=?", new String[] {
                    cityCode + "_hist"
            });
        }
    }

    /**
     * 获取指定城市的天气预报.
     *
     * @param db SQLiteDatabase
     * @param cityCode 城市代码
     * @return DayForecast[]
     */
    public static DayForecast[] loadForecasts(SQLiteDatabase db, String cityCode) {

        // Returned as null when the city has no rows.
        DayForecast[] forecasts = null;
        Cursor cursor = db.query("t_forecast", null, "city_code=?", new String[] {
                cityCode
        }, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            // The size is fixed at five. With three rows, indexes 3 and 4 stay null, and rows past
            // the fifth are never read. No ordering is requested, so slots fill in the order the
            // query returns rows.
            forecasts = new DayForecast[5];

            int i = 0;

            while (true) {

                DayForecast forecast = new DayForecast();

                // code and code2 are integer columns, so they are read with getInt while the rest
                // are read as strings.
                int code = cursor.getInt(cursor.getColumnIndex("code"));
                forecast.setWeatherCode(code);
                code = cursor.getInt(cursor.getColumnIndex("code2"));
                forecast.setNightCode(code);
                String text = cursor.getString(cursor.getColumnIndex("date"));
                forecast.setDate(text);
                text = cursor.getString(cursor.getColumnIndex("high"));
                forecast.setHighTemp(text);
                text = cursor.getString(cursor.getColumnIndex("low"));
                forecast.setLowTemp(text);
                text = cursor.getString(cursor.getColumnIndex("wind"));
                forecast.setWind(text);
                text = cursor.getString(cursor.getColumnIndex("text"));
                forecast.setDayText(text);

                forecasts[i] = forecast;

                i++;

                // Stops at the end of the cursor or once the fifth slot is filled, so i never
                // indexes past the array.
                if (!cursor.moveToNext() || i >= 5) {
                    break;
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return forecasts;
    }
}
