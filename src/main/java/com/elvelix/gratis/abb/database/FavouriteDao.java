package com.elvelix.gratis.abb.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FavouriteDao {
    private final DBManager db;

    FavouriteDao(DBManager db) {
        this.db = db;
    }

    public k.a.q<List<FavouriteEntity>> findById(String id) {
        return k.a.q.a(() -> query("SELECT * FROM favourites WHERE id = ?", id));
    }

    public k.a.q<List<FavouriteEntity>> getAll() {
        return k.a.q.a(() -> query("SELECT * FROM favourites ORDER BY rowid"));
    }

    public k.a.b insert(FavouriteEntity entity) {
        return k.a.b.a(() -> {
            ContentValues values = new ContentValues();
            values.put("id", entity.id);
            values.put("title", entity.title);
            values.put("duration", entity.duration);
            values.put("thumbnailUrl", entity.thumbnailUrl);
            values.put("channelTitle", entity.channelTitle);
            db.getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    public k.a.b deleteById(String id) {
        return k.a.b.a(() -> db.getWritableDatabase().delete("favourites", "id = ?", new String[]{id}));
    }

    private List<FavouriteEntity> query(String sql, String... args) {
        List<FavouriteEntity> list = new ArrayList<>();
        try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                FavouriteEntity entity = new FavouriteEntity();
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
