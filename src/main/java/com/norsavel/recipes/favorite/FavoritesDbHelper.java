/*
 * Creates and versions the SQLite file "cc_DB", which holds one table, cc_TB. Each row has an
 * autoincrement id and non-null name, url and key text. Raising the version drops the table, so
 * all saved favorites are lost.
 */
package com.norsavel.recipes.favorite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Modular SQLite DB Helper Class
 */
public class FavoritesDbHelper extends SQLiteOpenHelper {
    public FavoritesDbHelper(Context context){
        // Version 1; raising this number makes onUpgrade run on the existing file.
        super(context, "cc_DB", null, 1);


    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Create new table in db
            db.execSQL("CREATE TABLE cc_TB(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,url TEXT NOT NULL,key TEXT NOT NULL);");
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped before onCreate rebuilds it, so rows are discarded rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS cc_TB");
        onCreate(db);
    }
}
