/*
 * Caches a list of cities in the city table through the shared JhatpatDB helper. Rows are inserted
 * one by one with insertCity, counted with rowCount, and either read in full or filtered by a name
 * prefix. deleteCity empties the table.
 */
package com.jalrerex.jhatpat.Manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalrerex.jhatpat.Bean.CityBean;
import com.jalrerex.jhatpat.Database.JhatpatDB;

import java.util.ArrayList;

public class CityManager {
    JhatpatDB jhatpatDB;
    SQLiteDatabase db;

    public CityManager(Context mContext) {
        jhatpatDB = JhatpatDB.getInstance(mContext);
    }

    public long insertCity(CityBean cb) {
        ContentValues cv = new ContentValues();
        cv.put("city_id", cb.getCity_id());
        cv.put("city_name", cb.getCity_name());
        db = jhatpatDB.getWritableDatabase();
        // Returns the new autoincrement id, or -1 if the insert fails.
        return db.insert("city", null, cv);

    }

    public int rowCount() {
        int rowCount = 0;
        String sql = "SELECT COUNT(*) FROM city";
        db = jhatpatDB.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        // The count query yields one row, so an empty table returns 0.
        while (c.moveToNext()) {
            rowCount = c.getInt(0);
        }
        c.close();
        return rowCount;

    }

    public ArrayList<CityBean> getCity() {
        ArrayList<CityBean> alCity = new ArrayList<CityBean>();
        String sql = "SELECT * FROM city";
        db = jhatpatDB.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            CityBean cb = new CityBean();
            // Index 0, the local autoincrement id, is skipped; only the city_id and the name reach
            // the bean.
            cb.setCity_id(c.getInt(1));
            cb.setCity_name(c.getString(2));
            alCity.add(cb);
        }
        c.close();
        return alCity;
    }

    /**
     * Matches cities whose name starts with the given text. For example, "Del" becomes the pattern
     * "Del%" and matches "Delhi". SQLite LIKE ignores case for ASCII letters by default, and any %
     * or _ in the input acts as a wildcard.
     */
    public ArrayList<CityBean> getCity(String city_name) {
        ArrayList<CityBean> alCity = new ArrayList<CityBean>();
        String sql = "SELECT * FROM city WHERE city_name LIKE ?";
        Log.e("sql", "" + sql);
        db = jhatpatDB.getReadableDatabase();
        // The text is bound as an argument rather than joined into the SQL, so quotes in a city
        // name cannot break the statement.
        Cursor c = db.rawQuery(sql, new String[]{city_name + "%"});
        while (c.moveToNext()) {
            CityBean cb = new CityBean();
            cb.setCity_id(c.getInt(1));
            cb.setCity_name(c.getString(2));
            alCity.add(cb);
        }
        c.close();
        return alCity;
    }

    public void deleteCity() {

        String sql = "DELETE FROM city";
        db = jhatpatDB.getWritableDatabase();
        // Removes every city; the AUTOINCREMENT sequence is kept, so new ids continue from the
        // last one used.
        db.execSQL(sql);

    }

}
