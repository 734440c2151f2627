/*
 * Reads category rows from the local SQLite database and turns each into a Category object, either
 * all rows at one level or all children of one parent. Both queries get a fresh handle from
 * CategoryDatabase.getDatabase, which may first copy the bundled database file. They then run a
 * bound query sorted by sort ascending and close the handle before returning. A failed open gives
 * an empty list rather than an exception.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.Category;

public class CategoryDao {

    /**
     * Each DAO owns one helper, and every query opens a new handle through it.
     */
    CategoryDatabase categoryDb;

    public CategoryDao(Context context){
        this.categoryDb = new CategoryDatabase(context);
    }

    public ArrayList<Category> getCategoriesByLevel(int level){
        ArrayList<Category> categories = new ArrayList<Category>();

        SQLiteDatabase db = categoryDb.getDatabase();
        // Null when the copy failed; the list is then left empty.
        if (db == null) {
            return categories;
        }
        String sql = "SELECT * FROM category where level=? ORDER BY sort ASC";
        // The level is bound as a string argument, for example "2" for level 2, rather than being
        // spliced into the SQL.
        Cursor cursor = db.rawQuery(sql, new String[]{level + ""});
        while(cursor.moveToNext()){
            Category category = new Category();
            // Columns are read by position, so columns 0 to 6 must be id, cid, name, level,
            // parentid, type and sort in that order, since SELECT * returns them in table order.
            category.id = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)));
            category.cid = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(1)));
            category.name = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
            category.level = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(3)));
            category.parentid = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(4)));
            category.type = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(5)));
            category.sort = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(6)));

            categories.add(category);
        }

        cursor.close();
        // Closes the handle that getDatabase opened above, after the cursor is done with it. The
        // next query reopens it.
        categoryDb.close();
        return categories;
    }

    /**
     * Maps rows the same way as getCategoriesByLevel but filters on parentid. A parent with no
     * children gives an empty list.
     */
    public ArrayList<Category> getCategoriesByParent(int parent_id){
        ArrayList<Category> categories = new ArrayList<Category>();
        SQLiteDatabase db = categoryDb.getDatabase();
        if (db == null) {
            return categories;
        }
        String sql = "SELECT * FROM category where parentid=? ORDER BY sort ASC";
        Cursor cursor = db.rawQuery(sql,new String[]{parent_id + ""});

        while (cursor.moveToNext()){
            Category category = new Category();
            category.id = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)));
            category.cid = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(1)));
            category.name = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
            category.level = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(3)));
            category.parentid = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(4)));
            category.type = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(5)));
            category.sort = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(6)));
            categories.add(category);
        }
        cursor.close();
        categoryDb.close();

        return categories;
    }
}
