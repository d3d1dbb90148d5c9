/*
 * Reads and writes the category_db and subcategory tables through the single JhatpatDB helper.
 * Categories are stored under their server id column next to an autoincrement local_id. Callers
 * insert rows, change checkStatus with updateCategory, and then query checked categories, checked
 * subcategories, or picked categories that have no subcategory rows yet. Each method gets a fresh
 * handle from the helper and stores it in a field that the next call overwrites.
 */
package com.jalrerex.jhatpat.Manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalrerex.jhatpat.Bean.CategoryBean;
import com.jalrerex.jhatpat.Bean.SubCategoryBean;
import com.jalrerex.jhatpat.Database.JhatpatDB;

import java.util.ArrayList;

/**
 * Access to category_db and subcategory. checkStatus 1 marks a checked category; getPickedCategory
 * selects categories at status 2.
 */
public class CategoryManager {

    JhatpatDB jatpatDB;
    SQLiteDatabase db;
    SQLiteDatabase db1;

    public CategoryManager(Context mContext) {
        jatpatDB = JhatpatDB.getInstance(mContext);

    }

    public long insertCategory(CategoryBean cb) {
        ContentValues cv = new ContentValues();
        cv.put("id", cb.getId());
        cv.put("name", cb.getName());
        cv.put("hasChildren", cb.getHasChildren());
        cv.put("checkStatus", cb.getCheckStatus());
        db = jatpatDB.getWritableDatabase();
        // Returns the new local_id from the autoincrement key, or -1 if the insert fails.
        return db.insert("category_db", null, cv);
    }


    public int rowCount() {
        int rowCount = 0;
        String sql = "SELECT COUNT(*) FROM category_db";
        db = jatpatDB.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        // COUNT(*) always yields one row, so this loop runs once, and an empty table gives 0.
        while (c.moveToNext()) {
            rowCount = c.getInt(0);
        }
        c.close();
        return rowCount;

    }

    public ArrayList<CategoryBean> showCategory() {
        ArrayList<CategoryBean> alCategory = new ArrayList<CategoryBean>();
        String sql = "SELECT * FROM category_db";
        db = jatpatDB.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            CategoryBean cb = new CategoryBean();
            // Index 0 is local_id and is skipped, as is 3, hasChildren, so the bean carries the
            // server id, the name and the status.
            cb.setId(c.getInt(1));
            cb.setName(c.getString(2));
            cb.setCheckStatus(c.getInt(4));
            alCategory.add(cb);
        }
        c.close();
        return alCategory;
    }

    public int updateCategory(CategoryBean cb) {
        ContentValues cv = new ContentValues();
        cv.put("checkStatus", cb.getCheckStatus());
        db = jatpatDB.getWritableDatabase();
        // Matches on the server id, not local_id, so every duplicate row with that id changes; the
        // return value is the number of rows changed, 0 if the id is absent.
        int update = db.update("category_db", cv,
                "id = ?", new String[]{String.valueOf(cb.getId())});

        return update;

    }

    public ArrayList<CategoryBean> getCheckedCategory() {
        ArrayList<CategoryBean> alcategory = new ArrayList<CategoryBean>();
        // Only status 1; rows picked at status 2 are not included.
        String sql = "SELECT * FROM category_db WHERE checkStatus =1";
        db = jatpatDB.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            CategoryBean cb = new CategoryBean();
            cb.setId(c.getInt(1));
            cb.setName(c.getString(2));
            cb.setCheckStatus(c.getInt(4));
            alcategory.add(cb);
        }
        c.close();
        return alcategory;
    }

    /**
     * Resets every category to 0 one row at a time, so status-1 checks and status-2 picks alike
     * are cleared. The new manager shares the same helper as this one.
     */
    public void resetCategory(Context mContext) {
        CategoryManager cm = new CategoryManager(mContext);
        ArrayList<CategoryBean> alCategory = new ArrayList<CategoryBean>();
        alCategory = cm.showCategory();
        for (int i = 0; i < alCategory.size(); i++) {
            CategoryBean cb = new CategoryBean();
            cb.setId(alCategory.get(i).getId());
            cb.setCheckStatus(0);
            cm.updateCategory(cb);

        }
    }

    public void deleteCategory() {

        // Clears every row, but AUTOINCREMENT keeps its sequence, so later local_id values
        // continue past the old ones instead of starting again at 1.
        String sql = "DELETE FROM category_db";
        db = jatpatDB.getWritableDatabase();
        db.execSQL(sql);

    }

    /**
     * Returns picked categories as SubCategoryBean objects, with sub_cat_id holding the category
     * id. For example, a status-2 category with id 7 and no subcategory rows where category_id is
     * 7 gets a count of 0 and is added; if it has three such rows it is skipped.
     */
    public ArrayList<SubCategoryBean> getPickedCategory() {
        ArrayList<SubCategoryBean> alsub = new ArrayList<SubCategoryBean>();
        String sql_cat = "SELECT * FROM category_db WHERE checkStatus = 2";
        db = jatpatDB.getReadableDatabase();
        db1 = jatpatDB.getReadableDatabase();
        Cursor c = db.rawQuery(sql_cat, null);
        String sql_sub = "";
        while (c.moveToNext()) {
            SubCategoryBean sb = new SubCategoryBean();
            // The category id comes from an integer column, so it is joined into the SQL as a
            // plain number.
            sql_sub = "SELECT COUNT(*) FROM subcategory WHERE  category_id=" + c.getInt(1);
            db1 = jatpatDB.getReadableDatabase();
            Cursor c1 = db.rawQuery(sql_sub, null);
            // The count query returns a single row, so each picked category is added at most once.
            while (c1.moveToNext()) {
                if (c1.getInt(0) == 0) {

                    Log.e("row count", c1.getInt(0) + "");

                    sb.setSub_cat_id(c.getInt(1));
                    sb.setSub_cat_name(c.getString(2));
                    sb.setCheckStatus(c.getInt(4));
                    alsub.add(sb);
                }
            }
            c1.close();
        }
        c.close();

        return alsub;
    }

    public ArrayList<SubCategoryBean> getCheckedSubcategory() {
        ArrayList<SubCategoryBean> alsub = new ArrayList<SubCategoryBean>();
        String sql = "SELECT * FROM subcategory WHERE checkStatus=1";
        db = jatpatDB.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            SubCategoryBean sb = new SubCategoryBean();
            // Subcategory columns are 0 id, 1 category_id, 2 subcategory_id, 3 subcategory_name
            // and 4 checkStatus; the parent category_id is not copied into the bean.
            sb.setSub_cat_id(c.getInt(2));
            sb.setSub_cat_name(c.getString(3));
            sb.setCheckStatus(c.getInt(4));
            alsub.add(sb);
        }
        c.close();
        return alsub;
    }
}
