package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.io.File;
import java.util.Properties;

/**
 * Helper class that manage the Storage for the application.
 *
 */
public class CGStorageManagerHelper {

	private static final String HIDDEN_DIR_NAME            = ".hidden";
	private static final String DATABASES_DIR_NAME         = "databases";
	private static final String USER_MEDIA_DIR_NAME        = "TripAdvisor City Guides";
	
	private static final String PICTURES = "Pictures";

	private Context mContext;

	/** Application files in external storage (photos, preferences, database) **/
	protected File mFilesDir;

	
	/** Application cache in external storage (tmp files, cache) **/
	protected File mCacheDir;

	/** Application database in external storage **/
	public File mExternalDbDir;
	public File mUserMediasDir;

	/** Osm database file **/
	public File mOsmDbDir;
	public File mOsmDbLightFile;
	
	/** Medias download directory **/	
	public File mMediaDir;

	/** Tmp files directory **/
	public File mTmpDir;

	/** POI Medias directory **/
	public File mMediaPOIPhotos;

	/**
	 * Constructor
	 */
	public CGStorageManagerHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Create application folders
	 */
	public void createApplicationFolders(Properties config) {

		// Create OSM database directory
		mOsmDbDir = new File(mFilesDir.getAbsolutePath() + File.separator + config.getProperty("STORAGE_OFFLINE_MAP_DB_PATH"));

		// Create media directory
		mMediaDir = new File(mCacheDir.getAbsolutePath() + File.separator + "medias");

		// Create tmp directory. Used for tmp files
		mTmpDir = new File(mCacheDir.getAbsolutePath() + File.separator + "tmp");

		// mFilesDir and mCacheDir are only set by createBaseStorageFolders, so it must run before
		// this method or these paths throw NullPointerException.
		if (!mOsmDbDir.exists()) {
			mOsmDbDir.mkdirs();
		}

		if (!mMediaDir.exists()) {
			mMediaDir.mkdirs();
		}

		if (!mTmpDir.exists()) {
			mTmpDir.mkdirs();
		}

		// Unlike the other folders this path joins with a literal "/" rather than File.separator;
		// on Android both are the same character.
		mMediaPOIPhotos = new File(mCacheDir.getAbsolutePath() + "/media_poi_photos");
		if (!mMediaPOIPhotos.exists()) {
			mMediaPOIPhotos.mkdirs();
		}
	}


	/**
	 * Return the current name to use for the full Osm database version
	 */
	public String getNameForFullOsmDb(){
		// A map name stored in preferences takes priority, and the configured full name is only a
		// fallback when none has been saved.
		String mapVersion = (String) PreferenceHelper.get(mContext, PreferenceConst.MAP_DB_NAME);
		if(mapVersion == null){
			mapVersion = CGContext.getInstance().mConfig.getProperty("STORAGE_OFFLINE_MAP_DB_NAME_FULL");
		}
		return mapVersion;
	}


	/**
	 * Return the file for the database in the external database folder,
	 * or null if there is no external database folder.
	 */
	public File getExternalDatabaseFile(String dbFileName){
		if(mExternalDbDir != null)
			return new File(mExternalDbDir.getAbsolutePath() + "/" + dbFileName);
		else
			return null;
	}

	/**
	 * Return the path for a given internal database
	 */
	public File getInternalDatabaseFile(Context context, String dbFileName){
		return context.getDatabasePath(dbFileName);
	}

	/**
	 * Return the database file depending on the working location
	 */
	public File getDatabasePath(Context context, String dbFileName){
		// The external database folder wins whenever it is set, which happens only when external
		// storage was mounted during createBaseStorageFolders; otherwise the app's internal
		// database path is used.
		return getExternalDatabaseFile(dbFileName)!= null ? getExternalDatabaseFile(dbFileName) : getInternalDatabaseFile(context,dbFileName);
	}

	/**
	 * Init the light version of the Osm database file (mOsmDbLightFile).
	 * @param config
	 */
	public void initOsmDatabaseFiles(Properties config){

		// Database in application folder
		mOsmDbLightFile = new File(mOsmDbDir.getAbsolutePath() + "/" + config.getProperty("STORAGE_OFFLINE_MAP_DB_NAME"));		
	}

	/**
	 * Create Base Storage Folders
	 */
	public boolean createBaseStorageFolders(Context context) {

		//Check if external storage is available
		String storage = Environment.getExternalStorageState();

		//Storage available -> create folder on the external storage
		if (Environment.MEDIA_MOUNTED.equals(storage)) {
			
			//hidden files in Android/data directory
			mFilesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getFilesFolderForExternalStorage(context));
			// Both paths start with "/" from the helper methods, so appending them to the storage
			// root gives e.g. "/sdcard/Android/data/<package>/cache/.hidden/".
			mCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getCacheFolderForExternalStorage(context));
			
			//export files in Android/data directory
			mExternalDbDir = new File(mFilesDir.getAbsolutePath() + File.separator + DATABASES_DIR_NAME);
			
			//public files not hidden
			mUserMediasDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), PICTURES + File.separator + USER_MEDIA_DIR_NAME);	
			
		}
		//Storage not available -> create folder on the internal storage
		else{			
			// With no mounted external storage, mExternalDbDir is never assigned here, so it keeps
			// any earlier value or stays null, and later database lookups fall back to internal
			// storage.
			mFilesDir = new File(context.getFilesDir().getPath() + File.separator + HIDDEN_DIR_NAME);  
			mCacheDir = new File(context.getCacheDir().getPath() + File.separator + HIDDEN_DIR_NAME);
			mUserMediasDir = new File(context.getFilesDir().getPath() + File.separator + PICTURES + File.separator + USER_MEDIA_DIR_NAME);
		}			
		
		if (!mFilesDir.exists()) {
			mFilesDir.mkdirs();
		}
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		// The null checks cover the internal-storage branch, which leaves mExternalDbDir unset.
		if (mExternalDbDir != null && !mExternalDbDir.exists()) {
			mExternalDbDir.mkdirs();
		}
		if (mUserMediasDir != null && !mUserMediasDir.exists()) {
			mUserMediasDir.mkdirs();
		}
			
		
		// This always returns true, even if mkdirs fails or storage is not writable.
		return true;		
	}

	/**
	 * Return files folder
	 */
	public File getFileDir(){
		return mFilesDir;
	}
	
	/**
	 * Hidden files folder path relative to the external storage root
	 * @param context
	 */
	private String getFilesFolderForExternalStorage(Context context) {
		return "/Android/data/" + getAppPackageName(context) + "/files/" + HIDDEN_DIR_NAME +"/";
	}
	
	private String getCacheFolderForExternalStorage(Context context) {
		return "/Android/data/" + getAppPackageName(context) + "/cache/" + HIDDEN_DIR_NAME +"/";
	}	

	/**
	 * Return package name
	 */
	private String getAppPackageName(Context context){
		// If the package lookup fails, the folders fall under "tmp" instead of the real package
		// name.
		String packageName = "tmp";
		try
		{
			PackageManager m = context.getPackageManager();
			PackageInfo p = m.getPackageInfo(context.getPackageName(), 0);
			packageName = p.packageName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}	 
		return packageName;
	}
}
