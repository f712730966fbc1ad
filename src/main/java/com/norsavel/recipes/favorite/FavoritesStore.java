/*
 * Wraps FavoritesDbHelper with open, close and the favorites table operations. Callers call open,
 * then the operations, then close, as the adapter and fragment do. Exceptions in open, close and
 * insert are printed and not thrown.
 */
package com.norsavel.recipes.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Data source for favorites.
 */
public class FavoritesStore {

    SQLiteDatabase database;
    FavoritesDbHelper helper;

    public FavoritesStore(Context context){
        helper = new FavoritesDbHelper(context);
    }
    public void close(){
        try{
            helper.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If getWritableDatabase throws, database keeps its previous value, which is null on a new
     * store.
     */
    public FavoritesStore open(){
        try{
            database = helper.getWritableDatabase();
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    public long insert(String name, String url, String key) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("url", url);
            cv.put("key", key);
            database.insert("cc_TB", "id", cv);

            // Returns 1 whenever no exception was thrown; the row id from database.insert is not
            // checked.
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void remove(String url){
        // Deletes every row whose url equals the argument; a URL with no match deletes nothing.
        database.delete("cc_TB", "url=?", new String[]{url});
    }

    public Cursor getAll(){
        // This column order fixes the cursor indexes callers use: 0 id, 1 name, 2 url, 3 key.
        String[] columns = new String[]{"id", "name", "url", "key"};
        return database.query("cc_TB", columns, null, null, null, null, null);
    }

}
