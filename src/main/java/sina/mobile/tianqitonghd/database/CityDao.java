/*
 * Reads and replaces the saved city list in the t_city table through a database handle given to
 * the constructor. loadCities turns each row into a CityInfo. saveCities empties the table and
 * then inserts one row per entry inside a single transaction.
 */
package sina.mobile.tianqitonghd.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import sina.mobile.tianqitonghd.cache.CityInfo;

/**
 * 城市数据库操作类
 */
final class CityDao {

    /**
     * Used by both methods but never opened or closed here, so the caller must keep it open for
     * the length of each call.
     */
    private SQLiteDatabase database;

    /**
     * 创建CityDao实例.
     *
     * @param database SQLiteDatabase
     */
    public CityDao(final SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 从数据库加载城市信息.
     *
     * @return ArrayList
     */
    public ArrayList  loadCities() {

        // Stays null when the query returns no cursor or no rows, so callers get null rather than
        // an empty list.
        ArrayList cities = null;
        SQLiteDatabase db = this.database;

        Cursor cursor = db.query("t_city", null, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            cities = new ArrayList();

            do {
                CityInfo city = new CityInfo();
                // The code column feeds setCode and the name column feeds setName. This mirrors
                // saveCities, which writes them the same way.
                String str = cursor.getString(cursor.getColumnIndex("code"));
                city.setCode(str);
                str = cursor.getString(cursor.getColumnIndex("name"));
                city.setName(str);

                cities.add(city);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return cities;
    }

    /**
     * 将城市信息保存到数据库.
     *
     * @param citiesList 待保存的城市信息
     */
    public void saveCities(final ArrayList citiesList) {

        SQLiteDatabase db = this.database;

        // The delete runs before the empty check and outside the transaction, so passing null or
        // an empty list still clears every stored city.
        db.delete("t_city", null, null);

        if (citiesList == null || citiesList.isEmpty()) {
            return;
        }

        db.beginTransaction();

        for (Object c : citiesList) {

            // Every element must be a CityInfo, because the raw list is cast element by element.
            CityInfo city = (CityInfo) c;

            ContentValues values = new ContentValues();
            values.put("code", city.getCode());

            values.put("name", city.getName());

            db.insert("t_city", null, values);
        }

        // Marking the transaction successful before ending it commits all the inserts together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
