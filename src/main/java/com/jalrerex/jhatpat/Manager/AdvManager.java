/*
 * Keeps a local copy of add_category rows in the shared JhatpatDB helper. Rows go in one at a time
 * with insertAdv and come back together from getAdvCategory. deleteAdv empties the table. Each
 * call gets a database handle from the helper and stores it in db, so the next call replaces it.
 */
package com.jalrerex.jhatpat.Manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrerex.jhatpat.Bean.AdvBean;
import com.jalrerex.jhatpat.Database.JhatpatDB;

import java.util.ArrayList;

public class AdvManager {

    JhatpatDB jatpatDB;
    SQLiteDatabase db;

    public AdvManager(Context mContext) {
        jatpatDB = JhatpatDB.getInstance(mContext);
    }

    public long insertAdv(AdvBean advBean) {
        ContentValues cv = new ContentValues();
        cv.put("category_id", advBean.getCategory_id());
        cv.put("Category_name", advBean.getCategory_name());
        db = jatpatDB.getWritableDatabase();
        // Returns the new row id, which is the autoincrement id column, or -1 if SQLite rejects
        // the insert.
        return db.insert("add_category", null, cv);

    }

    public void deleteAdv() {
        String sql = "DELETE FROM add_category";
        db = jatpatDB.getWritableDatabase();
        db.execSQL(sql);
    }

    public ArrayList<AdvBean> getAdvCategory() {
        ArrayList<AdvBean> alAdv = new ArrayList<>();
        String sql = "SELECT * FROM add_category";
        db = jatpatDB.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        // Reads columns by position in table order: 0 id, 1 category_id and 2 Category_name; both
        // ids are TEXT-free integers except category_id, which the table stores as TEXT.
        while (c.moveToNext()) {
            AdvBean adv = new AdvBean();
            adv.setId(c.getInt(0));
            adv.setCategory_id(c.getString(1));
            adv.setCategory_name(c.getString(2));
            alAdv.add(adv);
        }
        return alAdv;
    }
}
