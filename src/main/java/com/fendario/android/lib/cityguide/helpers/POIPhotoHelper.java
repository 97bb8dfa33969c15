package com.fendario.android.lib.cityguide.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.io.POIPhotoContainerIO;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.cityguide.models.MPicture;
import com.fendario.android.lib.cityguide.models.MTAUser;
import com.fendario.android.lib.cityguide.services.thrift.TProtocolService;
import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;
import com.fendario.android.lib.cityguide.services.thrift.gen.Options;
import com.fendario.android.lib.cityguide.services.thrift.gen.PictureSize;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAPhoto;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAPhotoList;
import com.fendario.android.lib.common.utils.FileSerializerUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

/**
 * This class is used to handle POI's photos. It contains methods to fetch,
 * store, load and clean POI photos.
 *
 */
public class POIPhotoHelper {

	/**
	 * Folder under the storage manager's file dir that holds the serialized photo-list responses,
	 * one file per POI named "photos_<poiId>".
	 */
	private static final String PHONE_STORAGE_FOLDER_NAME = "poi_photos";
	public static final int NB_IMAGE_TO_STORE_LOCALLY = 20;
	/**
	 * Cleanup only runs once the photo folder holds more than this many files.
	 */
	private static final int STORAGE_FOLDER_MAX_NB_PHOTO = 1000;
	/**
	 * Age in whole days a file past the newest 700 must exceed before cleanup deletes it.
	 */
	private static final int STORAGE_NB_DAYS_PHOTO_EXPIRE = 15;

	private CGContext mAppContext;
	private String mApiThriftUrl;

	public POIPhotoHelper() {
		mAppContext = CGContext.getInstance();
		// Read once per helper; every Thrift call made by this instance uses this endpoint.
		mApiThriftUrl = mAppContext.mConfig.getProperty("API_THRIFT_URL");
	}

	/**
	 * This methods fetchs photos for a POI. So this is a remote service.
	 * 
	 * @param poiId
	 *            The id of the POI fetching its photos.
	 * @param offset
	 *            Where to start the phots listing.
	 * @param limit
	 *            Maximum number of photos to fetch.
	 */
	public POIPhotoContainerIO getPhotos(int poiId, int offset, int limit) {
		// By default it's initialized with default values. That's in case of
		// failure.
		// Server response will overwrite those values after.
		POIPhotoContainerIO response = new POIPhotoContainerIO();
		// Stays empty and unassigned if the call fails, so callers get the container's defaults
		// rather than a partial list.
		ArrayList<MMedia> pictures = new ArrayList<MMedia>();

		try {
			CityGuideService.Client cityGuideClient = new CityGuideService.Client(
					TProtocolService.getHttpProtocol(CityGuideService.class, mApiThriftUrl));

			Options options = new Options();
			options.setOffset(offset);
			options.setLimit(limit);
			
			// Any network or protocol failure lands in the catch below and the default response is
			// returned.
			TAPhotoList photos = cityGuideClient.getPhotos(poiId, options);

			for (TAPhoto photo : photos.photos) {

				MPicture picture = new MPicture();

				picture.mediaId = photo.getObjId();
				picture.publishedDate = photo.getPublishedDate();
				picture.title = photo.getTitle();

				PictureSize smallPicture = photo.getSmall();
				// Assumes the server always sends both sizes; a missing size throws and the whole
				// page falls back to the defaults.
				picture.smallPicture = smallPicture.getUrl();

				PictureSize largePicture = photo.getLarge();
				picture.largePicture = largePicture.getUrl();

				picture.mTAUser = new MTAUser();
				picture.mTAUser.username = photo.getUsername();

				pictures.add(picture);
			}

			// Paging values come from the server's reply, not the requested offset and limit, so
			// they reflect what was actually served.
			response.mLimit = photos.limit;
			response.mOffset = photos.offset;
			response.mTotal = photos.total;
			response.mPhotos = pictures;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Pulls data representing the list of a POI's photos from the
	 * file system.
	 * 
	 * @param poiId
	 *            The id of the POI to which the list of photos object belongs.
	 */
	public POIPhotoContainerIO getPhotosResponseFromCache(int poiId) {
		// Stays null when the cache file is absent or cannot be read, so callers must handle null.
		POIPhotoContainerIO response = null;

		try {
			File albumDirectory = new File(CGContext.getInstance().mStorageManager.getFileDir().getAbsolutePath() + "/"
					+ PHONE_STORAGE_FOLDER_NAME);
			String fileName = "photos_" + poiId;

			File response_file = new File(albumDirectory.getAbsolutePath() + "/" + fileName);

			response = (POIPhotoContainerIO) FileSerializerUtil.get(response_file);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Store in the file system the data representation of the list of a POI's photos.
	 * 
	 * @param poiId
	 *            The id of the POI to which the list of photos object object belongs.
	 */
	public void cachePhotosResponse(POIPhotoContainerIO photosResponse, int poiId) {

		// A null response is ignored, so an existing cached file is kept rather than erased.
		if (photosResponse != null) {
			File albumDirectory = new File(CGContext.getInstance().mStorageManager.getFileDir().getAbsolutePath() + "/"
					+ PHONE_STORAGE_FOLDER_NAME);
			String fileName = "photos_" + poiId;

			if (!albumDirectory.exists()) {
				albumDirectory.mkdirs();
			}

			File response_file = new File(albumDirectory, fileName);

			// Overwrites any previous cache for this POI under the same "photos_<poiId>" name.
			FileSerializerUtil.store(response_file, photosResponse);
		}
	}

	/**
	 * Fetchs photo locally. If the photo is not there returns null
	 * 
	 * @param imagePath
	 *            A url of the photo to fetch
	 */
	public Bitmap getPhotoLocally(String imagePath) {
		Bitmap bitmap = null;
		// Must match the folder and file naming used by storePhotoLocally, or stored photos are
		// never found again.
		File albumDirectory = mAppContext.mStorageManager.mMediaPOIPhotos;
		File imagePathFile = new File(albumDirectory.getAbsolutePath() + "/"
				+ ImageManagerHelper.getImageFormatedName(imagePath));
		if (imagePathFile.exists()) {
			try {
				// decodeFile returns null for a file that is not a valid image, so null means
				// either missing or unreadable.
				bitmap = BitmapFactory.decodeFile(imagePathFile.getAbsolutePath());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Sets the last modification date of a photo. Most for cleaning up cache
	 * 
	 * @param photoPath
	 *            Url of the photo to update.
	 * @param lastModifiedDate
	 *            New last modification date
	 */
	public void setPhotoLastModifiedDate(String photoPath, long lastModifiedDate) {
		try {
			File albumDirectory = mAppContext.mStorageManager.mMediaPOIPhotos;
			File imagePathFile = new File(albumDirectory.getAbsolutePath() + "/"
					+ ImageManagerHelper.getImageFormatedName(photoPath));
			// Cleanup sorts and expires by last-modified time, so touching a photo here keeps it
			// in the cache longer.
			imagePathFile.setLastModified(lastModifiedDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This methods fetchs photo remotely. So this is a remote service. Return the
	 * result through pass Photoloaded interface argument.
	 * 
	 * @param photoPath
	 *            The URL of the photo path to loadl
	 * @param storePhotoLocally
	 *            Set to true if the photo must be stored locally.
	 * @param listener
	 *            The interface used to pass the result of the call.
	 */
	public AsyncTask<Void, Void, Bitmap> getPhotoRemotely(String photoPath, boolean storePhotoLocally,
			PhotoLoadedListerner listener) {
		// Runs on an AsyncTask; the listener is called back on the main thread with a null bitmap
		// on any failure.
		AsyncTask<Void, Void, Bitmap> task = new GetPhotoRemotelyAndStoreLocally(photoPath, storePhotoLocally, listener);
		task.execute();
		return task;
	}

	/**
	 * Removed duplicated photos from a photo collection
	 * 
	 * @param photos
	 *            Photo collection to treat for duplicate
	 */
	public static ArrayList<MMedia> removeDuplicatedPhotos(ArrayList<MMedia> photos) {
		// Photos are keyed by small URL, or by large URL when there is no small one; the first
		// photo with a key is kept.
		Set<String> attributes = new HashSet<String>();
		List<MMedia> duplicates = new ArrayList<MMedia>();

		for (MMedia p : photos) {
			String attribute;
			if (p.smallPicture == null) {
				attribute = p.largePicture;
			} else {
				attribute = p.smallPicture;
			}
			if (attributes.contains(attribute)) {
				duplicates.add(p);
			}
			attributes.add(attribute);
		}
		// removeAll uses MMedia equality, and the list passed in is changed in place and also
		// returned.
		photos.removeAll(duplicates);
		return photos;
	}

	/**
	 * That method performs an HTTP request synchronously. It is intended to be called
	 * from another thread.
	 * 
	 * @param url
	 *            Url to fetch.
	 */
	public ByteArrayBuffer synchronousRequest(String url) throws Exception {
		URL imageUrl = new URL(url);
		URLConnection ucon = imageUrl.openConnection();
		// Only the connect step has a timeout; reading the body can still block this thread.
		ucon.setConnectTimeout(5000);

		ucon.connect();

		InputStream is = ucon.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is, 8192);

		ByteArrayBuffer baf = new ByteArrayBuffer(128);

		int current = 0;
		try {
			// Reads one byte at a time; the 8192-byte buffered stream keeps this from hitting the
			// socket per byte.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
		} finally {
			bis.close();
		}

		return baf;

	}

	/**
	 * That method stores a photo locally.
	 * 
	 * @param url
	 *            The url of the photo to store locally.
	 * @param baf
	 *            The object containing the BITE of the photo
	 */
	private void storePhotoLocally(String url, ByteArrayBuffer baf) throws Exception {
		File albumDirectory = mAppContext.mStorageManager.mMediaPOIPhotos;

		if (!albumDirectory.exists()) {
			albumDirectory.mkdirs();
		}

		File imagePathFile = new File(albumDirectory.getAbsolutePath() + "/"
				+ ImageManagerHelper.getImageFormatedName(url));

		// Replaces any file already stored for the same URL.
		FileOutputStream fos = new FileOutputStream(imagePathFile);
		try {
			fos.write(baf.toByteArray());
		} finally {
			fos.close();
		}
	}

	/**
	 * This method is used to clean the POI's photos cache. The file system
	 * is limited and then it's necessary to remove any data older than 15
	 * days. When this problem does not occurs it's not triggered to save
	 * performance.
	 * 
	 * @param appContext
	 * 			The application context    			
	 */
	public static void cleanPhotosCacheFolderAsync(CGContext appContext) {
		// The constructor starts the thread itself, so creating the object is enough to launch
		// cleanup.
		new CleanPhotosCacheFolder(appContext.mStorageManager.mMediaPOIPhotos);
	}

	/* PUBLIC INTERFACES */

	public interface PhotoLoadedListerner {
		public void onPhotoLoaded(String originalUrl, Bitmap bitmap);
	}

	/* PRIVATE INNER CLASSES */

	private class GetPhotoRemotelyAndStoreLocally extends AsyncTask<Void, Void, Bitmap> {

		private String mUrl;
		private PhotoLoadedListerner mListener;
		private boolean mStoreLocally;

		GetPhotoRemotelyAndStoreLocally(String url, boolean storeLocally, PhotoLoadedListerner listener) {
			mUrl = url;
			mListener = listener;
			mStoreLocally = storeLocally;
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {

			try {
				ByteArrayBuffer bytebuffer = synchronousRequest(mUrl);

				if (bytebuffer != null) {
					if (mStoreLocally) {
						storePhotoLocally(mUrl, bytebuffer);
					}
					// Decoded after storing, so the file is written even when the bytes are not a
					// decodable image.
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytebuffer.toByteArray(), 0, bytebuffer.length());
					bytebuffer.clear();
					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (mListener != null) {
				// result is null when the download or decode failed.
				mListener.onPhotoLoaded(mUrl, result);
			}
		}

	}

	/**
	 * Handler-based variant of the download: the message data holds "url" and "bitmap" keys, and
	 * nothing is sent on failure.
	 */
	public class GetPhotoRemotelyAndStoreLocallyRunnable implements Runnable {

		private String mUrl;
		private Handler mHandler;
		private boolean mStoreLocally;

		public GetPhotoRemotelyAndStoreLocallyRunnable(String url, boolean storeLocally, Handler handler) {
			mUrl = url;
			mStoreLocally = storeLocally;
			mHandler = handler;
		}

		@Override
		public void run() {

			try {
				ByteArrayBuffer bytebuffer = synchronousRequest(mUrl);

				if (bytebuffer != null) {

					if (mStoreLocally) {
						storePhotoLocally(mUrl, bytebuffer);
					}

					Bitmap b = BitmapFactory.decodeByteArray(bytebuffer.toByteArray(), 0, bytebuffer.length());
					bytebuffer.clear();

					if (mHandler != null) {
						Bundle data = new Bundle();
						data.putString("url", mUrl);
						data.putParcelable("bitmap", b);
						Message message = mHandler.obtainMessage();
						message.setData(data);
						mHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	private static class CleanPhotosCacheFolder extends Thread {

		File mPhotosFolder;

		public CleanPhotosCacheFolder(File photosFolder) {
			mPhotosFolder = photosFolder;
			// Low priority so the directory scan and deletes do not compete with UI work.
			setPriority(Thread.MIN_PRIORITY);
			start();
		}

		@Override
		public void run() {

			try {
				File[] files = mPhotosFolder.listFiles();

				if (files != null) {
					if (files.length != 0) {
						if (files.length > STORAGE_FOLDER_MAX_NB_PHOTO) {
							// asList is a view over the same array, so sorting files below also
							// reorders fileList.
							List<File> fileList = Arrays.asList(files);

							// Newest files first; the list is backed by the sorted array
							Arrays.sort(files, new Comparator<File>() {
								public int compare(File f1, File f2) {
									// Negated comparison gives a descending order, newest first.
									return Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified())) * -1;
								}
							});

							Log.i("", "CleanPOIPhotosCacheFolder  nb files = " + fileList.size());

							// Keep the 700 most recent photos; among the older
							// ones, delete those not modified for more than
							// STORAGE_NB_DAYS_PHOTO_EXPIRE days.
							int countFilesDeleted = 0;
							// Safe because this branch only runs with more than 1000 files, so
							// index 700 always exists.
							List<File> filesToDelete = fileList.subList(700, fileList.size());

							for (File file : filesToDelete) {
								// Whole days since last modification, e.g. 36 hours counts as 1
								// day.
								int diffDay = (int) ((System.currentTimeMillis() - file.lastModified()) / (24 * 3600 * 1000L));

								if (diffDay > STORAGE_NB_DAYS_PHOTO_EXPIRE) {
									file.delete();
									countFilesDeleted++;
								}
							}

							Log.i("", "CleanPOIPhotosCacheFolder  nb files deleted = " + countFilesDeleted);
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
