/*
 * Keeps per-account scanned-product history in the SQLite "scan_history" table that
 * EdoDatabaseHelper creates, one row per account id and product id. Each public method opens the
 * writable database through the helper, runs one insert, delete or query, then closes the helper.
 * When opening fails the work is skipped, and getHistory returns null. Adding a product already in
 * the history replaces its row.
 */
package app.prefs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import it.edo.models.Account;
import it.edo.models.Product;

import java.util.ArrayList;
import java.util.List;

public class ScanHistoryStore {
  private static final String logTag = "c";

  public static final String TABLE_SCAN_HISTORY = "scan_history";

  /**
   * These are package-visible because EdoDatabaseHelper builds the scan_history CREATE TABLE from
   * them.
   */
  static final String COL_ID = "id";
  static final String COL_USER_ID = "user_id";
  static final String COL_NAME = "name";
  static final String COL_BRAND = "brand";
  static final String COL_GRADE = "grade";
  static final String COL_TIMESTAMP = "timestamp";

  /**
   * getHistory reads by position (0 id, 2 name, 3 brand, 4 grade), so this order must stay in step
   * with those reads.
   */
  private static final String[] columns =
      new String[] {COL_ID, COL_USER_ID, COL_NAME, COL_BRAND, COL_GRADE, COL_TIMESTAMP};
  private final EdoDatabaseHelper dbHelper;
  private final Account account;

  public ScanHistoryStore(EdoDatabaseHelper dbHelper, Account account) {
    this.dbHelper = dbHelper;
    this.account = account;
  }

  private void closeDatabase() {
    dbHelper.close();
  }

  /**
   * Returns null instead of throwing. Each caller checks for null and skips its work.
   */
  private SQLiteDatabase openDatabase() {
    try {
      return dbHelper.getWritableDatabase();
    } catch (SQLiteException e) {
      Log.e(logTag, "Error while opening SQLite database.");
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The timestamp is filled by the column default. Replacing an existing (user, product) row gives
   * a re-scanned product a fresh time, which moves it to the head of getHistory.
   */
  public void addToHistory(Product p) {
    final SQLiteDatabase db = openDatabase();
    if (db != null) {
      final ContentValues values = new ContentValues();

      values.put(COL_ID, p.getId());
      values.put(COL_USER_ID, this.account.getId());
      values.put(COL_NAME, p.getName());
      values.put(COL_BRAND, p.getBrand());
      values.put(COL_GRADE, p.getGrade());

      db.insertWithOnConflict(TABLE_SCAN_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
      closeDatabase();
    }
  }

  public void clearHistory() {
    final SQLiteDatabase db = openDatabase();
    if (db != null) {
      // Removes only this account's rows, with the id concatenated into the WHERE clause.
      db.delete(TABLE_SCAN_HISTORY, COL_USER_ID + "=" + this.account.getId(), null);
      closeDatabase();
    }
  }

  /**
   * Returns history newest first. It is empty when the account has none, and null only when the
   * database could not be opened.
   */
  public final List<Product> getHistory() {
    List<Product> history;
    final SQLiteDatabase db = openDatabase();
    if (db != null) {
      history = new ArrayList<>();

      final Cursor cursor =
              db.query(TABLE_SCAN_HISTORY, columns,
                      COL_USER_ID + "=" + this.account.getId(), null, null
                      , null, COL_TIMESTAMP + " DESC");

      while (cursor.moveToNext()) {
        final Product p = new Product();

        // The user id and timestamp columns are fetched but not set on the Product.
        p.setId(cursor.getInt(0));
        p.setName(cursor.getString(2));
        p.setBrand(cursor.getString(3));
        p.setGrade(cursor.getDouble(4));

        history.add(p);
      }

      // The cursor is closed before the helper closes the database.
      cursor.close();
      closeDatabase();
      return history;
    }
    return null;
  }
}
