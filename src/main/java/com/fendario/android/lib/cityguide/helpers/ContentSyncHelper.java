/*
 * Keeps one shared coordinator that sends the signed-in user's pending changes to a Thrift city
 * guide service, fetches the user's own data back, and then refreshes downloadable content: the
 * map database, the main content database and cached pictures. The public entry points start one
 * of two AsyncTasks plus ContentSyncService. UploadDownloadAllContentTask works through MShare
 * rows left PENDING by the rest of the app and, when asked, starts DownloadContentUpdate from its
 * onPostExecute. The per-area status and error fields (map, database, photo, sync) are the shared
 * state: tasks write them, reportError marks failures, and isSyncing gates the upload entry
 * points. Listeners and a progress notification hear about progress, finished steps and errors.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.android.lib.map.osm.models.OsmModel;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.ContentSyncActivity;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.cityguide.models.MPicture;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTripIdeaSectionPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.models.Model;
import com.fendario.android.lib.cityguide.services.ContentSyncService;
import com.fendario.android.lib.cityguide.services.thrift.TProtocolService;
import com.fendario.android.lib.cityguide.services.thrift.gen.AppConfig;
import com.fendario.android.lib.cityguide.services.thrift.gen.CheckIn;
import com.fendario.android.lib.cityguide.services.thrift.gen.CheckInPicture;
import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;
import com.fendario.android.lib.cityguide.services.thrift.gen.ConfigGroup;
import com.fendario.android.lib.cityguide.services.thrift.gen.ConfigOption;
import com.fendario.android.lib.cityguide.services.thrift.gen.Coordinate;
import com.fendario.android.lib.cityguide.services.thrift.gen.CustomLocation;
import com.fendario.android.lib.cityguide.services.thrift.gen.ErrorResolution;
import com.fendario.android.lib.cityguide.services.thrift.gen.FacebookApiException;
import com.fendario.android.lib.cityguide.services.thrift.gen.PictureUpload;
import com.fendario.android.lib.cityguide.services.thrift.gen.Platform;
import com.fendario.android.lib.cityguide.services.thrift.gen.Save;
import com.fendario.android.lib.cityguide.services.thrift.gen.SearchEntityType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareEvent;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAPhoto;
import com.fendario.android.lib.cityguide.services.thrift.gen.TaApiException;
import com.fendario.android.lib.cityguide.services.thrift.gen.TourSave;
import com.fendario.android.lib.cityguide.services.thrift.gen.TripJournalException;
import com.fendario.android.lib.cityguide.services.thrift.gen.TripJournalExceptionErrorCode;
import com.fendario.android.lib.cityguide.services.thrift.gen.TripJournalOptions;
import com.fendario.android.lib.common.helpers.DebugHelper;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.utils.DateUtil;
import com.fendario.android.lib.common.utils.FileUtils;
import com.fendario.android.lib.common.utils.TALog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.thrift.TException;

public class ContentSyncHelper {

	/**
	 * The single instance. The constructor stores itself here, so getInstance returns it on every
	 * later call, even when that call passes a different Context.
	 */
	private static ContentSyncHelper mContentSyncService;

	/**
	 * Replaced each time initNotificationForProgressUpdates or initNotificationForMessage runs.
	 * Other methods cancel or update whichever notification was built last, and it is null until
	 * the first one is built.
	 */
	public NotificationHelper mNotification;

	/**
	 * Upper bound, on the 0 to 100 scale, of the progress given to uploading check-ins. The upload
	 * task sets it to 5 when user content will also be downloaded, so that check-in image
	 * downloads fill the range above it.
	 */
	private int mCheckinSyncProgressLimit = 100;

	/**
	 * The running tasks are kept so that a new request can cancel the old one and
	 * cancelContentSync can stop both.
	 */
	private AsyncTask<Void, Integer, Void> mDownloadContentUpdateTask = null;
	private AsyncTask<Boolean, Integer, Void> mSyncUserAndContentTask = null;

	/**
	 * Non-null while this helper has started ContentSyncService. The start paths test it so the
	 * service is started once; the finish and cancel paths stop the service and clear it.
	 */
	private Intent mServiceUpdateIntent;

	private static final int TIMEOUT = 15000;
	private static final String LOG_TAG = "ContentUpdateService";
	private static final int SYNC_PROGRESS_MAX = 100;

	/**
	 * Text searched for in the exception message when extracting the database fails, to tell a
	 * full disk (ERROR_STATUS_STORAGE_FULL) from a corrupt archive.
	 */
	private static final String NO_SPACE_LEFT_AVAILABLE = "No space left on device";
	/**
	 * Number of failed picture requests in a row that downloadPictures tolerates before giving up
	 * with a network error; each successful request resets the count.
	 */
	private static final int PICTURE_CONNECTION_ERROR_LIMIT = 10;

	/**
	 * Thrift service endpoint, read once from the API_THRIFT_URL config property in the
	 * constructor.
	 */
	private String mThriftUrl = "";

	/**
	 * Step ids passed to listeners and to reportError. STEP_SYNC is reported by the upload task,
	 * and the other three by DownloadContentUpdate.
	 */
	public static final int STEP_SYNC = 0;
	public static final int STEP_MAP = 1;
	public static final int STEP_DB = 2;
	public static final int STEP_PHOTO = 3;

	/**
	 * Values of the four m...Status fields. DOWNLOADING and SYNCING are the in-progress values
	 * that isSyncing tests.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_NEED_TO_UPDATE = 1;
	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_DOWNLOAD_FAILED = 3;
	public static final int STATUS_UP_TO_DATE = 4;
	public static final int	STATUS_SYNC_COMPLETE = 5;
	public static final int STATUS_NEED_SYNC = 6;
	public static final int STATUS_SYNCING = 7;
	public static final int STATUS_SYNC_FAILED = 8;

	/**
	 * Values of the m...ErrorStatus fields, set by reportError for the download areas and by the
	 * upload task's onPostExecute for sync.
	 */
	public static final int ERROR_STATUS_NONE = 0;
	public static final int ERROR_STATUS_IO = 1;
	public static final int ERROR_STATUS_NETWORK = 2;
	public static final int ERROR_STATUS_FILE_CORRUPTED = 3;
	public static final int ERROR_STATUS_STORAGE_FULL = 4;
	public static final int ERROR_STATUS_SYNC = 5;

	private boolean mIsToBeShown = false;

	/**
	 * Shared application context that supplies storage directories, config properties, database
	 * helpers and the city guide id.
	 */
	private CGContext mAppContext = CGContext.getInstance();
	private Context mContext;
	/**
	 * Copied from the app context once, in the constructor. getAppConfig uses this copy, while the
	 * upload steps read mAppContext.mCityGuideEverytrailId directly.
	 */
	private int mCityGuideId;

	/**
	 * One of the STATUS_ constants per area. setDefaultStatusValues resets them, setStatusForSync
	 * derives them from stored timestamps, and the tasks move them through downloading, done or
	 * failed.
	 */
	public int mMapStatus;
	public int mDbStatus;
	public int mPhotoStatus;
	public int mSyncStatus;

	public int mMapErrorStatus;
	public int mDbErrorStatus;
	public int mPhotoErrorStatus;
	public int mSyncErrorStatus;

	/**
	 * Last (progress, max) pair published by either task. It is stored here as well as passed to
	 * the listener, so it can be read later.
	 */
	public int mCurrentProgress = 0;
	public int mTotalSize = 0;
	/**
	 * Pending item count from getItemsToSyncCount, refreshed after each upload run and by
	 * setItemsToSyncCount.
	 */
	public long mItemsToSyncCount = 0;
	/**
	 * Photo count suffix appended to the upload notification title; it is reset to empty at the
	 * end of each signed-in upload run.
	 */
	public String mCountPhotosString ="";

	/**
	 * Check-ins fetched by downloadAndSaveCheckins. Together with mSaves and mTourSaves,
	 * updateMainDbContent writes them into a newly installed database, and a null in any of the
	 * three forces a full user data dump instead.
	 */
	public List<CheckIn> mCheckIns  = null;
	public List<CustomLocation> mCustomLocations  = null;

	public List<Save> mSaves = null;

	public List<TourSave> mTourSaves = null;

	/**
	 * First user-facing error of the current upload run and its ErrorResolution bit mask.
	 * onPreExecute clears them, logError fills them, and onPostExecute passes them to the
	 * listener.
	 */
	public String mErrorMessage = null;
	public Integer mResolution = null;

	/**
	 * Told by checkIfNewAppOrDatabaseIsCompatibleWithCurrentVersion whether the config advertises
	 * a higher app version code, or a database version this build cannot read.
	 */
	public interface IApplicationSyncListener {
		public void onApplicationOutOfDate(boolean appOutOfDate,
				boolean appDBOutOfDate);
	}

	/**
	 * Callbacks shared by both tasks. onAppConfigDownloaded, onStepCompleteSuccessfully for the
	 * download steps, and onContentUpdateError are all called from doInBackground, so they run off
	 * the main thread.
	 */
	public interface IContentSyncListener {
		public void onStepCompleteSuccessfully(int stepNumber);

		public void contentUpdateComplete();

		public void onContentUpdateError();

		public void contentUpdateProgress(int progress, int max);

		public void onAppConfigDownloaded();

		public void onContentSyncError(String errorStr, int resolution);

	}

	public IApplicationSyncListener mApplicationUpdateListener;
	public IContentSyncListener mListener;

	/**
	 * Private, so getInstance is the only way in. The constructor registers itself as the
	 * singleton, sets every status and error to NONE, and reads the Thrift URL.
	 */
	private ContentSyncHelper(Context context) {
    mContext=context;
		mCityGuideId = mAppContext.mCityGuideEverytrailId;
		mContentSyncService = this;
		setDefaultStatusValues();
		mThriftUrl = mAppContext.mConfig
				.getProperty("API_THRIFT_URL");
	}

	/**
	 * Creates the singleton on first use. Only the Context of that first call is kept.
	 */
	public static ContentSyncHelper getInstance(Context context) {

		ContentSyncHelper contentSyncService;
		if (mContentSyncService == null) {
			Log.i("ContentSyncService",
					"ContentSyncService not created, creating it....");
			contentSyncService = new ContentSyncHelper(context);
		} else {
			contentSyncService = mContentSyncService;
		}
		return contentSyncService;

	}

  /**
   * Starts the upload and download run, then syncContent starts the sponsored partner image task
   * and calls uploadAndDownloadContent again; that second call does nothing while isSyncing is
   * true.
   */
  public void scheduleSync(){
    uploadAndDownloadContent();
    syncContent();
  }

	public void syncContent() {
    new SponsoredCountryHelper.DownloadSponsoredPartnerImage(mContext).execute();
		uploadAndDownloadContent();

	}

	/**
	 * Fetches url synchronously and stores it under the loader's local name. A null buffer stores
	 * nothing. Exceptions go to the caller, which in this file catches them for each picture
	 * separately.
	 */
	private void downloadImage(ImageManagerHelper imageLoader, String url)
			throws Exception {
		ByteArrayBuffer byteArray = imageLoader.synchronousRequest(url);
		if(byteArray!=null){
			imageLoader.saveLocally(url, byteArray);
			byteArray.clear();
		}
	}

	public void hide() {
		mIsToBeShown = false;
	}

	public void showProgressOnHomeScreen() {
		mIsToBeShown = true;

	}

	public boolean isToBeShown() {
		return mIsToBeShown;
	}

	/**
	 * Records the "Update Now" analytics event, whose failure is only printed, and then replaces
	 * any running content download with a new DownloadContentUpdate. Unlike the upload entry
	 * points, it does not check isSyncing first.
	 */
	public void downloadContentUpdate() {

		if (mDownloadContentUpdateTask != null
				&& mDownloadContentUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel(true) only requests a stop. The old task ends at its next isCancelled check,
			// so it can still be running briefly while the new one starts.
			mDownloadContentUpdateTask.cancel(true);
		}
		try {
			AnalyticsHelper.trackEvent(
					"Settings",
					"Update Data",
					"Update Now");
			AnalyticsHelper.uploadAnalytics();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mDownloadContentUpdateTask = new DownloadContentUpdate();
		mDownloadContentUpdateTask.execute();

		// Starts the service only if this helper has not already started it. The field is cleared
		// again by syncFinished, uploadFinished or cancelContentSync.
		if (mServiceUpdateIntent == null) {
			mServiceUpdateIntent = new Intent(mAppContext.mContext,
					ContentSyncService.class);
			mAppContext.mContext.startService(mServiceUpdateIntent);
		}

	}

	/**
	 * Full cycle. execute(true, true) makes the task upload pending changes, download the user's
	 * data, and then call downloadContentUpdate from onPostExecute.
	 */
	public void uploadAndDownloadContent() {
		if (!isSyncing()) {
			if (mSyncUserAndContentTask != null
					&& mSyncUserAndContentTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSyncUserAndContentTask.cancel(true);
			}

			mSyncUserAndContentTask  = new UploadDownloadAllContentTask();
			mSyncUserAndContentTask.execute(true,true);

			if (mServiceUpdateIntent == null) {
				mServiceUpdateIntent = new Intent(mAppContext.mContext,
						ContentSyncService.class);
				mAppContext.mContext.startService(mServiceUpdateIntent);
			}
		}
	}

  /**
   * execute(false) leaves mIsDownloadUserContent at its default of false. Only the uploads run,
   * and onPostExecute ends with uploadFinished(false), which posts no completion notification.
   */
  public void uploadUserContentOnly() {
    try {
      if (!isSyncing()) {
        if (mSyncUserAndContentTask != null
            && mSyncUserAndContentTask.getStatus() == AsyncTask.Status.RUNNING) {
          mSyncUserAndContentTask.cancel(true);
        }

        mSyncUserAndContentTask  = new UploadDownloadAllContentTask();
        mSyncUserAndContentTask.execute(false);

        if (mServiceUpdateIntent == null) {
          mServiceUpdateIntent = new Intent(mAppContext.mContext,
              ContentSyncService.class);
          mAppContext.mContext.startService(mServiceUpdateIntent);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Passes the same arguments as uploadAndDownloadContent, so it also uploads and then starts the
   * content download. Unlike the other entry points, it neither cancels a running task nor starts
   * the service.
   */
  public void downloadUserContentOnly() {
    if (!isSyncing()) {

      mSyncUserAndContentTask  = new UploadDownloadAllContentTask();
      mSyncUserAndContentTask.execute(true,true);

    }

  }

  /**
   * execute(false, true) uploads and downloads user data but skips the content download, finishing
   * through uploadFinished(true).
   */
  public void uploadAndDownloadUserContentOnly() {
    try {
      if (!isSyncing()) {
        if (mSyncUserAndContentTask != null
            && mSyncUserAndContentTask.getStatus() == AsyncTask.Status.RUNNING) {
          mSyncUserAndContentTask.cancel(true);
        }

        mSyncUserAndContentTask  = new UploadDownloadAllContentTask();
        mSyncUserAndContentTask.execute(false, true);

        if (mServiceUpdateIntent == null) {
          mServiceUpdateIntent = new Intent(mAppContext.mContext,
              ContentSyncService.class);
          mAppContext.mContext.startService(mServiceUpdateIntent);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

	/**
	 * Stops the service and asks both tasks to cancel. Any area still in progress goes back to
	 * STATUS_NONE, so isSyncing becomes false at once and a new run can start. Failed and
	 * completed statuses are left as they are.
	 */
	public void cancelContentSync() {
		if (mServiceUpdateIntent != null) {
			mAppContext.mContext.stopService(mServiceUpdateIntent);
			mServiceUpdateIntent = null;
		}
		if (mSyncUserAndContentTask != null) {
			mSyncUserAndContentTask.cancel(true);
		}
		if (mDownloadContentUpdateTask != null) {
			mDownloadContentUpdateTask.cancel(true);
		}
		if (mNotification != null) {
			mNotification.cancel();
		}

		if (mMapStatus == STATUS_DOWNLOADING) {
			mMapStatus = STATUS_NONE;
		}
		if (mDbStatus == STATUS_DOWNLOADING) {
			mDbStatus = STATUS_NONE;
		}
		if (mPhotoStatus == STATUS_DOWNLOADING) {
			mPhotoStatus = STATUS_NONE;
		}
		if (mSyncStatus == STATUS_SYNCING) {
			mSyncStatus = STATUS_NONE;
		}
	}

	/**
	 * Uploads pending user content to the server and optionally downloads the user content.
	 */
	private class UploadDownloadAllContentTask extends AsyncTask<Boolean, Integer, Void>{

		/**
		 * Task parameters: params[0] chooses whether onPostExecute continues into the content
		 * download, and params[1] chooses whether check-ins, saves and custom locations are
		 * downloaded. A missing parameter keeps the default shown here.
		 */
		private boolean mIsDownloadContent = true;
		private boolean mIsDownloadUserContent = false;

		/**
		 * Created in each run once the user is known to be logged in; every upload and download
		 * helper below uses it.
		 */
		private CityGuideService.Client mCityGuideClient = null;
		private String mAccessToken = "";

		/**
		 * Runs on the calling thread before doInBackground. It reads the user token there and
		 * clears the error kept by the previous run, so each run reports only its own first error.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			mSyncStatus = STATUS_SYNC_COMPLETE;
			mAccessToken = UserLoginHelper.getUserToken();

			mErrorMessage = null;
			mResolution = null;
		}

		/**
		 * A logged-out user gets no work at all. For a logged-in user, the steps run in a fixed
		 * order, and each step is skipped once the task is cancelled. createCustomLocations comes
		 * first because it gives custom locations the server ids that uploadCheckins needs for
		 * check-ins at those places. Deletions come before the uploads, and the downloads come
		 * after the uploads, so the fetched lists already contain what this run sent.
		 */
		@Override
		protected Void doInBackground(Boolean... params) {

			// Listeners get onAppConfigDownloaded here too, on the background thread and before
			// any network call in this task.
			if (mListener != null) {
				mListener.onAppConfigDownloaded();
			}

			if(params!=null && params.length > 0){
				mIsDownloadContent = params[0];
			}
			if(params!=null && params.length > 1){
				mIsDownloadUserContent = params[1];
			}


			Log.i("Checkins", "checkins ........");
			if (UserLoginHelper.isUserLoggedIn()) {
				mSyncStatus = STATUS_SYNCING;
				mCityGuideClient = new CityGuideService.Client(
						TProtocolService.getHttpProtocol(CityGuideService.class, mThriftUrl));

				// Example: 3 pending photos give "( 3 " plus the photos string plus " )", and
				// exactly one uses the formatted single-photo string. With zero pending photos the
				// field keeps its current value, which is empty after every earlier signed-in run.
				long count = MPicture.countPendingCheckInPhotos();
				if(count > 1){
					mCountPhotosString = "( " + count + " " + mAppContext.mContext.getString(R.string.BLDASH_photos)+" )";
				}else if(count==1){
					mCountPhotosString = "( " +  mAppContext.mContext.getString(R.string.PhotoC_ffffe1af,count) + " )";
				}


				// Only runs that download user data build this notification. With the limit set to
				// 5, check-in uploads fill 0 to 5 percent and the check-in image downloads fill
				// the rest.
				if(mIsDownloadUserContent){
					initNotificationForProgressUpdates(
					mAppContext.mContext.getString(R.string.mobile_cg2_24_fffff8e2) + mCountPhotosString, false);
					mCheckinSyncProgressLimit = 5;

				}

				if (!isCancelled()) {
					createCustomLocations();

				}

				if (!isCancelled()) {
					deleteCheckins();
				}

				if (!isCancelled()) {
					deletePhotos();
				}

				if (!isCancelled()) {
					uploadCheckins();
				}

				if (!isCancelled()) {
					syncSaves();
				}

				if (mIsDownloadUserContent && !isCancelled()) {
					downloadAndSaveCheckins();
					downloadSaves();

				}

				if (!isCancelled()) {
					deleteCustomLocations();

				}

				if (mIsDownloadUserContent && !isCancelled()) {
					downloadCustomLocations();

				}

				if (!isCancelled()) {
					uploadUserPOIPhotos();

				}

				// Reset so that the next run's title does not repeat this run's photo count.
				mCountPhotosString="";

			}

			return null;
		}


		/**
		 * Uploads each picture of a check-in whose share has entity type 10 and is still PENDING,
		 * and only once the check-in has a server id. mediaServerId doubles as a retry marker: on
		 * the first attempt it is set to -1 and saved before the request, so any later attempt
		 * sends isRetry=true. On success, the local files are renamed to the names derived from
		 * the returned URLs, so lookups by the new URL find them without a new download.
		 */
		private void addPictureToCheckin(MCheckIn checkinDbObject) throws Exception {
			if (checkinDbObject.checkInServerId > 0) { // Server Id should be greater than 0, if is 0 then share was not successful
				for (MMedia picture : checkinDbObject.mPicturesList) {
					
					try{
					
						if (picture.mShare != null && picture.mShare.shareEntityType == 10
								&& picture.mShare.status == ShareStatusType.PENDING.getValue()) {
							if (picture != null && picture.largePicture != null
									&& picture.largePicture.length() > 0) {

									PictureUpload pictureUpload = new PictureUpload();
	
									ImageManagerHelper imageHelper = new ImageManagerHelper();
	
									pictureUpload.data = imageHelper.getMediaFromStorageInBytes(picture.largePicture);
	
									TripJournalOptions options = new TripJournalOptions();
									// First attempt: the id is not -1, so it is marked -1 and
									// saved before the request goes out. A later attempt finds -1
									// and sets isRetry instead.
									if (picture.mediaServerId == -1) {
										options.isRetry = true;
									} else {
										picture.mediaServerId = -1;
										picture.save();
									}
									options.platform = Platform.ANDROID;
	
									CheckInPicture pic = mCityGuideClient.addPictureToCheckIn(mAccessToken,
											checkinDbObject.checkInServerId, pictureUpload, true, options);
									
									// The returned id replaces the -1 marker. Example: objId 42 is
									// saved below, so this picture is no longer sent as a retry.
									picture.mediaServerId = pic.objId;
									
									//rename the uploaded photo to server local
									String prefix = mAppContext.mStorageManager.mMediaDir.getAbsolutePath();
									// A file is renamed only if the local copy exists. When it is
									// missing, the stored URL is left unchanged as well, so the
									// picture keeps pointing at its old name.
									File largePictureFile = new File(prefix + "/" + ImageManagerHelper.getImageFormatedName(picture.largePicture));
									if(largePictureFile.exists()){
										picture.largePicture = pic.fullsizeUrl;
										largePictureFile.renameTo(new File(prefix + "/" + ImageManagerHelper.getImageFormatedName(picture.largePicture)));
									}
									
									File smallPictureFile = new File(prefix + "/" + ImageManagerHelper.getImageFormatedName(picture.smallPicture));
									if(smallPictureFile.exists()){
										picture.smallPicture = pic.thumbnailUrl;
										smallPictureFile.renameTo(new File(prefix + "/" + ImageManagerHelper.getImageFormatedName(picture.smallPicture)));
									}
									
									//save the media url change
									picture.save();									
									
									// Once the share is SUCCESS, the PENDING test above skips this
									// picture on every later call.
									picture.mShare.status = ShareStatusType.SUCCESS.getValue();
									picture.mShare.save();
									
									
								

							}
						}
						
					}catch(Exception ex){
						ex.printStackTrace();
						// Any failure leaves the share PENDING and sets the marker to -1, so the
						// next sync sends this picture again with isRetry set.
						picture.mediaServerId = -1;
						picture.save();
					}
				}
			}
		}

		/**
		 * Delete checkins on server
		 */
		private void deleteCheckins() {
			// The shareEntityId of each entity type 11 share is passed to removeCheckIn. A
			// TripJournalException with INVALID_CHECKIN_ID also marks the share done, because
			// there is nothing left on the server to remove. Every other failure leaves the share
			// PENDING for the next run, and none of them goes through logError, so they produce no
			// user message.
			List<MShare> deleteCheckins = MShare.fetchPendingSharesByShareEntityType(11);
			for (MShare deleteCheckin : deleteCheckins) {
				try {
					System.out.println("Deleting checkin" + mCityGuideClient.removeCheckIn(mAccessToken,
							deleteCheckin.shareEntityId));
					deleteCheckin.status = ShareStatusType.SUCCESS.getValue();
					deleteCheckin.save();
				} catch (TaApiException e) {
					e.printStackTrace();
				} catch (TripJournalException e) {
					if (e.errorCode == TripJournalExceptionErrorCode.INVALID_CHECKIN_ID) {
						deleteCheckin.status = ShareStatusType.SUCCESS.getValue();
						deleteCheckin.save();
					}
					e.printStackTrace();
				} catch (TException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e){
					e.printStackTrace();
				}
			}
		}

		/**
		 * Delete photo for checkin on server
		 */
		private void deletePhotos() {
			// Same pattern for entity type 4 shares and removeCheckInPicture, with
			// INVALID_PICTURE_ID counted as done. Here, API and journal errors also go through
			// logError and can become the run's error message.
			List<MShare> deletePhotos = MShare.fetchPendingSharesByShareEntityType(4);
			for (MShare deletePhoto : deletePhotos) {
				try {
					mCityGuideClient.removeCheckInPicture(mAccessToken,
							deletePhoto.shareEntityId);
					deletePhoto.status = ShareStatusType.SUCCESS.getValue();
					deletePhoto.save();
				} catch (TaApiException e) {
					logError(e, e.getFriendlyMessage(),e.getResolution());
					e.printStackTrace();
				} catch (TripJournalException e) {
					if (e.errorCode == TripJournalExceptionErrorCode.INVALID_PICTURE_ID) {
						deletePhoto.status = ShareStatusType.SUCCESS.getValue();
						deletePhoto.save();
					}
					logError(e, e.getFriendlyMessage(),e.getResolution());
					e.printStackTrace();
				} catch (TException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e){
					e.printStackTrace();
				}
			}
		}

		/**
		 * Delete Custom Locations
		 */
		private void deleteCustomLocations() {
			// Entity type 12 shares go to removeCustomLocation. No error code counts as done here,
			// so a rejected delete stays PENDING and is sent again on each sync.
			List<MShare> deleteCustomLocations = MShare.fetchPendingSharesByShareEntityType(12);
			for (MShare deleteCustomLocation : deleteCustomLocations) {
				try {
					mCityGuideClient.removeCustomLocation(mAccessToken,deleteCustomLocation.shareEntityId);
					deleteCustomLocation.status = ShareStatusType.SUCCESS.getValue();
					deleteCustomLocation.save();
				} catch (TaApiException e) {
					logError(e, e.getFriendlyMessage(),e.getResolution());
					e.printStackTrace();
				} catch (TripJournalException e) {
					logError(e, e.getFriendlyMessage(),e.getResolution());
					e.printStackTrace();					
				} catch (TException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e){
					e.printStackTrace();
				}
			}
		}


		/**
		 * Create custom POI
		 */
		private void createCustomLocations() {
			// Entity type 5 shares point to local MUserPointOfInterest rows. Each row is created
			// on the server for this city guide, and the returned objId becomes its
			// pointOfInterestServerId; uploadCheckins needs that id before it can send a check-in
			// at the place. The -1 retry marker works as in addPictureToCheckin, and a null
			// address is sent as an empty string.
			try {
				List<MShare> customPOIShares = MShare.fetchPendingSharesByShareEntityType(5);
				for (MShare customPOIShare : customPOIShares) {
					try{
						MUserPointOfInterest userPoi = MUserPointOfInterest.getById(customPOIShare.shareEntityId);
						TripJournalOptions options = new TripJournalOptions();
						if (userPoi.pointOfInterestServerId == -1) {
							options.isRetry = true;
						} else {
							userPoi.pointOfInterestServerId = -1;
							userPoi.save();
						}
						options.platform = Platform.ANDROID;
	
						String address = "";
						if(userPoi.address != null){
							address = userPoi.address;
						}
						CustomLocation customLocation = mCityGuideClient.createCustomLocation(mAccessToken, userPoi.name,
								address,
								new Coordinate(userPoi.latitude, userPoi.longitude), mAppContext.mCityGuideEverytrailId, options);
						if (customLocation != null) {
							userPoi.pointOfInterestServerId = customLocation.objId;
							userPoi.save();
							customPOIShare.status = ShareStatusType.SUCCESS.getValue();
							customPOIShare.save();
						}
					}catch(OutOfMemoryError e){
						e.printStackTrace();
			              AnalyticsHelper.trackEvent("ContentSyncHelper","THRIFT_OUT_OF_MEMORY_ERROR#CustomLocationCreation",e.getMessage());
					}catch (TaApiException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());
					}catch (TripJournalException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}catch(Exception ex){
				// Reached only when the pending share query itself fails.
				ex.printStackTrace();
			}
		}
		

		/**
		 * Download custom locations
		 */
		private void downloadCustomLocations() {
			// Fetches every custom location of this city guide and inserts only those whose server
			// id has no local row yet. Rows that already exist are not updated, and local rows
			// missing from the reply are kept.
			try {
			mCustomLocations  = mCityGuideClient
					.getCustomLocations(mAccessToken, mAppContext.mCityGuideEverytrailId);	

				for (CustomLocation customLocation: mCustomLocations ) {	
					MUserPointOfInterest userPoi = new MUserPointOfInterest(customLocation);
					if (MUserPointOfInterest.getByServerId(userPoi.pointOfInterestServerId) == null) {
						userPoi.save();
					}
				} 

			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}catch (TaApiException e) {
				logError(e, e.getFriendlyMessage(),e.getResolution());
				e.printStackTrace();
			} catch (TripJournalException e) {
				logError(e, e.getFriendlyMessage(),e.getResolution());
				e.printStackTrace();
			} catch (TException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Upload checkins to server
		 */
		private void uploadCheckins() {
			// Sends three queues in order: new check-ins (point of interest ones first, then
			// custom location ones), PENDING shares of updated check-ins, and PENDING entity type
			// 10 shares for photos added later. A single counter runs across all three queues, so
			// progress is count / total scaled to mCheckinSyncProgressLimit. When the total is
			// zero, every loop is empty and the division never runs.
			try {
				List<MCheckIn> checkins = MCheckIn.fetchAllPendingCheckInsByEntityType(SearchEntityType.POINT_OF_INTEREST.getValue());
				List<MCheckIn> customCheckins = MCheckIn.fetchAllPendingCheckInsByEntityType(SearchEntityType.CUSTOM_LOCATION.getValue());
				checkins.addAll(customCheckins);

				List<MShare> updatedCheckinsToBeShared = MShare.fetchPendingSharesForUpdatedCheckins();
				List<MShare> checkinPhotosAdded = MShare.fetchPendingSharesByShareEntityType(10);
				int totalCheckins = checkins.size() + updatedCheckinsToBeShared.size() + checkinPhotosAdded.size();
				int count = 0;
				publishProgress(0, SYNC_PROGRESS_MAX);
				for (int i = 0; i < checkins.size(); i++) {
					
					try {
						MCheckIn checkinDbObject = checkins.get(i);

						String utcTime = checkinDbObject.date;

						CheckIn checkIn = null;

						String comment = null;

						// Blank or whitespace-only comments are sent as null.
						if (checkinDbObject.comment != null && checkinDbObject.comment.trim().length() > 0) {
							comment = checkinDbObject.comment;
						}

						TripJournalOptions options = new TripJournalOptions();
						// Same -1 retry marker as in addPictureToCheckin, here on checkInServerId.
						if (checkinDbObject.checkInServerId == -1) {
							options.isRetry = true;
						} else {
							checkinDbObject.checkInServerId = -1;
							checkinDbObject.save();
						}
						options.platform = Platform.ANDROID;

						// A custom location check-in needs the place's server id. If the place has
						// none yet, nothing is sent, checkIn stays null, and the row keeps its -1
						// marker for the next run.
						if (checkinDbObject.entityType == SearchEntityType.CUSTOM_LOCATION.getValue()) {
							MUserPointOfInterest poi = MUserPointOfInterest.getById(checkinDbObject.entityId);
							if (poi != null && poi.pointOfInterestServerId > 0) {
								checkIn = mCityGuideClient.customCheckIn(mAccessToken, poi.pointOfInterestServerId, utcTime,
										true, comment,
										new Coordinate(checkinDbObject.latitude, checkinDbObject.longitude), options);
							}

						} else {
							checkIn = mCityGuideClient.checkIn(mAccessToken, checkinDbObject.entityId, utcTime,
									true, comment,
									new Coordinate(checkinDbObject.latitude, checkinDbObject.longitude), options);
						}

						// An objId of 0 counts as failure. On success, the server ids are saved
						// before pictures and shares are reloaded, because addPictureToCheckin and
						// the Facebook post both read checkInServerId.
						if (checkIn != null && checkIn.objId != 0) {
							checkinDbObject.tripJournalServerId = checkIn.tripJournalId;
							checkinDbObject.checkInServerId = checkIn.objId;
							checkinDbObject.save();

							// Reload pictures, shares to check if photos scale, shares flags has been updated or not
							checkinDbObject.fetchPictures();
							checkinDbObject.fetchShares();

							addPictureToCheckin(checkinDbObject);
							for (MShare share : checkinDbObject.mShares) {
								// Entity type 10 rows belong to pictures and are handled by
								// addPictureToCheckin, so this loop skips them. A Facebook share
								// is posted with the user's Facebook token. A share of the other
								// type tested here needs no separate call, since the check-in
								// upload just done covers it, so it is only marked SUCCESS.
								if (share.shareType == ShareType.FACEBOOK.getValue() && share.shareEntityType != 10) {
									Log.i("Checkins", "posting to Facebook......create checkins ........"
											+ checkinDbObject.checkInServerId);
									ShareEvent shareEvent = mCityGuideClient.shareCheckInToFacebook(UserLoginHelper.getUserFBToken(),
											checkinDbObject.checkInServerId);
									if (shareEvent != null && shareEvent.objId != null) {
										share.status = ShareStatusType.SUCCESS.getValue();
										share.save();
									}
									Log.i("Checkins", "posting to Facebook......create checkins ........done");
								} else if (share.shareType == ShareType.TRIPADVISOR.getValue()
										&& share.shareEntityType != 10
										&& checkinDbObject.checkInServerId != 0) {
									share.status = ShareStatusType.SUCCESS.getValue();
									share.save();
								}

							}

						}


					} catch (OutOfMemoryError e) {
						e.printStackTrace();
			              AnalyticsHelper.trackEvent("ContentSyncHelper","THRIFT_OUT_OF_MEMORY_ERROR#UploadCheckins",e.getMessage());

					} catch (TaApiException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());

					} catch (TripJournalException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());
					} catch (FacebookApiException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());
					} catch (Exception e) {						
						e.printStackTrace();
			              AnalyticsHelper.trackEvent("ContentSyncHelper","ERROR#UploadCheckins",e.getMessage());
					}
					// Counted even when the item failed, so progress still reaches the limit when
					// every upload fails.
					count++;
					// Example: 4 check-ins, 1 update and 5 photos give a total of 10. After the
					// third item, progress is (int) (3 / 10 * 5) = 1 with the limit at 5, or 30
					// with the limit at 100.
					publishProgress((int) (((double) count / totalCheckins) * mCheckinSyncProgressLimit),
							SYNC_PROGRESS_MAX);
				}
				// updates update - not checkin specific
				for (MShare share : updatedCheckinsToBeShared) {
					// Check-ins without a server id are skipped, so their share stays PENDING
					// until the check-in itself is uploaded. For the first share type, pictures
					// are uploaded first, and then only the server id, time and comment are sent
					// to updateCheckIn. A Facebook share posts the check-in again.
					try {
							MCheckIn checkinDbObject = MCheckIn.getById(share.shareEntityId);
							if (checkinDbObject.checkInServerId > 0) { // Server Id should be greater than 0, if is 0 then share was not successful
								if (share.shareType == ShareType.TRIPADVISOR.getValue()) {
									checkinDbObject.fetchPictures();
									addPictureToCheckin(checkinDbObject);
									CheckIn checkIn = new CheckIn();
									String utcDate = checkinDbObject.date;
									checkIn.actionTime = utcDate;
									checkIn.objId = checkinDbObject.checkInServerId;
									String comment = null;
									if (checkinDbObject.comment != null
											&& checkinDbObject.comment.trim().length() > 0) {
										comment = checkinDbObject.comment;
									}
									checkIn.comment = comment;
									CheckIn checkin = mCityGuideClient.updateCheckIn(mAccessToken, checkIn);
									if (checkin != null) {
										share.status = ShareStatusType.SUCCESS.getValue();
										share.save();
									}
								} else if (share.shareType == ShareType.FACEBOOK.getValue()) {
									System.out.println("checkinDbObject.checkInServerId ="
											+ checkinDbObject.checkInServerId);
									ShareEvent shareEvent = mCityGuideClient.shareCheckInToFacebook(UserLoginHelper.getUserFBToken(),
											checkinDbObject.checkInServerId);
									if (shareEvent != null && shareEvent.objId != null) {
										share.status = ShareStatusType.SUCCESS.getValue();
										share.save();
									}
								}
							}
					

					} catch (OutOfMemoryError e) {
						e.printStackTrace();
			              AnalyticsHelper.trackEvent("ContentSyncHelper","THRIFT_OUT_OF_MEMORY_ERROR#UpdateCheckins",e.getMessage());

					}catch (TaApiException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());

					} catch (TripJournalException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());
					} catch (FacebookApiException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());
					} catch (Exception e) {
						e.printStackTrace();
			              AnalyticsHelper.trackEvent("ContentSyncHelper","ERROR#UpdateCheckins",e.getMessage());
					}
					count++;
					publishProgress((int) (((double) count / totalCheckins) * mCheckinSyncProgressLimit),
							SYNC_PROGRESS_MAX);
				}
				// When the picture still exists and the share has the type compared here, the
				// picture's entityTypeId is used as the local check-in id, and addPictureToCheckin
				// uploads it and marks it done. A missing picture, or a share of any other type,
				// is marked SUCCESS with no upload.
				for (MShare share : checkinPhotosAdded) {
					try {
						MMedia picture = Model.getById(MMedia.class , share.shareEntityId);
						if (picture != null && share.shareType == ShareType.TRIPADVISOR.getValue()) {
							MCheckIn checkinDbObject = MCheckIn.getById(picture.entityTypeId.intValue());
							checkinDbObject.fetchPictures();
							addPictureToCheckin(checkinDbObject);
						} else {
							share.status = ShareStatusType.SUCCESS.getValue();
							share.save();
						}

					} catch (OutOfMemoryError e){
						e.printStackTrace();
			              AnalyticsHelper.trackEvent("ContentSyncHelper","THRIFT_OUT_OF_MEMORY_ERROR#UpdateCheckinsPhotos",e.getMessage());

					} catch (TaApiException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());
					} catch (TripJournalException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());
					} catch (FacebookApiException e) {
						logError(e, e.getFriendlyMessage(),e.getResolution());
					} catch (Exception e) {
						e.printStackTrace();
			              AnalyticsHelper.trackEvent("ContentSyncHelper","ERROR#UpdateCheckinsPhotos",e.getMessage());
					}
					count++;

					publishProgress((int) (((double) count / totalCheckins) * mCheckinSyncProgressLimit),
							SYNC_PROGRESS_MAX);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Download all photos for checkins (small and large pictures)
		 * 
		 * @param checkIns
		 *            - List of CheckIns with checkin photos
		 */
		private void downloadAllCheckInImages(List<MCheckIn> checkIns) {
			// Downloads only the files missing from the media directory, and tries the small
			// picture only when a large one is set. Progress fills the range above
			// mCheckinSyncProgressLimit and is divided by the size of mCheckIns, which
			// saveCheckins turned into the same number of rows. Example: with a limit of 5 and 20
			// check-ins, the eighth gives 5 + 8 / 20 * 95 = 43.
			int count = 0;
			ImageManagerHelper imageLoader = new ImageManagerHelper();
			for (MCheckIn cin : checkIns) {
				if (cin.mPicturesList!=null) {
					for (MMedia picture : cin.mPicturesList) {
						if (picture!= null ) {
							try {
								if (picture.largePicture != null && picture.largePicture.length() > 0) {

										String prefix = mAppContext.mStorageManager.mMediaDir.getAbsolutePath();
										File file = new File(prefix + "/" + ImageManagerHelper.getImageFormatedName(picture.largePicture));
										if(!file.exists()){
											downloadImage(imageLoader, picture.largePicture);
										}

									if (picture.smallPicture != null && picture.smallPicture.length() > 0) {
											File smallFile = new File(prefix + "/" + ImageManagerHelper.getImageFormatedName(picture.smallPicture));
											if(!smallFile.exists()){
												downloadImage(imageLoader, picture.smallPicture);
											}

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
					}
				}
				count++;
				publishProgress((int) (mCheckinSyncProgressLimit + ((double) count / mCheckIns.size())
						* (SYNC_PROGRESS_MAX - mCheckinSyncProgressLimit)), SYNC_PROGRESS_MAX);
			}
			checkIns.clear();
		}

		/**
		 * Download checkins on server
		 */
		private void downloadAndSaveCheckins() {
			// The fetched list is kept in mCheckIns, saved to the database through saveCheckins,
			// and then its pictures are fetched. Because the list is kept, updateMainDbContent can
			// write it again into a newly installed database.
			try {
			
				mCheckIns = mCityGuideClient.getCheckIns(mAccessToken, mAppContext.mCityGuideEverytrailId);
				List<MCheckIn> savedCheckIns = saveCheckins();
				downloadAllCheckInImages(savedCheckIns);
				System.out.println(mCheckIns);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
	              AnalyticsHelper.trackEvent("ContentSyncHelper","THRIFT_OUT_OF_MEMORY_ERROR#getCheckins",e.getMessage());

			} catch (TaApiException e) {
				logError(e, e.getFriendlyMessage(),e.getResolution());
				e.printStackTrace();
			} catch (TripJournalException e) {
				logError(e, e.getFriendlyMessage(),e.getResolution());
				e.printStackTrace();
			} catch (TException e) {
				e.printStackTrace();
			}		}

		/**
		 * Sync pending saves and unsaves of locations and tours
		 */
		private void syncSaves() {
			// Maps each bookmark share to a call using its entity type and share type. Type 2 goes
			// to saveLocation, 3 to unsaveLocation, 6 to saveTour and 7 to unsaveTour; for types 2
			// and 6, the Facebook share type posts the save instead. Any other pairing, for
			// example type 3 with the Facebook type, leaves isSuccess false, so the share stays
			// PENDING.
			List<MShare> shares = MShare.fetchPendingBookmarks();
			int count = 0;
			for (MShare share : shares) {
				try {
						boolean isSuccess = false;
						if (share.shareEntityType == 2 && share.shareType == ShareType.TRIPADVISOR
								.getValue())// Share the fact save is specific to
											// a user
						{
							isSuccess = mCityGuideClient.saveLocation(mAccessToken,
									share.shareEntityId);
						} else if (share.shareEntityType == 2 && share.shareType == ShareType.FACEBOOK
								.getValue())// Share to Facebook if user is
														// connected to Facebook
						{
							isSuccess = mCityGuideClient.shareSaveToFacebook(
									UserLoginHelper.getUserFBToken()	,
									share.shareEntityId);
						} else if (share.shareEntityType == 3 && share.shareType == ShareType.TRIPADVISOR
								.getValue())// Share the fact save is specific to
										// a user change
						{
							isSuccess = mCityGuideClient.unsaveLocation(mAccessToken,
									share.shareEntityId);
						} 
						
						else if (share.shareEntityType == 6 && share.shareType == ShareType.TRIPADVISOR
								.getValue())// Share the fact save is specific to a user 
						{
							isSuccess = mCityGuideClient.saveTour(mAccessToken,
									share.shareEntityId);
						} else if (share.shareEntityType == 6 && share.shareType == ShareType.FACEBOOK
								.getValue())// Share to Facebook if user is connected to facebook
						{
							isSuccess = mCityGuideClient.shareTourSaveToFacebook(
									UserLoginHelper.getUserFBToken()	,
									share.shareEntityId);
						} 
						else if (share.shareEntityType == 7 && share.shareType == ShareType.TRIPADVISOR
								.getValue())// Share the fact save is specific to a user change
						{
							isSuccess = mCityGuideClient.unsaveTour(mAccessToken,
									share.shareEntityId);
						} 

						if (isSuccess) {
							share.status = ShareStatusType.SUCCESS.getValue();
							share.save();
						}
					
					publishProgress(count, (int) mItemsToSyncCount);
				}catch (OutOfMemoryError e) {
					e.printStackTrace();

				} catch (TaApiException e) {
					logError(e, e.getFriendlyMessage(),e.getResolution());

				} catch (TripJournalException e) {
					logError(e, e.getFriendlyMessage(),e.getResolution());
				} catch (FacebookApiException e) {
					logError(e, e.getFriendlyMessage(),e.getResolution());
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}

		/**
		 * Download bookmarks
		 */
		private void downloadSaves() {		
			// Replaces all local bookmarks with the server's list. MBookmark.deleteAll runs only
			// after getSaves has returned, so a failed fetch leaves the existing bookmarks in
			// place. If the tour fetch fails afterwards, the location bookmarks are already
			// rebuilt and mTourSaves keeps its previous value.
			try {	
			mSaves = mCityGuideClient.getSaves(mAccessToken, mAppContext.mCityGuideEverytrailId);
			MBookmark.deleteAll();
			saveMySaves();
			
			mTourSaves = mCityGuideClient.getTourSaves(mAccessToken,mAppContext.mCityGuideEverytrailId);
			saveTourSaves();
		  } catch (TaApiException e) {
			  logError(e, e.getFriendlyMessage(),e.getResolution());
		} catch (TripJournalException e) {
			logError(e, e.getFriendlyMessage(),e.getResolution());
		} catch (TException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
				e.printStackTrace();
			    AnalyticsHelper.trackEvent("ContentSyncHelper","THRIFT_OUT_OF_MEMORY_ERROR#getCheckins",e.getMessage());

		} catch (Exception e) {
			e.printStackTrace();
			    AnalyticsHelper.trackEvent("ContentSyncHelper","ERROR#getCheckins",e.getMessage());

		} 
		}

		/**
		 * Upload user photos for POI
		 */
		private void uploadUserPOIPhotos() {
			// Each entity type 8 share points to a local picture. The picture is sent with its
			// description as the caption, against its entityTypeId; debuggable builds send a fixed
			// entity id instead. The share is marked SUCCESS only when the reply has an objId, and
			// a failure leaves it PENDING for the next run.
			List<MShare> userShares = MShare.fetchPendingSharesByShareEntityType(8);
			for (MShare userPOIPhotoShare : userShares) {
				try {
					MMedia picture = MPicture.getById(userPOIPhotoShare.shareEntityId);
					PictureUpload pictureUpload = new PictureUpload();
					ImageManagerHelper imageHelper = new ImageManagerHelper();					
					pictureUpload.data = imageHelper.getMediaFromStorageInBytes(picture.largePicture);
					pictureUpload.caption = picture.description;
					int entityId;
					if (DebugHelper.isApplicationDebuggable(mAppContext.mContext)) {
						entityId = 104675;
					} else {
						entityId = picture.entityTypeId;
					}

					TAPhoto photo = mCityGuideClient.addPhoto(mAccessToken, entityId, pictureUpload);
					System.out.println("Photo Response = " + photo.objId);
					if (photo.isSetObjId()) {
						userPOIPhotoShare.status = ShareStatusType.SUCCESS.getValue();
						userPOIPhotoShare.save();
					}

				} catch (TaApiException e) {
					logError(e, e.getFriendlyMessage(),e.getResolution());
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
		               AnalyticsHelper.trackEvent("ContentSyncHelper","THRIFT_OUT_OF_MEMORY_ERROR#uploadUserPOIPhotos",e.getMessage());

				} catch (TException e) {
					e.printStackTrace();
				}
			}            
		}

		/**
		 * Only the first reportable error of a run is kept, because the fields are written only
		 * while both are still null. An error with no resolution, or one whose resolution includes
		 * the IGNORE bit, is printed and sent as an analytics event instead.
		 */
		private void logError(Exception e, String friendlyMessage, Integer resolution) {
			try{
				
				if(e!=null){
					e.printStackTrace();
				}

				// Bit test: the error is reportable unless every bit of IGNORE is set in
				// resolution.
				if (resolution != null && (resolution & ErrorResolution.IGNORE.getValue()) != ErrorResolution.IGNORE.getValue()) {

					if (mErrorMessage == null && mResolution == null) {
						if (friendlyMessage != null) {
							mErrorMessage = friendlyMessage;
						}
						mResolution = resolution;
					}
				}
				else
				{
					if(e!=null){
						e.printStackTrace();
						AnalyticsHelper.trackEvent("Content Sync Error", "ERROR", e.getMessage());
					}
				}

			}catch(Exception ex){
				ex.printStackTrace();
			}

		}

		/**
		 * Runs on the main thread after all steps. It refreshes the pending count and then
		 * continues into downloadContentUpdate or finishes through uploadFinished. STEP_SYNC is
		 * reported to the listener as complete whether or not an error was kept.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			mItemsToSyncCount = getItemsToSyncCount();

			// Stamped on every finished run, including runs where steps failed or the user was
			// logged out; setStatusForSync treats any stamp as a completed sync.
			PreferenceHelper.set(mContext, PreferenceConst.LAST_SYNC_TIME, System.currentTimeMillis());
			mSyncStatus = STATUS_SYNC_COMPLETE;
			if (mListener != null) {

				// A failure is recorded only when a listener is attached. With no listener, the
				// status stays STATUS_SYNC_COMPLETE even though an error was kept.
				if (mErrorMessage != null && mErrorMessage.length() > 0 && mResolution != null) {
					mSyncStatus = STATUS_SYNC_FAILED;
					mSyncErrorStatus = ERROR_STATUS_SYNC;
					mListener.onContentSyncError(mErrorMessage, mResolution);
				}
			}

			if(mIsDownloadContent){
				downloadContentUpdate();
			}else{
				// The download-user-content flag decides whether uploadFinished may post its
				// completion notification.
				uploadFinished(mIsDownloadUserContent);
			}

			if (mListener != null) {
				mListener.onStepCompleteSuccessfully(STEP_SYNC);
			}
		}

		/**
		 * Values of 100 or more skip the notification, which leaves the final state to the finish
		 * methods. The notification is updated only on runs that download user data, which are the
		 * runs that built it.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			try {
				mCurrentProgress = progress[0];
				mTotalSize = progress[1];
				String progressDetail = "(" + mCurrentProgress + "%)";
				if (mCurrentProgress <= 99) {
					if(mNotification != null) {
						if(mIsDownloadUserContent){
							mNotification.updateProgress(mCurrentProgress, mNotification.getTitle(), progressDetail);
						}
					}
				}
				if (mListener != null) {
					mListener.contentUpdateProgress(mCurrentProgress, mTotalSize);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * onPostExecute does not run for a cancelled task, so no chaining and no finish call
		 * happen. Statuses are reset only if cancelContentSync is called.
		 */
		@Override
		protected void onCancelled() {
			if(mNotification!=null){
				mNotification.cancel();
			}
		}

	}

	public void setDefaultStatusValues() {
		mMapStatus = STATUS_NONE;
		mDbStatus = STATUS_NONE;
		mPhotoStatus = STATUS_NONE;
		mSyncStatus = STATUS_NONE;
		mDbErrorStatus = ERROR_STATUS_NONE;
		mPhotoErrorStatus = ERROR_STATUS_NONE;
		mMapErrorStatus = ERROR_STATUS_NONE;
		mSyncErrorStatus = ERROR_STATUS_NONE;
	}

	/**
	 * Derives statuses from stored timestamps, and only while nothing is in progress. A failed
	 * database or sync status is always kept. Map and photo statuses become up to date whenever
	 * their timestamps allow it, even after a failure. Photos count as current only when the
	 * database is current too. Example: a stored map time of 0 keeps a failed map status, but
	 * turns any other map status into NEED_TO_UPDATE.
	 */
	public void setStatusForSync() {
		if (!isSyncing()) {

			Long mapDbUpdatedDate = (Long) PreferenceHelper.get(mContext,PreferenceConst.MAP_DB_LAST_UPDATED_TIME);
			Long picturesUpdatedDate = (Long) PreferenceHelper.get(mContext,PreferenceConst.PICTURES_LAST_UPDATED_TIME);
			Long syncDate = (Long) PreferenceHelper.get(mContext,PreferenceConst.LAST_SYNC_TIME);

			if (isDbUpdateAvailable() && mDbStatus != STATUS_DOWNLOAD_FAILED) mDbStatus = STATUS_NEED_TO_UPDATE;
			else if(mDbStatus != STATUS_DOWNLOAD_FAILED)mDbStatus = STATUS_UP_TO_DATE;

			if (mapDbUpdatedDate != null && mapDbUpdatedDate > 0)mMapStatus = STATUS_UP_TO_DATE;
			else if(mMapStatus != STATUS_DOWNLOAD_FAILED) mMapStatus = STATUS_NEED_TO_UPDATE;

			if (picturesUpdatedDate != null && picturesUpdatedDate > 0&& mDbStatus == STATUS_UP_TO_DATE)mPhotoStatus = STATUS_UP_TO_DATE;
			else if(mPhotoStatus != STATUS_DOWNLOAD_FAILED) mPhotoStatus = STATUS_NEED_TO_UPDATE;

			if (syncDate != null && syncDate > 0 && mSyncStatus != STATUS_SYNC_FAILED) mSyncStatus = STATUS_SYNC_COMPLETE;
			else if(mSyncStatus != STATUS_SYNC_FAILED) mSyncStatus = STATUS_NEED_SYNC;
		}

	}

	public void setItemsToSyncCount() {
		mItemsToSyncCount = getItemsToSyncCount();
	}

	/**
	 * Sums the pending counts of the queues the upload task works through. Entity types 8, 5, 11
	 * and 12 are the queues of uploadUserPOIPhotos, createCustomLocations, deleteCheckins and
	 * deleteCustomLocations.
	 */
	public static long getItemsToSyncCount() {
		return MCheckIn.countPendingCheckins() + MBookmark.countPendingSaves()
				+ MCheckIn.countPendingUpdatedCheckins() + MCheckIn.countDeletePhotosForCheckins()
				+ MShare.countPendingByShareEntityType(8)
        + MShare.countPendingByShareEntityType(5)
        + MShare.countPendingByShareEntityType(11)
        + MShare.countPendingByShareEntityType(12);
	}

	/**
	 * An update is due when there is no stored update time, or when the DateUtil cycle version of
	 * now is greater than that of the last update.
	 */
	private boolean isDbUpdateAvailable() {
		boolean dbNeedUpdate = false;
		Long dbUpdateDate = (Long) PreferenceHelper.get(mContext,PreferenceConst.DB_LAST_UPDATED_TIME);
		if (dbUpdateDate != null) {
			if (dbUpdateDate != null) {

				int lastDbUpdateDateCycleVersion = DateUtil.getCycleVersion(dbUpdateDate);
				int currentCycleVersion = DateUtil.getCycleVersion(System.currentTimeMillis());

				if (currentCycleVersion > lastDbUpdateDateCycleVersion) {
					dbNeedUpdate = true;
				}
			}
		} else {
			// never updated yet
			dbNeedUpdate = true;
		}
		return dbNeedUpdate;
	}

	/**
	 * All four areas must be in their final state, so an area still at STATUS_NONE makes this
	 * false.
	 */
	public boolean isAllContentUpToDate() {
		return (mDbStatus == STATUS_UP_TO_DATE && mMapStatus == STATUS_UP_TO_DATE
				&& mPhotoStatus == STATUS_UP_TO_DATE && mSyncStatus == STATUS_SYNC_COMPLETE);
	}

	public boolean isAllContentNeedUpdate() {
		return (mDbStatus == STATUS_NEED_TO_UPDATE && mMapStatus == STATUS_NEED_TO_UPDATE
				&& mPhotoStatus == STATUS_NEED_TO_UPDATE && mSyncStatus == STATUS_NEED_SYNC);
	}

	public boolean isAtLeastOneContentNeedUpdate() {
		return (mDbStatus == STATUS_NEED_TO_UPDATE
        || mMapStatus == STATUS_NEED_TO_UPDATE
        || mPhotoStatus == STATUS_NEED_TO_UPDATE || mSyncStatus
				  == STATUS_NEED_SYNC);
	}

	public boolean isAtLeastOneContentSyncHasFailed() {
		return (mDbStatus == STATUS_DOWNLOAD_FAILED
        || mMapStatus == STATUS_DOWNLOAD_FAILED
        || mPhotoStatus == STATUS_DOWNLOAD_FAILED || mSyncStatus == STATUS_SYNC_FAILED);
	}
	
	/**
	 * Gates the upload entry points and setStatusForSync. Areas leave their in-progress values
	 * through stepSuccessfullyComplete, reportError, the upload task's onPostExecute or
	 * cancelContentSync.
	 */
	public boolean isSyncing() {
		return (mDbStatus == STATUS_DOWNLOADING
        || mMapStatus == STATUS_DOWNLOADING
        || mPhotoStatus == STATUS_DOWNLOADING || mSyncStatus == STATUS_SYNCING);
	}

	/**
	 * Counts areas that are set and not yet done, so areas that are in progress or failed count
	 * too. Example: map downloading, database failed, photos and sync done gives 2.
	 */
	public int getUpdateAvalaibleCount() {
		int count = 0;

		if (mSyncStatus != STATUS_NONE && mSyncStatus != STATUS_SYNC_COMPLETE) {
			count++;
		}
		if (mMapStatus != STATUS_NONE && mMapStatus != STATUS_UP_TO_DATE) {
			count++;
		}
		if (mDbStatus != STATUS_NONE && mDbStatus != STATUS_UP_TO_DATE) {
			count++;
		}
		if (mPhotoStatus != STATUS_NONE && mPhotoStatus != STATUS_UP_TO_DATE) {
			count++;
		}
		return count;
	}

	/**
	 * Called from DownloadContentUpdate.onPostExecute. It stops the service, removes the progress
	 * notification and notifies the listener. With no listener attached, no failure and every area
	 * up to date, it posts an auto-cancelling 100 percent notification. That needs a notification
	 * built earlier, because mNotification is tested before it is rebuilt.
	 */
	public void syncFinished() {
		mAppContext.mContext.stopService(mServiceUpdateIntent);
		mServiceUpdateIntent = null;
		if (mNotification != null) {
			mNotification.cancel();
		}
		if (mListener != null) {
			mListener.contentUpdateComplete();
		}
		if (!(mDbStatus == STATUS_DOWNLOAD_FAILED
          || mMapStatus == STATUS_DOWNLOAD_FAILED
          || mPhotoStatus == STATUS_DOWNLOAD_FAILED
      || mSyncStatus == STATUS_SYNC_FAILED) && mNotification != null) {

			if (isAllContentUpToDate() && mListener == null) {
				initNotificationForProgressUpdates(mAppContext.mContext
						.getString(R.string.mobile_cg21_1ad3), false);
				mNotification.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
				mNotification.updateProgress(100,
						mAppContext.mContext.getString(R.string.mobile_cg21_1ad3) + " (100%)",
						"");
			}
		}
	}

	/**
	 * Same as syncFinished for runs that skip the content download. The completion notification is
	 * posted only when isNotificationToBeShown is true, which the upload task passes as its
	 * download-user-content flag.
	 */
	public void uploadFinished(boolean isNotificationToBeShown) {
		mAppContext.mContext.stopService(mServiceUpdateIntent);
		mServiceUpdateIntent = null;
		if (mNotification != null) {
			mNotification.cancel();
		}
		if (mListener != null) {
			mListener.contentUpdateComplete();
		}
		if (!(mDbStatus == STATUS_DOWNLOAD_FAILED
				|| mMapStatus == STATUS_DOWNLOAD_FAILED
				|| mPhotoStatus == STATUS_DOWNLOAD_FAILED
				|| mSyncStatus == STATUS_SYNC_FAILED) && mNotification != null) {

			if (isAllContentUpToDate() && mListener == null) {
				if(isNotificationToBeShown){
					initNotificationForProgressUpdates(mAppContext.mContext
							.getString(R.string.mobile_cg21_1ad3), false);
					mNotification.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
					mNotification.updateProgress(100,
							mAppContext.mContext.getString(R.string.mobile_cg21_1ad3) + " (100%)",
							"");
				}
			}
		}
	}

	public void setApplicationUpdateListener(IApplicationSyncListener listener) {
		this.mApplicationUpdateListener = listener;
	}

	public void removeApplicationUpdateListener() {
		mApplicationUpdateListener = null;
	}

	public void setListener(IContentSyncListener listener) {
		mListener = listener;
	}

	public void removeListener() {
		mListener = null;
	}

	/**
	 * Builds a new progress notification that opens ContentSyncActivity and replaces
	 * mNotification. showNotification is passed on to NotificationHelper unchanged.
	 */
	private void initNotificationForProgressUpdates(String title, boolean showNotification) {
		mNotification = new NotificationHelper(mAppContext.mContext, title,
				R.layout.notification_progress_bar, R.drawable.icon_notification_update,
				R.id.title, R.id.progressDetail, R.id.progressBar);
		PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext.mContext, 0,
				new Intent(mAppContext.mContext, ContentSyncActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setPendingIntent(pendingIntent);
		mNotification.createNotificationForProgressUpdates(showNotification);
	}

	/**
	 * Message form of the same setup, with the flag passed to NotificationHelper.
	 */
	private void initNotificationForMessage(String title, boolean showNotification, int flag) {
		mNotification = new NotificationHelper(mAppContext.mContext, title,
				R.drawable.icon_notification_update);
		PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext.mContext, 0,
				new Intent(mAppContext.mContext, ContentSyncActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setPendingIntent(pendingIntent);
		mNotification.createNotificationForMessage(showNotification, flag);
	}

	public void showUpdateAvailableNotification() {
		initNotificationForMessage(mAppContext.mContext.getString(R.string.mobile_cgg21_1ad3), true,
				Notification.FLAG_AUTO_CANCEL);
	}

	public void cancelUpdateAvailableNotification() {
		try {
			if (mNotification != null) {
				mNotification.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes downloadable content in a fixed order. The app config is fetched once and drives
	 * every step: filter preferences, the map database, the version check for listeners, the main
	 * database, and finally the missing pictures. A null config fails the map and database steps
	 * with a network error, but the picture step still runs against the current database.
	 */
	private class DownloadContentUpdate extends AsyncTask<Void, Integer, Void> {

		/**
		 * Temporary file the map download writes to; it is renamed into the map directory once
		 * complete.
		 */
		private File mTmpOsmDbFile;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			AppConfig appConfig = getAppConfig();

			if (mListener != null) {
				mListener.onAppConfigDownloaded();
			}

			setMealTypesHoursPreference(appConfig);

			if (!isCancelled()) {
				downloadOsmMap(appConfig);
			}

			// Not gated by isCancelled, so listeners hear about app and database versions even
			// when the task was cancelled during the map download.
			checkIfNewAppOrDatabaseIsCompatibleWithCurrentVersion(appConfig);

			if (!isCancelled()) {
				updateMainDbContent(appConfig);
			}

			if (!isCancelled()) {
				downloadPictures();
			}

			return null;
		}

		/**
		 * Runs only when the task was not cancelled. syncFinished stops the service and finishes
		 * the notification.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			syncFinished();
		}

		/**
		 * publishProgress(0, 0), sent before the file size is known, reaches the listener with a
		 * max of zero. An exception from the notification is caught, and the listener is then not
		 * called for that update.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			try {
				mCurrentProgress = progress[0];
				mTotalSize = progress[1];

				String progressDetail = "(" + mCurrentProgress + "%)";
				if (mCurrentProgress <= 99) {
					mNotification.updateProgress(mCurrentProgress, mNotification.getTitle(),
							progressDetail);
				}
				if (mListener != null) {
					mListener.contentUpdateProgress(mCurrentProgress, mTotalSize);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			if(mNotification!=null){
				mNotification.cancel();
			}
		}

		/**
		 * Stamps the step's last-updated time and marks its area current. Any step other than map
		 * and database counts as photos. These timestamps feed setStatusForSync,
		 * isDbUpdateAvailable and getDbContentUrl.
		 */
		private void stepSuccessfullyComplete(int step) {
			if (step == STEP_MAP) {
				PreferenceHelper.set(mContext, PreferenceConst.MAP_DB_LAST_UPDATED_TIME,
						System.currentTimeMillis());
				mMapStatus = STATUS_UP_TO_DATE;
			} else if (step == STEP_DB) {
				PreferenceHelper.set(mContext, PreferenceConst.DB_LAST_UPDATED_TIME,
						System.currentTimeMillis());
				mDbStatus = STATUS_UP_TO_DATE;

			} else {
				PreferenceHelper.set(mContext, PreferenceConst.PICTURES_LAST_UPDATED_TIME,
						System.currentTimeMillis());
				mPhotoStatus = STATUS_UP_TO_DATE;
			}
			if (mListener != null) {
				mListener.onStepCompleteSuccessfully(step);
			}
		}

		/**
		 * Builds the list of wanted URLs and downloads only those whose formatted file name is
		 * missing from the media directory. A failed request below PICTURE_CONNECTION_ERROR_LIMIT
		 * just skips that URL. Reaching the limit aborts with a network error, and a failed save
		 * aborts with an I/O error. With nothing to download, the step completes at once.
		 */
		private void downloadPictures() {
			mPhotoStatus = STATUS_DOWNLOADING;
			long time = System.currentTimeMillis();
			int connectionErrorCount=0;
			List<MPointOfInterest> pois = null;
			List<String> picUrlsInDb = new ArrayList<String>();
			List<MTripIdeaSectionPointOfInterest> sections = new ArrayList<MTripIdeaSectionPointOfInterest>();

			// Only points of interest used by trip ideas contribute their first large picture;
			// every other picture is covered by the small picture URLs added next.
			pois = MTripIdeaSectionPointOfInterest.getPointOfInterestsForAllTripIdeas();
			// grab all the poi pictures - big for single blog post, small for
			// multiple
			for (MPointOfInterest poi : pois) {
				poi.fetchPictures();
				if (poi.mPictures.size() > 0)
					picUrlsInDb.add(poi.mPictures.get(0).largePicture);
			}
			// grab the small pictures for the rest
			picUrlsInDb.addAll(MMedia.getAllSmallPictureUrls());

			// check for update
			String[] localPictures = mAppContext.mStorageManager.mMediaDir.list();

			// File.list returns null when the media directory cannot be read, and that fails the
			// photo step.
			if (localPictures == null || picUrlsInDb == null) {
				reportError(null, STEP_PHOTO, ERROR_STATUS_IO);
				return;
			}

			List<String> localPicFileNames = Arrays.asList(localPictures);
			List<String> picUrlsToDownload = new ArrayList<String>();

			for (String url : picUrlsInDb) {
				if (url == null || url.length() == 0) continue;
				String localPicName = ImageManagerHelper.getImageFormatedName(url);
				if (!localPicFileNames.contains(localPicName)) picUrlsToDownload.add(url);
			}

			// start
			if (picUrlsToDownload.size() > 0) {
				ImageManagerHelper imageLoader = new ImageManagerHelper();
				initNotificationForProgressUpdates(mAppContext.mContext
						.getString(R.string.mobile_cgg32_1ad3), false);
				int count = 0;
				int lastProgress = -1;
				for (String url : picUrlsToDownload) {
					// Progress assumes that the files already present plus those handled so far
					// are done. Example: 200 wanted and 50 missing; the 10th missing file gives
					// (200 - 50 + 10) * 100 / 200 = 80.
					count++;
					// + (now-size) assumes last copy attempt worked. Won't be
					// exactly right but close enough
					int progress = ((picUrlsInDb.size() - picUrlsToDownload.size() + count) * 100)
							/ picUrlsInDb.size();
					ByteArrayBuffer byteArray = null;

					// Published only when the percentage changes.
					if (lastProgress != progress) {
						publishProgress(progress, picUrlsInDb.size());
					}

					try {

						byteArray = imageLoader.synchronousRequest(url);
						// A successful request resets the failure streak, so only failures in a
						// row count towards the limit.
						connectionErrorCount=0;
						
					} catch (Exception e) {
						connectionErrorCount++;
						if(connectionErrorCount >= PICTURE_CONNECTION_ERROR_LIMIT){
							reportError(e, STEP_PHOTO, ERROR_STATUS_NETWORK);
							return;
						}
					} 
					
					if(byteArray!=null){
						try{
							imageLoader.saveLocally(url,byteArray);
							byteArray.clear();
						}catch(Exception ex){
							reportError(ex, STEP_PHOTO, ERROR_STATUS_IO);
							return;
						}
					}

					lastProgress = progress;
					
					// Returning here leaves the photo status at STATUS_DOWNLOADING until
					// cancelContentSync resets it.
					if(isCancelled()) return;
				}
			}

			stepSuccessfullyComplete(STEP_PHOTO);
			Log.i("", "Download all pictures time = " + (System.currentTimeMillis() - time) + "ms");

		}

		/**
		 * Copies the SHOW_HOURS_FILTER and SHOW_MEALTYPES_FILTER config values into preferences. A
		 * key missing from the config leaves its stored preference unchanged, and when a key
		 * appears more than once the last value wins.
		 */
		private void setMealTypesHoursPreference(AppConfig appConfig) {
			String showHours = null, showMealTypes = null;
			if (appConfig != null) {
				for (ConfigGroup configGroup : appConfig.groups) {
					for (ConfigOption configOption : configGroup.options) {
						if ("SHOW_HOURS_FILTER".equals(configOption.key)) {
							showHours = configOption.value;
						} else if ("SHOW_MEALTYPES_FILTER".equals(configOption.key)) {
							showMealTypes = configOption.value;
						}
					}
				}

				if (showHours != null) {
					PreferenceHelper.set(mContext.getApplicationContext(),
							PreferenceConst.SHOW_HOURS_FILTER, showHours);
				}

				if (showMealTypes != null) {
					PreferenceHelper.set(mContext.getApplicationContext(),
							PreferenceConst.SHOW_MEALTYPES_FILTER, showMealTypes);
				}
			}
		}

		/**
		 * Needs both the map URL and its updated date from the config. Without both, nothing is
		 * downloaded and the map step is neither completed nor failed, so its status is unchanged.
		 * A null config fails the step with a network error.
		 */
		private void downloadOsmMap(AppConfig appConfig) {
			try {
				String mapDbUrl = null;
				String mapDbUpdatedDate = null;

				if (appConfig == null) {
					reportError(null, STEP_MAP, ERROR_STATUS_NETWORK);
					return;
				} else {
					for (ConfigGroup configGroup : appConfig.groups) {
						for (ConfigOption configOption : configGroup.options) {
							Log.i("", "---> configOption.key = " + configOption.key
									+ "  configOption.value = " + configOption.value);
							if ("ANDROID_MAP_DB_FULL".equals(configOption.key)) {
								mapDbUrl = configOption.value;
							} else if ("ANDROID_MAP_DB_FULL_UPDATED".equals(configOption.key)) {
								mapDbUpdatedDate = configOption.value;
							}
						}
					}

					if (mapDbUrl != null && mapDbUpdatedDate != null) {

						Long mapDbUpdatedDateLong = DateUtil
								.sqlDateToMilli(mapDbUpdatedDate);

						Long currentMapDbLong = (Long) PreferenceHelper.get(mContext,PreferenceConst.MAP_DB_LAST_UPDATED_TIME);

						// Downloads when no map time is stored, when the config date cannot be
						// parsed, or when the stored time is not later than the config date;
						// otherwise the step just completes. Example: stored 1000 and config 2000
						// download; stored 3000 skips.
						if (currentMapDbLong == null || mapDbUpdatedDateLong == null ||  currentMapDbLong <= mapDbUpdatedDateLong) {

							initNotificationForProgressUpdates(mAppContext.mContext
									.getString(R.string.mobile_cgg30_1ad3), true);

							mMapStatus = STATUS_DOWNLOADING;

							publishProgress(0, 0);

							URL url = new URL(mapDbUrl);
							URLConnection urlConnection = url.openConnection();
							urlConnection.setConnectTimeout(TIMEOUT);
							urlConnection.connect();

							// The content length is scaled to the unit logged as Kb. A length of
							// -1 (unknown) or a very small one becomes 0, and the progress
							// division below then gives a double infinity, which the int cast
							// turns into Integer.MAX_VALUE.
							int lenghtOfFile = (int) (urlConnection.getContentLength() * 0.00097656);

							publishProgress(0, lenghtOfFile);

							Log.v(LOG_TAG, "lenghtOfFile = " + lenghtOfFile + " Kb");

							// openStream makes a second connection to the same URL; the first one
							// was used only to read the length.
							InputStream is = url.openStream();

							mTmpOsmDbFile = new File(mAppContext.mStorageManager.mTmpDir + "/"
									+ mAppContext.mConfig
											.getProperty("STORAGE_OFFLINE_MAP_DB_NAME_FULL"));

							// Removes a partial file left by an earlier interrupted download
							// before writing.
							deleteTmpOsmDbFile();

							FileOutputStream fos = new FileOutputStream(mTmpOsmDbFile);
							byte[] data = new byte[1024];
							int count;
							double totalDownloaded = 0;
							int progress = 0, progressTemp = 0;

							while ((count = is.read(data)) != -1) {
								totalDownloaded += count * 0.00097656;
								progressTemp = (int) (((100 * totalDownloaded) / lenghtOfFile));
								// Published only when the whole-number percentage changes.
								if (progress != progressTemp) {
									progress = progressTemp;
									publishProgress(progress, lenghtOfFile);
								}

								try {
									fos.write(data, 0, count);
								} catch (IOException e) {
									// A failed write, for example on a full disk, closes both
									// streams and fails the map step with an I/O error.
									reportError(e, STEP_MAP, ERROR_STATUS_IO);
									fos.close();
									is.close();
									return;
								}

								if(isCancelled()){
									fos.close();
									is.close();
									return;
								}

							}

							is.close();
							fos.close();

							Log.v(LOG_TAG, "Downloading finished, total=" + totalDownloaded + " Kb"
									+ " lenghtOfFile=" + lenghtOfFile + " Kb");

							// move the downloaded db to its final name
							String newOsmDbName = "osm_full_" + System.currentTimeMillis()
									+ ".sqlite";
							// The timestamped name gives each map database its own file, so the
							// old one stays usable until the new one has opened.
							File newOsmDbFull = new File(mAppContext.mStorageManager.mOsmDbDir
									.getPath() + "/" + newOsmDbName);
							mTmpOsmDbFile.renameTo(newOsmDbFull);

							mNotification.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
							mNotification.updateProgress(100, mAppContext.mContext
									.getString(R.string.mobile_cg17_1ad3), "");

							// change db
							File oldOsmDbFile = null;
							// The old file is taken from the current helper before switching. It
							// is deleted only after the new database has opened, and it is kept if
							// opening fails.
							if (OsmModel.mDbHelper != null) {
								oldOsmDbFile = OsmModel.mDbHelper.getDatabaseFile();
							}

							if (!mAppContext.openDatabaseConnexionForOsm(newOsmDbName)) {
								reportError(null, STEP_MAP, ERROR_STATUS_IO);
								return;
							}
							if (oldOsmDbFile != null && oldOsmDbFile.exists()) {
								oldOsmDbFile.delete();
							}
							// The new name is stored only after the switch succeeded.
							PreferenceHelper.set(mContext,PreferenceConst.MAP_DB_NAME,newOsmDbName);
							stepSuccessfullyComplete(STEP_MAP);

						} else {
							stepSuccessfullyComplete(STEP_MAP);
						}
					}
				}
			} catch (FileNotFoundException e) {
				reportError(null, STEP_MAP, ERROR_STATUS_IO);
			} catch (Exception e) {
				// A missing file counts as an I/O error. Any other exception, including a bad URL,
				// a timeout or a closed connection, counts as a network error.
				reportError(null, STEP_MAP, ERROR_STATUS_NETWORK);
			}
		}

		private void deleteTmpOsmDbFile() {
			if (mTmpOsmDbFile != null && mTmpOsmDbFile.exists()) {
				mTmpOsmDbFile.delete();
			}
		}

		/**
		 * Replaces the main content database. It downloads an archive to the temp directory,
		 * extracts it under a timestamped name, checks that it has a PointOfInterests table, and
		 * replays into it the user data dumped from the current database. It then installs a new
		 * DatabaseHelper and deletes the old file. A config database version above this build's,
		 * or no URL due, completes the step without downloading.
		 */
		private void updateMainDbContent(AppConfig appConfig) {
			mDbStatus = STATUS_DOWNLOADING;

			if (appConfig == null) {
				try {
					reportError(null, STEP_DB, ERROR_STATUS_NETWORK);
					return;
				} catch (Exception e) {
					reportError(e, STEP_DB, ERROR_STATUS_NETWORK);
				}
			} else {

				// Skipping an incompatible database still calls stepSuccessfullyComplete, so the
				// database time is stamped and the status becomes up to date.
				try {
					// Check if there is a difference between the current db and
					// the new db version
					if (!isNewDatabaseCompatibleWithCurrentVersion(appConfig)) {
						stepSuccessfullyComplete(STEP_DB);
						return;
					}

					// download db
					String dbContentUrl = getDbContentUrl(appConfig);
					// getDbContentUrl returns null when nothing newer is due.
					if (dbContentUrl == null) {
						stepSuccessfullyComplete(STEP_DB);
						return;
					}

					initNotificationForProgressUpdates(mAppContext.mContext
							.getString(R.string.mobile_cgg31_1ad3), true);
					publishProgress(0, 0);

					File dbFile;
					URL url = new URL(dbContentUrl);
					URLConnection urlConnection = url.openConnection();

					urlConnection.setConnectTimeout(TIMEOUT);
					urlConnection.connect();

					int lenghtOfFile = (int) (urlConnection.getContentLength() * 0.00097656);
					Log.v(LOG_TAG, "lenghtOfFile = " + lenghtOfFile + " Kb");
					publishProgress(0, lenghtOfFile);

					InputStream is = url.openStream();

					dbFile = new File(mAppContext.mStorageManager.mTmpDir + "/db_update.gzip");
					if (dbFile.exists()) {
						dbFile.delete();
					}

					BufferedOutputStream bos = null;

					try {
						bos = new BufferedOutputStream(new FileOutputStream(dbFile));
					} catch (FileNotFoundException e1) {
						reportError(e1, STEP_DB, ERROR_STATUS_IO);
						return;
					}

					byte[] data = new byte[1024];
					double totalDownloaded = 0;
					int count = 0;
					int progress = 0;
					int progressTemp = 0;
					while ((count = is.read(data)) != -1) {
						totalDownloaded += count * 0.00097656;
						progressTemp = (int) (100 * totalDownloaded / lenghtOfFile);
						// Only even percentages are published, and 100 is held back until the new
						// database is ready.
						if (progressTemp % 2 == 0) {
							if (progress != progressTemp) {
								progress = progressTemp;
								if (progress < 100) publishProgress(progress,lenghtOfFile);
							}
						}
						try {
							bos.write(data, 0, count);
							if(isCancelled()){
								bos.close();
								is.close();
								return;
							}

						} catch (Exception e) {
							try {
								reportError(e, STEP_DB, ERROR_STATUS_IO);
								bos.close();
								is.close();
								return;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					}

					if (is != null) is.close();
					if (bos != null) bos.close();

					// rename the db
					String newDbName = "city_guide_" + System.currentTimeMillis() + ".sqlite";
					// The new file goes in the app's database path under a timestamped name, so
					// the old database stays open and readable during the extraction.
					File newDbFile = mAppContext.mStorageManager.getDatabasePath(
							mAppContext.mContext, newDbName);
					try {
						FileUtils.extractFileToDestination(new FileInputStream(dbFile)
								, new FileOutputStream(newDbFile));
					} catch (Exception ex) {
						// The exception message decides between a full disk and a corrupt archive.
						if (ex.getMessage().contains(NO_SPACE_LEFT_AVAILABLE)) {
							reportError(ex, STEP_DB, ERROR_STATUS_STORAGE_FULL);
							return;
						} else {
							reportError(ex, STEP_DB, ERROR_STATUS_FILE_CORRUPTED);
							return;
						}
					}
					// The archive is deleted only after a successful extraction. After a failure
					// it stays until the next run deletes it before downloading.
					dbFile.delete();

					// Save user data from current and update
					List<MShare> pendingShares = MShare.getSharesByTypeAndStatus(ShareType.TRIPADVISOR,ShareStatusType.PENDING);
					// A full dump is chosen when any of the shares fetched just above is still
					// PENDING, or when any of the three server lists has not been fetched in this
					// process. In those cases, local user data cannot be rebuilt from the server
					// lists alone.
					boolean fullUserDataDump = false;
					if ((pendingShares != null && pendingShares.size() > 0) || mCheckIns == null || mSaves == null
            || mTourSaves == null) {
						// In this case, we do not want to override the user data with the previous db version
						fullUserDataDump = true;
					}

					// A null result means dumpTables has already reported the error. The extracted
					// database file is left in place.
					List<String> userDumpStatements = dumpTables(fullUserDataDump);


					if (userDumpStatements == null) {
						return;
					}


					// check db content
					SQLiteDatabase db = null;

					try {
						db = SQLiteDatabase.openDatabase(newDbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
						// A database without a PointOfInterests table is treated as corrupt and
						// deleted.
						Cursor c = db.rawQuery("SELECT * FROM sqlite_master WHERE name LIKE 'PointOfInterests'", null);
						if (c.getCount() > 0) {
						} else {
							throw new SQLException();
						}
						if (c != null) c.close();

					} catch (Exception e) {
						reportError(e, STEP_DB, ERROR_STATUS_FILE_CORRUPTED);
						if (newDbFile != null && newDbFile.exists()) {
							newDbFile.delete();
						}

						return;
					}

					// save user data into db
					for (String statement : userDumpStatements) {
						// A failing statement ends the step through the outer catch, as a network
						// error, before the database is switched.
						db.execSQL(statement);
					}
					userDumpStatements.clear();

					publishProgress(100, lenghtOfFile);
					db.close();

					// change the db
					String oldDbName = mAppContext.getCityGuideDbName();
					// The new name is stored before the connection is switched.
					PreferenceHelper.set(mContext,PreferenceConst.DB_NAME,newDbName);

					// The old connection is closed only after the new helper is installed and the
					// city stats are rebuilt from it.
					DatabaseHelper oldConnection = mAppContext.mDatabaseHelper;
					DatabaseHelper newDbHelper = mAppContext.getCityGuideDbConnection(newDbFile, newDbName);

					// Save the connection to the application context
					mAppContext.mDatabaseHelper = newDbHelper;
					mAppContext.initCityStats();
					oldConnection.close();

					// remove the old one
					File oldDbFile = mAppContext.mStorageManager.getDatabasePath(mAppContext.mContext,
							oldDbName);
					if (oldDbFile != null && oldDbFile.exists()) {
						oldDbFile.delete();
					}

					// In the lighter dump case, the server lists fetched earlier are written into
					// the new database, which rebuilds bookmarks and adds any missing check-ins.
					if (!fullUserDataDump && mCheckIns != null && mSaves != null && mTourSaves != null) {
						MBookmark.deleteAll();
						saveMySaves();
						saveTourSaves();
						saveCheckins();
					}

					stepSuccessfullyComplete(STEP_DB);
					Log.v(LOG_TAG, "Downloading finished, total=" + totalDownloaded + " Kb"
							+ " lenghtOfFile=" + lenghtOfFile + " Kb");
				} catch (Exception e) {
					reportError(e, STEP_DB, ERROR_STATUS_NETWORK);
				}
			}
		}

		/**
		 * Returns the SQL statements produced by DatabaseHelper, or null after reporting an I/O
		 * failure for the database step.
		 */
		private List<String> dumpTables(boolean fullUserDataDump) {
			try {
				return DatabaseHelper.dumpUserDataFromMainDatabaseToFile(fullUserDataDump);
			} catch (Exception e) {
				reportError(e, STEP_DB, ERROR_STATUS_IO);
			}
			return null;
		}

		/**
		 * With no stored update time, the full URL is returned whenever the config has one.
		 * Otherwise it is returned only when the config date, read as GMT, is later than the
		 * stored time converted to GMT. Example: a converted stored time of 5000 and a config date
		 * of 6000 return the URL; 4000 returns null.
		 */
		private String getDbContentUrl(AppConfig appConfig) {
			String dbFullUrl = null;
			String dbUpdatedDate = null;

			if (appConfig != null) {
				for (ConfigGroup configGroup : appConfig.groups) {
					for (ConfigOption configOption : configGroup.options) {
						if ("ANDROID_CONTENT_DB_FULL".equals(configOption.key)) {
							dbFullUrl = configOption.value;
						} else if ("ANDROID_CONTENT_DB_FULL_UPDATED".equals(configOption.key)) {
							dbUpdatedDate = configOption.value;
						}
					}
				}
			}

			Long dbUpdateDateLong;
			Long currentLastUpdateTime = (Long) PreferenceHelper.get(mContext,PreferenceConst.DB_LAST_UPDATED_TIME);

			if (currentLastUpdateTime != null) currentLastUpdateTime = DateUtil.getGMTTime(currentLastUpdateTime);


			// never updated: download the full db if available
			if (currentLastUpdateTime != null || dbFullUrl == null) {
				if (dbUpdatedDate != null && currentLastUpdateTime != null && dbFullUrl != null) {
					dbUpdateDateLong = DateUtil.sqlDateToMilliGMT(dbUpdatedDate);
					if (dbUpdateDateLong != null && dbUpdateDateLong > currentLastUpdateTime) {
						return dbFullUrl;
					}
				}
				dbFullUrl = null;
			}

			return dbFullUrl;
		}

		/**
		 * Requests this city guide's configuration with the device language and the CONFIG_VERSION
		 * property. Any failure, including running out of memory, returns null, which the
		 * following steps treat as a network failure.
		 */
		private AppConfig getAppConfig() {
			AppConfig appConfig = null;
			try {
				String locale = Locale.getDefault().getLanguage();

				TALog.d("App config request - cityId ="+mCityGuideId + " locale = "+locale+ "  version = "+ mAppContext.mConfig.getProperty("CONFIG_VERSION"));
				CityGuideService.Client cityGuideClient =
						new CityGuideService.Client(TProtocolService.getHttpProtocol(CityGuideService.class,mThriftUrl,locale));

				appConfig = cityGuideClient.getConfiguration(
						mCityGuideId, null, mAppContext.mConfig.getProperty("CONFIG_VERSION"));

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
	              AnalyticsHelper.trackEvent("ContentSyncHelper","THRIFT_OUT_OF_MEMORY_ERROR",e.getMessage());
			}  


			return appConfig;
		}

	}

	/**
	 * Marks one area as failed with the given error code. STEP_SYNC and unknown steps change no
	 * status but still notify the listener. Called from background threads during the download
	 * steps.
	 */
	private void reportError(Exception e, int step, int errorStatus) {
		if (step == STEP_DB) {
			mDbStatus = STATUS_DOWNLOAD_FAILED;
			mDbErrorStatus = errorStatus;
		} else if (step == STEP_MAP) {
			mMapStatus = STATUS_DOWNLOAD_FAILED;
			mMapErrorStatus = errorStatus;
		} else if (step == STEP_PHOTO) {
			mPhotoStatus = STATUS_DOWNLOAD_FAILED;
			mPhotoErrorStatus = errorStatus;
		}

		if(e!=null){
			e.printStackTrace();
		}
		
		if (mListener != null) {
			mListener.onContentUpdateError();
		}
	}

	/**
	 * Returns a task that has not been executed; the caller must start it.
	 */
	public DownloadContentUpdate getDownloadContentUpdateNewInstance() {
		return new DownloadContentUpdate();
	}

	/**
	 * Reads ANDROID_APP_VERSION_STRING as an integer version code and compares it with the
	 * installed package's versionCode. The listener is told whether the app is out of date and
	 * whether the new database version is too new. break leaves only the inner loop, so when
	 * several groups hold the key, the last one wins. A null config or a non-numeric value ends in
	 * the catch with no callback.
	 */
	private void checkIfNewAppOrDatabaseIsCompatibleWithCurrentVersion(AppConfig appConfig) {
		try {
			Integer configFileAppVersionCode = null;

			for (ConfigGroup configGroup : appConfig.groups) {
				for (ConfigOption configOption : configGroup.options) {
					if ("ANDROID_APP_VERSION_STRING".equals(configOption.key)) {
						configFileAppVersionCode = Integer.parseInt(configOption.value);
						break;
					}
				}
			}

			if (mApplicationUpdateListener != null) {
				PackageInfo pinfo;
				pinfo = mAppContext.mContext.getPackageManager().getPackageInfo(
						mAppContext.mContext.getPackageName(), 0);
				int versionCode = pinfo.versionCode;
				boolean appOutOfDate = false;
				boolean appDBOutOfDate = false;

				if (configFileAppVersionCode != null && configFileAppVersionCode > versionCode) {
					appOutOfDate = true;
				}
				if (!isNewDatabaseCompatibleWithCurrentVersion(appConfig)) {
					appDBOutOfDate = true;
				}

				mApplicationUpdateListener.onApplicationOutOfDate(appOutOfDate, appDBOutOfDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when ANDROID_CONTENT_DB_VERSION parses to a number above
	 * mAppDatabaseVersion. A missing key, a parse error or a null config all count as compatible.
	 * Example: config 7 against app version 6 gives false.
	 */
	private boolean isNewDatabaseCompatibleWithCurrentVersion(AppConfig appConfig) {
		try {
			Integer configFileDBVersionName = null;

			for (ConfigGroup configGroup : appConfig.groups) {
				for (ConfigOption configOption : configGroup.options) {
					if ("ANDROID_CONTENT_DB_VERSION".equals(configOption.key)) {
						configFileDBVersionName = Integer.parseInt(configOption.value);
						break;
					}
				}
			}

			if (configFileDBVersionName != null) {
				if (configFileDBVersionName > mAppContext.mAppDatabaseVersion) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * For each server save whose location exists locally, adds a bookmark and a SUCCESS share of
	 * entity type 2. Saves of locations not in the local database are skipped.
	 */
	private void saveMySaves() {
		if (mSaves != null) {
			for (Save save : mSaves) {
				MBookmark bookmark = new MBookmark(save);

				MPointOfInterest poi = MPointOfInterest.getByServerId(save.locationId);

				if (poi != null) {
					bookmark.saveIfNotExist();
					MShare tripAdvisorShare = new MShare();
					tripAdvisorShare.shareEntityId = bookmark.bookmarkEntityTypeId;
					tripAdvisorShare.shareEntityType = 2;
					tripAdvisorShare.shareType = ShareType.TRIPADVISOR.getValue();
					tripAdvisorShare.status = ShareStatusType.SUCCESS.getValue();
					tripAdvisorShare.saveOrUpdateMySavesIfExist();
				}
			}
		}
	}
	
	/**
	 * Same for tour saves: tours are looked up by local id, and shares get entity type 6.
	 */
	private void saveTourSaves() {
		if (mTourSaves != null) {
			for (TourSave save : mTourSaves) {
				MBookmark bookmark = new MBookmark(save);

				MTour tour = MTour.getById(save.tourId);

				if (tour != null) {
					bookmark.saveIfNotExist();
					MShare tripAdvisorShare = new MShare();
					tripAdvisorShare.shareEntityId = bookmark.bookmarkEntityTypeId;
					tripAdvisorShare.shareEntityType = 6;
					tripAdvisorShare.shareType = ShareType.TRIPADVISOR.getValue();
					tripAdvisorShare.status = ShareStatusType.SUCCESS.getValue();
					tripAdvisorShare.saveOrUpdateMySavesIfExist();
				}
			}
		}
	}
	
	/**
	 * Converts each fetched check-in into an MCheckIn and notes whether any of its share events is
	 * a Facebook one. Every converted object is returned, whether or not it was new, and a null
	 * list gives an empty result.
	 */
	private List<MCheckIn> saveCheckins() {
		List<MCheckIn> checkDBObjects = new ArrayList<MCheckIn>();
		if (mCheckIns != null) {
			for (CheckIn checkIn : mCheckIns) {
				MCheckIn cin = new MCheckIn(checkIn);
				boolean isCheckInSharedOnFB = false;
				if (checkIn.shareEvents != null && (checkIn.shareEvents.size() > 0)) {
					for (final ShareEvent shareEvent : checkIn.shareEvents) {
						if (shareEvent.shareType == ShareType.FACEBOOK) {
							isCheckInSharedOnFB = true;
						}
					}
				}
				cin.saveAllOnlyIfNotExists(isCheckInSharedOnFB);
				checkDBObjects.add(cin);
			}
		}

		return checkDBObjects;
	}
}
