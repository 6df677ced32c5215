/*
 * Opens the app's SQLite database through SQLiteOpenHelper and keeps its schema at version 3. A
 * fresh install gets the download_status table in onCreate. An existing database goes through
 * UpgradeTask, which applies in order each step whose version range matches, so a version 1
 * database first drops its old tables and then gains download_status. Each SQLException is logged
 * and swallowed, so later steps still run.
 */
package com.aldelio.cc.client.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.util.DebugLog;

public class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * Database file name; changing it opens a new, empty database rather than renaming the old one.
   */
  private static final String DATABASE_NAME = "com.aldelio.cc.client.db";

  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so UpgradeTask
   * needs a step that reaches the new number.
   */
  private static final int DATABASE_VERSION = 3;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Takes the application-wide context from ComicCafeApplication, for callers that hold no
   * Context.
   */
  public DatabaseHelper() {
    super(ComicCafeApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {

    try {

      // Same schema as the version 3 upgrade step; both must change together so new and upgraded
      // installs match what DownloadStatusDao reads.
      String sql = "create table download_status (" +
          "    _id                  INTEGER PRIMARY KEY AUTOINCREMENT," +
          "    user_id              INT NOT NULL," +
          "    book_id              INT NOT NULL," +
          "    caption              TEXT NOT NULL," +
          "    extension            TEXT NOT NULL," +
          "    url                  TEXT NOT NULL," +
          "    file_path            TEXT," +
          "    hash                 TEXT NOT NULL," +
          "    size                 INT NOT NULL," +
          "    downloaded_size      INT NOT NULL," +
          "    retry_count          INT NOT NULL," +
          "    result               INT NOT NULL," +
          "    reason               TEXT," +
          "    start_date           INT NOT NULL," +
          "    compleate_date       INT" +
          ");";
      database.execSQL(sql);

    } catch (SQLException e) {
      DebugLog.warn("failed to create a download_status table.", e);
    }
  }

  /**
   * The steps run before this returns, so the helper records the new version only after them.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    new UpgradeTask(db, oldVersion, newVersion).run();
  }

  /**
   * Steps are checked in ascending version order, each guarded by the range it covers, so a new
   * version adds one more block at the end of run.
   */
  private static class UpgradeTask implements Runnable
  {
    private final int newVersion;

    private final int oldVersion;

    private final SQLiteDatabase database;

    private UpgradeTask(SQLiteDatabase database, int oldVersion, int newVersion)
    {
      this.database = database;
      this.oldVersion = oldVersion;
      this.newVersion = newVersion;
    }

    @Override
    public void run()
    {
      // Runs only when starting exactly at version 1; for example, 1 to 3 runs this step and then
      // the next one.
      if ((this.oldVersion == 1) && (this.newVersion >= 2)) {
        DebugLog.info("upgrade database version to 2");
        try {
          // Each statement sits in its own try, so one missing table does not stop the remaining
          // steps.
          this.database.execSQL("drop table bookmark;");
        } catch (SQLException e) {
          DebugLog.warn("failed to drop a bookmark table.", e);
        }
        try {
          this.database.execSQL("drop table read_history;");
        } catch (SQLException e) {
          DebugLog.warn("failed to drop a read_history table.", e);
        }
        try {
          this.database.execSQL("vacuum;");
        } catch (SQLException e) {
          DebugLog.warn("failed to vacuum a database.", e);
        }
      }
      // Runs for any start at or below 2, so both 1 to 3 and 2 to 3 create download_status.
      if ((this.oldVersion <= 2) && (this.newVersion >= 3)) {
        DebugLog.info("upgrade database version to 3");
        try {
          String sql = "create table download_status (" +
              "    _id                  INTEGER PRIMARY KEY AUTOINCREMENT," +
              "    user_id              INT NOT NULL," +
              "    book_id              INT NOT NULL," +
              "    caption              TEXT NOT NULL," +
              "    extension            TEXT NOT NULL," +
              "    url                  TEXT NOT NULL," +
              "    file_path            TEXT," +
              "    hash                 TEXT NOT NULL," +
              "    size                 INT NOT NULL," +
              "    downloaded_size      INT NOT NULL," +
              "    retry_count          INT NOT NULL," +
              "    result               INT NOT NULL," +
              "    reason               TEXT," +
              "    start_date           INT NOT NULL," +
              "    compleate_date       INT" +
              ");";
          this.database.execSQL(sql);
        } catch (SQLException e) {
          DebugLog.warn("failed to create a download_status table.", e);
        }
      }
    }
  }
}
