/*
 * Stores integers under text keys in one SQLite table. connectDB opens the writable database into
 * a field that getInt and setInt use, so they need connectDB first. After closeDB that field
 * refers to a closed database until connectDB runs again.
 */
package com.brimemex.deutsche_gesellschaft_fuer_hypertonie_und_praevention;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Small key/value store in SQLite for values that must survive a restart. Open it with connectDB
 * and close it with closeDB around each access.
 */
public class TemporaryDataManager extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    public TemporaryDataManager(Context context) {
        super(context, "temporary_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE temporary_data (data_key TEXT PRIMARY KEY, data_value INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void connectDB() {
        database = getWritableDatabase();
    }

    public void closeDB() {
        close();
    }

    /**
     * Returns 0 when the key is unset.
     */
    public int getInt(String key) {
        Cursor cursor = database.rawQuery("SELECT data_value FROM temporary_data WHERE data_key = ?", new String[]{key});
        try {
            // Because an unset key reads as 0, a stored 0 cannot be told apart from a missing key.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void setInt(String key, int value) {
        ContentValues values = new ContentValues();
        values.put("data_key", key);
        values.put("data_value", value);
        // CONFLICT_REPLACE overwrites the row of an existing key, so each key holds one value.
        database.insertWithOnConflict("temporary_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
