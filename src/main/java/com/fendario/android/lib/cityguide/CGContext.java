package com.fendario.android.lib.cityguide;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.lib.map.osm.models.OsmModel;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.CGStorageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.DatabaseHelper;
import com.fendario.android.lib.cityguide.helpers.RateApplicationHelper;
import com.fendario.android.lib.cityguide.helpers.WriteReviewPromptHelper;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.utils.CityIDHelper;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's singleton: configuration, storage folders, the content database connection, the
 * city's counts and the shared location client.
 */
public class CGContext {

    private static final String CONFIG_FILE = "config.properties";
    private static final String CATALOGUE_DB_NAME = "catalogue.sqlite";

    private static CGContext sInstance;

    public Context mContext;
    public Properties mConfig = new Properties();
    public int mCityGuideEverytrailId;
    public String mCityName;
    public String mCityNameNormalized;
    public String mMarket;
    public String mAppVersion;
    public int mAppDatabaseVersion;
    public CGStorageManagerHelper mStorageManager;
    public DatabaseHelper mDatabaseHelper;
    public DatabaseHelper mCatalogueDatabaseHelper;
    public CityStats mCityStats;
    public CGLocationClient mLocationListener;
    public RateApplicationHelper mRateAppHelper;
    public WriteReviewPromptHelper mWriteReviewPromptHelper;

    public static CGContext getInstance() {
        return sInstance;
    }

    /**
     * Builds the singleton for the application context; called once by CGApplication.
     */
    static CGContext init(Context context) {
        // Assigned before start(), so code reached from start() that asks getInstance() gets this
        // object, with only the fields filled so far.
        sInstance = new CGContext();
        // Only the application context is kept, so the singleton never holds an Activity.
        sInstance.start(context.getApplicationContext());
        return sInstance;
    }

    private void start(Context context) {
        mContext = context;
        // A missing or unreadable config file is only printed; every property read below is then
        // null.
        try {
            InputStream input = context.getAssets().open(CONFIG_FILE);
            mConfig.load(input);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Properties come back null when a key is absent.
        mCityName = mConfig.getProperty("CITY_NAME");
        mCityNameNormalized = mConfig.getProperty("CITY_NAME_NORMALIZED");
        mCityGuideEverytrailId = CityIDHelper.getEveryTrailID(mConfig.getProperty("CITY_ID"), context);
        mMarket = mConfig.getProperty("MARKET");
        // DB_VERSION must be present as an integer; parseInt throws otherwise and the start fails.
        mAppDatabaseVersion = Integer.parseInt(mConfig.getProperty("DB_VERSION"));
        try {
            // mAppVersion stays null when the package lookup fails.
            mAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The folders and map files are set up before any database is opened from them.
        mStorageManager = new CGStorageManagerHelper(context);
        mStorageManager.createBaseStorageFolders(context);
        mStorageManager.createApplicationFolders(mConfig);
        mStorageManager.initOsmDatabaseFiles(mConfig);

        // The content database must be open before initCityStats, which counts from
        // mDatabaseHelper.
        openCityGuideDatabase();
        openCatalogueDatabase();
        initCityStats();
        // The full map database wins. The light file is opened only when the full one is absent
        // and the light one exists.
        if (!openDatabaseConnexionForOsm(mStorageManager.getNameForFullOsmDb())
                && mStorageManager.mOsmDbLightFile.exists()) {
            OsmModel.open(mStorageManager.mOsmDbLightFile);
        }

        mLocationListener = new CGLocationClient(context);
        mRateAppHelper = new RateApplicationHelper();
        mRateAppHelper.appStarted(context);
        mWriteReviewPromptHelper = new WriteReviewPromptHelper(context);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The current content database file name: the one stored after an import or download, else
     * the configured one.
     */
    public String getCityGuideDbName() {
        // The stored name is set only after a successful import, so on a first start the
        // configured name is used.
        String dbName = (String) PreferenceHelper.get(mContext, PreferenceConst.DB_NAME);
        return dbName != null ? dbName : mConfig.getProperty("DB_NAME");
    }

    public DatabaseHelper getCityGuideDbConnection(File dbFile, String dbName) {
        // A new helper on every call; the caller owns it.
        return new DatabaseHelper(mContext, dbName, dbFile, mAppDatabaseVersion);
    }

    /**
     * Opens the catalogue of the city guides, copied from the bundled one on first start.
     */
    private void openCatalogueDatabase() {
        // The catalogue lives in the app's private database folder, not in the storage manager's
        // folders.
        File dbFile = mContext.getDatabasePath(CATALOGUE_DB_NAME);
        if (!dbFile.exists()) {
            DatabaseHelper.importCatalogDbFromAssets(mContext, CATALOGUE_DB_NAME);
        }
        // The catalogue is always opened at version 1, whatever DB_VERSION says.
        mCatalogueDatabaseHelper = new DatabaseHelper(mContext, CATALOGUE_DB_NAME, dbFile, 1);
    }

    /**
     * Imports the bundled database on first start; when the stored one is older than this build's
     * database version, migrates it and re-imports the bundled one keeping the user data.
     */
    private void openCityGuideDatabase() {
        String dbName = getCityGuideDbName();
        File dbFile = mStorageManager.getDatabasePath(mContext, dbName);
        if (!dbFile.exists()) {
            // A new timestamped name for each import, so it does not reuse an existing file's
            // name.
            dbName = "city_guide_" + System.currentTimeMillis() + ".sqlite";
            dbFile = mStorageManager.getDatabasePath(mContext, dbName);
            // The name is stored only when the import succeeds. Otherwise the next start finds no
            // file and imports again.
            if (DatabaseHelper.importDbFromAssets(mContext, dbFile, dbName)) {
                PreferenceHelper.set(mContext, PreferenceConst.DB_NAME, dbName);
            }
        } else {
            Integer version = DatabaseHelper.getDatabaseVersion(dbFile);
            // An unreadable version (null) or a current one leaves the database as it is.
            if (version != null && version < mAppDatabaseVersion) {
                DatabaseHelper.checkForDatabaseMigrationIssue(dbFile, version, mAppDatabaseVersion);
                DatabaseHelper.importDBFromAssetAndMergeDataFromOldDB(mContext);
                // Re-read because the merge may have stored a new database name.
                dbName = getCityGuideDbName();
                dbFile = mStorageManager.getDatabasePath(mContext, dbName);
            }
        }
        mDatabaseHelper = getCityGuideDbConnection(dbFile, dbName);
    }

    /**
     * Counts the city's content in the current database.
     */
    public void initCityStats() {
        // mCityStats is null when no content database is open.
        mCityStats = CityStats.count(mDatabaseHelper);
    }

    /**
     * Makes the offline map database of that name in the map folder the map's; false when there
     * is no such file.
     */
    public boolean openDatabaseConnexionForOsm(String dbName) {
        // The name is relative to the map folder.
        File dbFile = new File(mStorageManager.mOsmDbDir, dbName);
        if (!dbFile.exists()) {
            return false;
        }
        OsmModel.open(dbFile);
        return true;
    }
}
