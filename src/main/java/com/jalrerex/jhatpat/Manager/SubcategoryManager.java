/*
 * Maintains the subcategory table through the shared JhatpatDB helper, where rows are keyed by
 * subcategory_id and linked to a parent through category_id. Rows are inserted with a checkStatus
 * that updatedCheckStatus can later change. getcount tests whether a subcategory id is already
 * stored. Rows can be deleted one id at a time or all together.
 */
package com.jalrerex.jhatpat.Manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrerex.jhatpat.Bean.SubCategoryBean;
import com.jalrerex.jhatpat.Database.JhatpatDB;

public class SubcategoryManager {

    JhatpatDB jhatpatDB;
    SQLiteDatabase db;

    public SubcategoryManager(Context mContext) {
        jhatpatDB = JhatpatDB.getInstance(mContext);
    }

    public long insertSubcategory(SubCategoryBean sb) {
        ContentValues cv = new ContentValues();
        cv.put("category_id", sb.getCategory_id());
        cv.put("subcategory_id", sb.getSub_cat_id());
        cv.put("subcategory_name", sb.getSub_cat_name());
        cv.put("checkStatus", sb.getCheckStatus());
        db = jhatpatDB.getWritableDatabase();
        // Returns the new autoincrement id, or -1 if SQLite rejects the row.
        return db.insert("subcategory", null, cv);
    }

    public int updatedCheckStatus(SubCategoryBean sb) {
        ContentValues cv = new ContentValues();
        cv.put("checkStatus", sb.getCheckStatus());
        db = jhatpatDB.getWritableDatabase();
        // Every row with this subcategory_id gets the new status, including duplicates; the return
        // value is the number of rows changed, 0 if the id is absent.
        return db.update("subcategory", cv, "subcategory_id = ?", new String[]{String.valueOf(sb.getSub_cat_id())});

    }

    public void deleteSubcategory(int subcategory_id) {

        // The int parameter is joined into the SQL as a number, and every row with that id is
        // removed.
        String sql = "DELETE FROM subcategory WHERE subcategory_id = " + subcategory_id;

        db = jhatpatDB.getWritableDatabase();
        db.execSQL(sql);

    }


    /**
     * Returns how many rows have the given subcategory_id; 0 means it is not stored, and a value
     * above 1 means it was inserted more than once.
     */
    public int getcount(int sub_cat_id) {
        int count = 0;

        String sql = "SELECT COUNT(*) FROM subcategory WHERE  subcategory_id=" + sub_cat_id;
        db = jhatpatDB.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            count = c.getInt(0);
        }


        return count;

    }
    public void allDeleteSubcategory() {

        // Clears every subcategory row, whatever its parent category.
        String sql = "DELETE FROM subcategory";

        db = jhatpatDB.getWritableDatabase();
        db.execSQL(sql);

    }
}
