/*
 * Keeps per-account product bookmarks in the SQLite "bookmarks" table that EdoDatabaseHelper
 * creates, one row per account id and product id. Each public method opens the writable database
 * through the helper, runs one insert, delete or query, then closes the helper again. When opening
 * throws an SQLiteException the method skips its work, and getBookmarks returns null. Inserts
 * replace any row with the same account and product, so bookmarking a product twice leaves a
 * single row.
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

public class BookmarkStore {
  private static final String logTag = "a";

  public static final String TABLE_BOOKMARKS = "bookmarks";

  /**
   * These names are package-visible because EdoDatabaseHelper builds the CREATE TABLE statement
   * from them, so renaming one here changes the created schema too.
   */
  static final String COL_ID = "id";
  static final String COL_USER_ID = "user_id";
  static final String COL_NAME = "name";
  static final String COL_BRAND = "brand";
  static final String COL_GRADE = "grade";
  static final String COL_TIMESTAMP = "timestamp";

  /**
   * getBookmarks reads the cursor by position: 0 is the id, 2 the name, 3 the brand and 4 the
   * grade. Reordering this array silently shifts those reads.
   */
  private static final String[] columns =
      new String[] {COL_ID, COL_USER_ID, COL_NAME, COL_BRAND, COL_GRADE, COL_TIMESTAMP};
  private final EdoDatabaseHelper dbHelper;
  private final Account account;

  public BookmarkStore(EdoDatabaseHelper dbHelper, Account account) {
    this.dbHelper = dbHelper;
    this.account = account;
  }

  /**
   * Closes the database object the helper holds; the next openDatabase call reopens it.
   */
  private void closeDatabase() {
    dbHelper.close();
  }

  /**
   * Returns null instead of throwing, and every caller checks for null before touching the
   * database.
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
   * The timestamp is left out, so the column default fills in the current local time. With
   * CONFLICT_REPLACE, re-adding a bookmarked product swaps in a new row with a fresh timestamp,
   * which moves it to the top of getBookmarks.
   */
  public void addBookmark(Product p) {
    final SQLiteDatabase db = openDatabase();
    if (db != null) {
      final ContentValues values = new ContentValues();

      values.put(COL_ID, p.getId());
      values.put(COL_USER_ID, this.account.getId());
      values.put(COL_NAME, p.getName());
      values.put(COL_BRAND, p.getBrand());
      values.put(COL_GRADE, p.getGrade());

      db.insertWithOnConflict(TABLE_BOOKMARKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
      closeDatabase();
    }
  }

  /**
   * Unlike addBookmark, this keeps each product's own timestamp. One connection serves the whole
   * loop, and each insert runs on its own, outside any transaction.
   */
  public void addBookmarks(List<Product> products) {
    final SQLiteDatabase db = openDatabase();
    if (db != null) {
      for (Product p : products) {
        final ContentValues values = new ContentValues();

        values.put(COL_ID, p.getId());
        values.put(COL_USER_ID, this.account.getId());
        values.put(COL_NAME, p.getName());
        values.put(COL_BRAND, p.getBrand());
        values.put(COL_GRADE, p.getGrade());
        values.put(COL_TIMESTAMP, p.getTimestamp());

        db.insertWithOnConflict(TABLE_BOOKMARKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }
      closeDatabase();
    }
  }

  public void clearBookmarks() {
    final SQLiteDatabase db = openDatabase();
    if (db != null) {
      // The account id is concatenated into the WHERE clause rather than passed as a selection
      // argument. Only this account's rows are deleted.
      db.delete(TABLE_BOOKMARKS, COL_USER_ID + "=" + this.account.getId(), null);
      closeDatabase();
    }
  }

  public void removeBookmark(Product p) {
    final SQLiteDatabase db = openDatabase();
    if (db != null) {
      // Both keys must match, so the same product bookmarked under another account stays.
      db.delete(TABLE_BOOKMARKS, COL_USER_ID + "=" + this.account.getId() + " AND " + COL_ID + "=" + p.getId(), null);
      closeDatabase();
    }
  }

  /**
   * Returns bookmarks newest first. The result is an empty list when the account has none, and
   * null only when the database could not be opened.
   */
  public final List<Product> getBookmarks() {
    List<Product> bookmarks = new ArrayList<>();
    final SQLiteDatabase db = openDatabase();
    if (db != null) {

      final Cursor cursor =
          db.query(
              TABLE_BOOKMARKS,
              columns,
              COL_USER_ID + "=" + this.account.getId(),
              null,
              null,
              null,
              COL_TIMESTAMP + " DESC");

      while (cursor.moveToNext()) {
        final Product p = new Product();

        // Column 1 (user id) and column 5 (timestamp) are selected but not copied into the
        // Product.
        p.setId(cursor.getInt(0));
        p.setName(cursor.getString(2));
        p.setBrand(cursor.getString(3));
        p.setGrade(cursor.getDouble(4));

        bookmarks.add(p);
      }

      // The cursor is closed before the helper so the query's resources are released while the
      // database is still open.
      cursor.close();
      closeDatabase();
      return bookmarks;
    }
    return null;
  }
}
