/*
 * Stores event ids in a one-column SQLite table and answers whether an id is stored. getInstance
 * hands out one shared helper tied to the application context, and both queries open the database
 * lazily through SQLiteOpenHelper.
 */
package com.brimemex.DataBase.notesBookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps, in SQLite, the ids of the calendar events that the user added to the device calendar.
 */
public class NotesBookmarksDatabaseHandler extends SQLiteOpenHelper {

    private static NotesBookmarksDatabaseHandler instance;
    private final Context context;

    private NotesBookmarksDatabaseHandler(Context context) {
        super(context, "notes_bookmarks.db", null, 1);
        this.context = context;
    }

    public static synchronized NotesBookmarksDatabaseHandler getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Keyed on the application context, so the helper never keeps an activity alive; a
        // different application context replaces the instance with a new helper.
        if (instance == null || instance.context != applicationContext)
            instance = new NotesBookmarksDatabaseHandler(applicationContext);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE calendar_visited (item_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isCalendarItemVisited(String id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT item_id FROM calendar_visited WHERE item_id = ?", new String[]{id});
        try {
            // True exactly when a row with this id exists; finally closes the cursor even if
            // moveToFirst throws.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void addCalendarItemVisited(String id) {
        ContentValues values = new ContentValues();
        values.put("item_id", id);
        // CONFLICT_IGNORE turns adding an id that is already stored into a no-op instead of a
        // primary-key error.
        getWritableDatabase().insertWithOnConflict("calendar_visited", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
