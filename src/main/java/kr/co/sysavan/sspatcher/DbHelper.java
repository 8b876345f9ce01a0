/*
 * Opens sspatcher.db at version 1 with one event table, holding a row per event id with a show
 * count, the last show time in ms, and an OK flag.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 이벤트 노출 기록 DB
 */
public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context context) {
        super(context, "sspatcher.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every counter defaults to 0, so inserting only event_id gives a fresh, never-shown row.
        db.execSQL("CREATE TABLE event (event_id TEXT PRIMARY KEY, shown INTEGER NOT NULL DEFAULT 0, "
                + "last_shown INTEGER NOT NULL DEFAULT 0, ok INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
