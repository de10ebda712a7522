/*
 * Owns the SQLite database file that holds the favourites table at schema version 1, and hands out
 * FavouriteDao objects that work on it.
 */
package com.elvelix.gratis.abb.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {
    private static DBManager instance;
    private final Context context;

    private DBManager(Context context) {
        super(context, "abb.db", null, 1);
        this.context = context;
    }

    public static synchronized DBManager getInstance(Context context) {
        // The helper is rebuilt only when the caller's application context differs from the stored
        // one, so normally one instance lives per process.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favourites (id TEXT PRIMARY KEY, title TEXT, duration TEXT, thumbnailUrl TEXT, channelTitle TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public FavouriteDao favouriteDao() {
        return new FavouriteDao(this);
    }
}
