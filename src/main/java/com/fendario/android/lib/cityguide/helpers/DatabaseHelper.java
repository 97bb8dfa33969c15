/*
 * Wraps an existing SQLite file for ORMLite access and provides static routines that upgrade or
 * replace that file. An instance opens the given path directly and wraps that handle in an
 * AndroidConnectionSource. It keeps one read-write connection from that source, which the
 * savepoint, commit and rollback methods use, and close releases both. The static side reads a
 * file's user version, runs a one-off table migration, and copies bundled asset databases into
 * place. It can also replace the main database with a fresh asset copy: user tables are dumped
 * from the old file as INSERT OR IGNORE statements and replayed into the copy. Most failures are
 * printed and turned into null or false results, while dumpUserDataFromMainDatabaseToFile lets
 * them propagate.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
  /**
   * The single read-write connection used by setSavePoint, commit and rollback, which call it
   * without a null check, so they need a construction that succeeded.
   */
  public AndroidDatabaseConnection mDb;
  public File mDbPathName;
  /**
   * Raw handle opened by the constructor, and getConnectionSource wraps this handle instead of one
   * obtained through the parent helper.
   */
  public SQLiteDatabase mSqliteDatabase;
  /**
   * Cached source, set only when the path exists at construction; while it is null,
   * getConnectionSource builds a new, uncached wrapper on every call.
   */
  private AndroidConnectionSource mConnectionSource;

  public DatabaseHelper(Context context, String dbName, File dbPath, int dbVersion)
  {
    // The parent receives dbName, a null cursor factory and dbVersion, but the handle this class
    // works on comes from dbPath below.
    super(context, dbName, null, dbVersion);
    this.mConnectionSource = null;
    this.mDb = null;
    try
    {
      this.mDbPathName = dbPath;
      // The file is opened directly read-write, bypassing the helper's own open and version
      // handling; a missing path throws and leaves mDb null.
      this.mSqliteDatabase = SQLiteDatabase.openDatabase(this.mDbPathName.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
      if ((this.mDbPathName != null) && (this.mDbPathName.exists()))
      {
        // mConnectionSource is still null here, so getConnectionSource wraps mSqliteDatabase in a
        // new source, and that source is what gets cached.
        this.mConnectionSource = ((AndroidConnectionSource)getConnectionSource());
        this.mDb = ((AndroidDatabaseConnection)this.mConnectionSource.getReadWriteConnection());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.mDb = null;
    }
  }

  /**
   * ORMLite DAOs from this helper run on this source, and therefore on the directly opened
   * mSqliteDatabase rather than on a database the parent helper opens.
   */
  public ConnectionSource getConnectionSource()
  {
    if (this.mConnectionSource == null)
      return new AndroidConnectionSource(this.mSqliteDatabase);
    return this.mConnectionSource;
  }

  /**
   * Both callbacks are empty, so the parent helper's create and upgrade hooks never change the
   * schema.
   */
  public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
  {
  }

  public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
  {
  }

  /**
   * Delegates to the parent's DAO lookup, but any exception becomes a printed trace and a null
   * return, so callers must check for null.
   */
  public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz)
  {
    try
    {
      return super.getDao(clazz);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * mDb and mConnectionSource are null when construction failed; close then skips them.
   */
  public void close()
  {
    try
    {
      if (this.mDb != null)
        this.mDb.close();
      if (this.mConnectionSource != null)
        this.mConnectionSource.close();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    // super.close runs after the connection and source are closed, even when closing them threw
    // SQLException.
    super.close();
  }

  /**
   * Every call uses the same savepoint name. A SQLException yields null, and that null is what the
   * caller would then pass to commit or rollback.
   */
  public Savepoint setSavePoint()
  {
    try
    {
      return this.mDb.setSavePoint("savePoint");
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A SQLException is printed and swallowed, so the caller cannot tell whether the commit took
   * effect.
   */
  public void commit(Savepoint savepoint)
  {
    try
    {
      this.mDb.commit(savepoint);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Like commit, a failed rollback is only printed and the caller learns nothing.
   */
  public void rollback(Savepoint savepoint)
  {
    try
    {
      this.mDb.rollback(savepoint);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Reads the SQLite user_version of any file by opening it briefly. The result is null, not a
   * number, when the open or the read throws, for example for a missing file.
   */
  public static Integer getDatabaseVersion(File db)
  {
    Integer version = null;
    try
    {
      SQLiteDatabase sqliteDatabase = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
      int databaseVersion = sqliteDatabase.getVersion();
      sqliteDatabase.close();
      version = Integer.valueOf(databaseVersion);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return version;
  }

  // When upgrading from version 8, copies the custom points of interest into the UserPointOfInterests table.
  public static void checkForDatabaseMigrationIssue(File databaseFile, int oldDatabaseVersion, int newDatabaseVersion)
  {
    // Runs only for a jump from exactly version 8 to a later one; for example, 8 to 9 or 8 to 12
    // migrate, while 7 to 9 and 9 to 10 do nothing.
    if ((oldDatabaseVersion == 8) && (newDatabaseVersion > 8))
    {
      SQLiteDatabase sqliteDatabase = null;
      try
      {
        sqliteDatabase = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        // There is no IF NOT EXISTS, so an existing UserPointOfInterests table makes this throw,
        // and control goes to the catch without copying any rows.
        String sqlCreateTable = "CREATE TABLE 'UserPointOfInterests' ('userPointOfInterestId' INTEGER PRIMARY KEY  NOT NULL ,'pointOfInterestServerId' INTEGER, 'name' TEXT, 'address' TEXT, 'latitude' DOUBLE, 'longitude' DOUBLE);";
        sqliteDatabase.execSQL(sqlCreateTable);
        // The left join keeps points that have no LocationDetails row; any columns from that table
        // then come back null and are written as NULL.
        String sqlExportCustomPOI = "SELECT pointOfInterestId, pointOfInterestServerId, name, latitude, longitude, address FROM PointOfInterests poi LEFT OUTER JOIN LocationDetails ld ON poi.locationDetailId = ld.locationDetailId WHERE pointOfInterestType=131072";
        Cursor cursor = sqliteDatabase.rawQuery(sqlExportCustomPOI, null);
        List<String> insertStatements = new ArrayList<String>();
        while (cursor.moveToNext())
        {
          String insert = "INSERT OR IGNORE INTO UserPointOfInterests (";
          for (int column = 0; column < cursor.getColumnCount(); column++)
          {
            String columnName = cursor.getColumnName(column);
            // The old key becomes the new table's primary key, so each copied row keeps its id,
            // and INSERT OR IGNORE skips a row whose id is already present.
            if ("pointOfInterestId".equals(columnName))
              columnName = "userPointOfInterestId";
            insert = insert + columnName + ",";
          }
          // Dropping the last character removes the trailing comma, for example "a,b," becomes
          // "a,b", and the same trim closes the VALUES list below.
          String insertWithValues = insert.substring(0, insert.length() - 1) + ") VALUES (";
          for (int column = 0; column < cursor.getColumnCount(); column++)
          {
            String value = cursor.getString(column);
            if (value == null)
              insertWithValues = insertWithValues + "NULL,";
            else
              insertWithValues = insertWithValues + DatabaseUtils.sqlEscapeString(value) + ",";
          }
          String statement = insertWithValues.substring(0, insertWithValues.length() - 1) + ");";
          insertStatements.add(statement);
        }
        cursor.close();
        // The inserts run only after the cursor is closed, so nothing is written while the query
        // result is still being read.
        for (String statement : insertStatements)
        {
          sqliteDatabase.execSQL(statement);
        }
        sqliteDatabase.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // The handle is also closed on failure; an error while closing is only printed.
        if (sqliteDatabase != null)
          try
          {
            sqliteDatabase.close();
          }
          catch (Exception e2)
          {
            e2.printStackTrace();
          }
      }
    }
  }

  /**
   * Builds a full dump of the user's data first, then copies the bundled asset into a new file,
   * replays the dump into it, and only then makes the new file the current database.
   */
  public static void importDBFromAssetAndMergeDataFromOldDB(Context context)
  {
    CGContext appContext = CGContext.getInstance();
    File databaseToReplace = appContext.mStorageManager.getDatabasePath(appContext.mContext, appContext.getCityGuideDbName());
    List<String> userDumpStatements;
    try
    {
      userDumpStatements = dumpUserDataFromMainDatabaseToFile(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    // The timestamp in the name gives each imported copy a distinct file, and the name is stored
    // in DB_NAME, and the current database deleted, only after every user statement replayed; if
    // dumping throws, the method returns with the old file untouched.
    String databaseName = "city_guide_" + System.currentTimeMillis() + ".sqlite";
    File newDatabaseFile = appContext.mStorageManager.getDatabasePath(appContext.mContext, databaseName);
    // If the copy fails, importDbFromAssets has already removed any partial file, so the open
    // below throws and the catch leaves the old database current.
    importDbFromAssets(context, newDatabaseFile, databaseName);
    try
    {
      SQLiteDatabase newDB = SQLiteDatabase.openDatabase(newDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
      for (String statement : userDumpStatements)
      {
        newDB.execSQL(statement);
      }
      userDumpStatements.clear();
      if (newDB != null)
        newDB.close();
      PreferenceHelper.set(context, PreferenceConst.DB_NAME, databaseName);
      databaseToReplace.delete();
      PreferenceHelper.set(context, PreferenceConst.DB_LAST_UPDATED_TIME, null);
    }
    catch (Exception e)
    {
      // On any replay failure the partly filled new file is removed and the old database stays
      // the current one.
      if ((newDatabaseFile != null) && (newDatabaseFile.exists()))
        newDatabaseFile.delete();
      e.printStackTrace();
    }
  }

  /**
   * Copies the asset named by the DB_NAME config property, not the dbName argument, into dbFile.
   * dbName only serves to strip the file name off the path to find the folder. The result is true
   * only when extraction completed, and a partial file is deleted.
   */
  public static boolean importDbFromAssets(Context context, File dbFile, String dbName)
  {
    boolean imported = false;
    try
    {
      InputStream input = context.getResources().getAssets().open("databases/" + CGContext.getInstance().mConfig.getProperty("DB_NAME"));
      try
      {
        // For example, the path /a/b/c.sqlite with dbName c.sqlite gives /a/b/ as the folder to
        // create.
        File dbFolder = new File(dbFile.getAbsolutePath().replace(dbName, ""));
        dbFolder.mkdirs();
        OutputStream output = new FileOutputStream(dbFile);
        FileUtils.extractFileToDestination(input, output);
        imported = true;
      }
      catch (Exception e)
      {
        if ((dbFile != null) && (dbFile.exists()))
          dbFile.delete();
        e.printStackTrace();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return imported;
  }

  /**
   * Works like importDbFromAssets, except that dbName names both the asset and the target file,
   * the target is in the app's standard database directory, and the copy goes through copyFile
   * into an output opened with append false.
   */
  public static boolean importCatalogDbFromAssets(Context context, String dbName)
  {
    boolean imported = false;
    try
    {
      InputStream input = context.getResources().getAssets().open("databases/" + dbName);
      File dbFile = context.getDatabasePath(dbName);
      try
      {
        File dbFolder = new File(dbFile.getAbsolutePath().replace(dbName, ""));
        dbFolder.mkdirs();
        OutputStream output = new FileOutputStream(dbFile, false);
        FileUtils.copyFile(input, output);
        imported = true;
      }
      catch (Exception e)
      {
        if ((dbFile != null) && (dbFile.exists()))
          dbFile.delete();
        e.printStackTrace();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return imported;
  }

  /**
   * Bookmarks and Recents are read with no guard, so if either table is missing the method throws.
   * RecentKeywordContexts and UserReviews are skipped on SQLiteException. The logged-in user's row
   * is added when there is one. Shares, CheckIns, UserPointOfInterests and the Medias rows with
   * entityType 7 are dumped only when fullUserDataDump is true, and each of them is skipped on any
   * exception.
   */
  public static List<String> dumpUserDataFromMainDatabaseToFile(boolean fullUserDataDump)
    throws Exception
  {
    List<String> queryList = new ArrayList<String>();
    CGContext appContext = CGContext.getInstance();
    String databaseName = appContext.getCityGuideDbName();
    File dbFile = appContext.mStorageManager.getDatabasePath(appContext.mContext, databaseName);
    Log.i("", "Opening database: " + dbFile.getAbsolutePath());
    // The database is opened read-only; the dump only reads, and each table's rows become
    // INSERT OR IGNORE strings kept in memory.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    Cursor cursor = db.rawQuery("SELECT * FROM Bookmarks", null);
    while (cursor.moveToNext())
      dumpTableToList(cursor, queryList, "Bookmarks");
    cursor.close();
    cursor = db.rawQuery("SELECT * FROM Recents", null);
    while (cursor.moveToNext())
      dumpTableToList(cursor, queryList, "Recents");
    cursor.close();
    try
    {
      cursor = db.rawQuery("SELECT * FROM RecentKeywordContexts", null);
      while (cursor.moveToNext())
        dumpTableToList(cursor, queryList, "RecentKeywordContexts");
      cursor.close();
    }
    catch (SQLiteException e)
    {
      e.printStackTrace();
    }
    try
    {
      cursor = db.rawQuery("SELECT * FROM UserReviews", null);
      while (cursor.moveToNext())
        dumpTableToList(cursor, queryList, "UserReviews");
      cursor.close();
    }
    catch (SQLiteException e)
    {
      e.printStackTrace();
    }
    String loggedInUserId = UserLoginHelper.getUserId();
    if (loggedInUserId != null)
    {
      // At most the first matching Users row is dumped, and no row when no user is logged in.
      Cursor userCursor = db.rawQuery("SELECT * FROM Users WHERE userId LIKE " + DatabaseUtils.sqlEscapeString(loggedInUserId), null);
      if (userCursor.moveToNext())
        dumpTableToList(userCursor, queryList, "Users");
      userCursor.close();
    }
    if (fullUserDataDump)
    {
      try
      {
        cursor = db.rawQuery("SELECT * FROM Shares", null);
        while (cursor.moveToNext())
          dumpTableToList(cursor, queryList, "Shares");
        cursor.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        cursor = db.rawQuery("SELECT * FROM CheckIns", null);
        while (cursor.moveToNext())
          dumpTableToList(cursor, queryList, "CheckIns");
        cursor.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        cursor = db.rawQuery("SELECT * FROM UserPointOfInterests", null);
        while (cursor.moveToNext())
          dumpTableToList(cursor, queryList, "UserPointOfInterests");
        cursor.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        cursor = db.rawQuery("SELECT * FROM Medias WHERE entityType=7", null);
        while (cursor.moveToNext())
          dumpTableToList(cursor, queryList, "Medias", true);
        cursor.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (db != null)
      db.close();
    return queryList;
  }

  private static void dumpTableToList(Cursor cursor, List<String> queryList, String tableName)
    throws Exception
  {
    dumpTableToList(cursor, queryList, tableName, false);
  }

  // Builds an INSERT statement from the cursor's current row, optionally leaving out the first column.
  private static void dumpTableToList(Cursor cursor, List<String> queryList, String tableName, boolean ignoreFirstColumn)
    throws Exception
  {
    // For example, a Bookmarks row with columns id and name holding 3 and null becomes INSERT OR
    // IGNORE INTO Bookmarks (id,name) VALUES ('3',NULL). With ignoreFirstColumn set, the id column
    // and its value are both left out.
    String columns = "INSERT OR IGNORE INTO " + tableName + " (";
    for (int column = 0; column < cursor.getColumnCount(); column++)
      if ((!ignoreFirstColumn) || (column != 0))
        columns = columns + cursor.getColumnName(column) + ",";
    String values = columns.substring(0, columns.length() - 1) + ") VALUES (";
    for (int column = 0; column < cursor.getColumnCount(); column++)
      if ((!ignoreFirstColumn) || (column != 0))
      {
        // Each value is read as a string; sqlEscapeString quotes it and doubles any single quote,
        // so O'Hara becomes 'O''Hara'.
        String value = cursor.getString(column);
        if (value == null)
          values = values + "NULL,";
        else
          values = values + DatabaseUtils.sqlEscapeString(value) + ",";
      }
    String statement = values.substring(0, values.length() - 1) + ");";
    queryList.add(statement);
  }
}
