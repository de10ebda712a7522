/*
 * Reads and writes the favourites table through DBManager. Each method returns an RxJava type
 * whose work runs only on subscription, on whatever scheduler the caller picks. Both queries go
 * through query(), which maps each cursor row onto a FavouriteEntity by column name.
 */
package com.elvelix.gratis.abb.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

public class FavouriteDao {
    private final DBManager db;

    FavouriteDao(DBManager db) {
        this.db = db;
    }

    public Single<List<FavouriteEntity>> findById(String id) {
        // id is the primary key, so the list holds at most one entry, and an empty list means the
        // item is not a favourite.
        return Single.fromCallable(() -> query("SELECT * FROM favourites WHERE id = ?", id));
    }

    public Single<List<FavouriteEntity>> getAll() {
        // rowid follows insertion order. A replaced row is deleted and inserted again, so it
        // normally gets a new rowid and moves to the end.
        return Single.fromCallable(() -> query("SELECT * FROM favourites ORDER BY rowid"));
    }

    public Completable insert(FavouriteEntity entity) {
        return Completable.fromAction(() -> {
            ContentValues values = new ContentValues();
            values.put("id", entity.id);
            values.put("title", entity.title);
            values.put("duration", entity.duration);
            values.put("thumbnailUrl", entity.thumbnailUrl);
            values.put("channelTitle", entity.channelTitle);
            // CONFLICT_REPLACE makes inserting an existing id overwrite that row instead of
            // failing.
            db.getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    public Completable deleteById(String id) {
        return Completable.fromAction(() -> db.getWritableDatabase().delete("favourites", "id = ?", new String[]{id}));
    }

    private List<FavouriteEntity> query(String sql, String... args) {
        List<FavouriteEntity> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                FavouriteEntity entity = new FavouriteEntity();
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing
                // from the result.
                entity.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                entity.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                entity.duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                entity.thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailUrl"));
                entity.channelTitle = cursor.getString(cursor.getColumnIndexOrThrow("channelTitle"));
                list.add(entity);
            }
        }
        return list;
    }
}
