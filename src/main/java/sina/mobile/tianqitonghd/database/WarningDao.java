/*
 * Static helpers that keep a city's weather warnings in t_warning, one row per WarningInfo, keyed
 * by city_code. saveWarnings replaces a city's rows, loadWarnings rebuilds WarningInfo objects
 * from them and deleteWarnings removes them. Like the forecast helpers, these open no transaction
 * of their own and run inside the caller's.
 */
package sina.mobile.tianqitonghd.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import sina.mobile.tianqitonghd.cache.WarningInfo;
import sina.mobile.tianqitonghd.cache.WeatherData;

/**
 * 天气预警数据库操作类
 */
final class WarningDao {

    /**
     * 获取指定城市的所有预警信息.
     *
     * @param db SQLiteDatabase
     * @param cityCode 城市代码
     * @return ArrayList
     */
    public static ArrayList loadWarnings(SQLiteDatabase db, String cityCode) {

        // Unlike the city and forecast loaders, this returns an empty list, not null, when no rows
        // match.
        ArrayList warnings = new ArrayList();

        // Unlike save and delete, there is no empty-code check here, so the code is bound into the
        // query as given.
        String sql = "city_code=?";
        Cursor cursor = db.query("t_warning", null, sql, new String[] {
                cityCode
        }, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            do {

                // Each warning is built around a fresh WeatherData, not the one being loaded for
                // the city.
                WarningInfo info = new WarningInfo(new WeatherData() );

                // Columns are read back into the same fields saveWarnings wrote them from. Both
                // methods must stay in step.
                String text = cursor.getString(cursor.getColumnIndex("address"));
                info.setAddress(text);
                text = cursor.getString(cursor.getColumnIndex("website"));
                info.setWebsite(text);
                text = cursor.getString(cursor.getColumnIndex("level"));
                info.setColor(text);
                text = cursor.getString(cursor.getColumnIndex("type"));
                info.setType(text);
                text = cursor.getString(cursor.getColumnIndex("text"));
                info.setContent(text);
                text = cursor.getString(cursor.getColumnIndex("pubdate"));
                info.setPublishTime(text);

                warnings.add(info);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return warnings;
    }

    /**
     * 保存所有预警信息.
     *
     * @param cityCode 城市代码
     * @param warnings 待保存的预警信息
     * @param db       SQLiteDatabase
     */
    public static void saveWarnings(SQLiteDatabase db, String cityCode, ArrayList warnings) {

        // A null or empty code makes the whole call a no-op, including the delete.
        if (!TextUtils.isEmpty(cityCode)) {

            db.delete("t_warning", "city_code=?", new String[] {
                    cityCode
            });

            // Checked after the delete, so a null or empty list clears the city's warnings.
            if (warnings == null || warnings.isEmpty()) {
                return;
            }

            for (Object w : warnings) {

                // Every element must be a WarningInfo, since the raw list is cast element by
                // element.
                WarningInfo info = (WarningInfo) w;

                ContentValues values = new ContentValues();
                values.put("city_code", cityCode);
                values.put("website", info.getWebsite());
                values.put("address", info.getAddress());
                // The colour value is stored in the level column.
                values.put("level", info.getColor());
                values.put("type", info.getType());
                values.put("pubdate", info.getPublishTime());
                values.put("text", info.getContent());

                db.insert("t_warning", null, values);
            }
        }
    }

    /**
     * 删除指定城市的天气预警信息.
     *
     * @param db       SQLiteDatabase
     * @param cityCode 城市代码
     */
    public static void deleteWarnings(SQLiteDatabase db, String cityCode) {

        // A null or empty code deletes nothing.
        if (!TextUtils.isEmpty(cityCode)) {
            db.delete("t_warning", "city_code=?", new String[] {
                    cityCode
            });
        }
    }
}
