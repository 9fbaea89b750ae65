/*
 * Creates and versions the SQLite file "edo.db" that BookmarkStore and ScanHistoryStore use.
 * onCreate builds both tables from the stores' own column constants. They share one layout: a
 * composite primary key on user id and product id, plus a timestamp that defaults to the current
 * local time. onUpgrade drops both tables and calls onCreate, so any version bump discards every
 * saved bookmark and history row.
 */
package app.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EdoDatabaseHelper extends SQLiteOpenHelper {
  public EdoDatabaseHelper(Context context) {
    // Version 2. Raising this number makes existing installs run onUpgrade on their next open.
    super(context, "edo.db", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // -----------------------
    // BOOKMARKS
    // -----------------------
    String CREATE_BOOKMARK_TABLE = "CREATE TABLE " + BookmarkStore.TABLE_BOOKMARKS + " (";

    CREATE_BOOKMARK_TABLE =
        CREATE_BOOKMARK_TABLE + BookmarkStore.COL_USER_ID + " INTEGER NOT NULL,";
    CREATE_BOOKMARK_TABLE = CREATE_BOOKMARK_TABLE + " " + BookmarkStore.COL_ID + " INTEGER NOT NULL,";
    CREATE_BOOKMARK_TABLE = CREATE_BOOKMARK_TABLE + " " + BookmarkStore.COL_NAME + " TEXT NOT NULL,";
    CREATE_BOOKMARK_TABLE =
        CREATE_BOOKMARK_TABLE + " " + BookmarkStore.COL_BRAND + " TEXT_NOT_NULL,";
    CREATE_BOOKMARK_TABLE =
        CREATE_BOOKMARK_TABLE + " " + BookmarkStore.COL_GRADE + " DECIMAL NOT NULL,";
    // When an insert omits this column, SQLite stores local time as "YYYY-MM-DD HH:MM:SS" text.
    // Sorting that text by "timestamp DESC" therefore orders rows from newest to oldest.
    CREATE_BOOKMARK_TABLE =
        CREATE_BOOKMARK_TABLE
            + " "
            + BookmarkStore.COL_TIMESTAMP
            + " DATETIME DEFAULT (datetime('now', 'localtime')) NOT NULL,";
    // The (user_id, id) key allows one row per product per account, and it is the conflict the
    // stores' CONFLICT_REPLACE inserts resolve against.
    CREATE_BOOKMARK_TABLE =
        CREATE_BOOKMARK_TABLE
            + " PRIMARY KEY ("
            + BookmarkStore.COL_USER_ID
            + ","
            + BookmarkStore.COL_ID
            + "));";

    db.execSQL(CREATE_BOOKMARK_TABLE);

    // -----------------------
    // HISTORY
    // -----------------------
    String CREATE_HISTORY_TABLE = "CREATE TABLE " + ScanHistoryStore.TABLE_SCAN_HISTORY + " (";

    // The history table mirrors the bookmarks layout column for column, using ScanHistoryStore's
    // constants.
    CREATE_HISTORY_TABLE = CREATE_HISTORY_TABLE + ScanHistoryStore.COL_USER_ID + " INTEGER NOT NULL,";
    CREATE_HISTORY_TABLE = CREATE_HISTORY_TABLE + " " + ScanHistoryStore.COL_ID + " INTEGER NOT NULL,";
    CREATE_HISTORY_TABLE = CREATE_HISTORY_TABLE + " " + ScanHistoryStore.COL_NAME + " TEXT NOT NULL,";
    CREATE_HISTORY_TABLE = CREATE_HISTORY_TABLE + " " + ScanHistoryStore.COL_BRAND + " TEXT_NOT_NULL,";
    CREATE_HISTORY_TABLE = CREATE_HISTORY_TABLE + " " + ScanHistoryStore.COL_GRADE + " DECIMAL NOT NULL,";
    CREATE_HISTORY_TABLE = CREATE_HISTORY_TABLE + " " + ScanHistoryStore.COL_TIMESTAMP + " DATETIME DEFAULT (datetime('now', 'localtime')) NOT NULL,";
    CREATE_HISTORY_TABLE = CREATE_HISTORY_TABLE + " PRIMARY KEY (" + ScanHistoryStore.COL_USER_ID + "," + ScanHistoryStore.COL_ID + "));";

    db.execSQL(CREATE_HISTORY_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The old version number is ignored. The tables are dropped outright, and every row is lost
    // before onCreate rebuilds them empty.
    db.execSQL("DROP TABLE IF EXISTS " + BookmarkStore.TABLE_BOOKMARKS);
    db.execSQL("DROP TABLE IF EXISTS " + ScanHistoryStore.TABLE_SCAN_HISTORY);
    onCreate(db);
  }
}
