package com.fendario.android.lib.cityguide.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.common.helpers.ImageHelper;
import com.fendario.android.lib.common.utils.FIFOMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Images by URL: each is kept as a file named after its URL (in the media folder unless a
 * subclass says otherwise), fetched over HTTP when missing, and list thumbnails are kept in memory.
 */
public class ImageManagerHelper {

    private static final int TIMEOUT_MS = 15000;
    /**
     * 40,000 pixels, the limit handed to the down-sampling of list thumbnails.
     */
    private static final int THUMBNAIL_MAX_PIXELS = 200 * 200;

    protected FIFOMap<String, Bitmap> mMemoryCache;

    public interface IImageDownloader {
        void onMediaLoaded(Bitmap bitmap, String url, Object tag);
    }

    public ImageManagerHelper() {
        init();
    }

    /**
     * Called from the constructor so a subclass can supply its own cache. An override runs before
     * the subclass's own fields are initialised.
     */
    protected void init() {
        mMemoryCache = new FIFOMap<String, Bitmap>(30);
    }

    /**
     * The local file name for an image URL (or path): every character other than letters, digits,
     * '.', '_' and '-' becomes '_'.
     */
    public static String getImageFormatedName(String url) {
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public String getLocalImagePath(String url) {
        return CGContext.getInstance().mStorageManager.mMediaDir.getAbsolutePath() + "/" + getImageFormatedName(url);
    }

    /**
     * The saved image, or null when there is none.
     */
    public Bitmap getLocally(String url) {
        File file = new File(getLocalImagePath(url));
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * A small copy of the saved image for list rows, kept in memory; null when none is saved.
     */
    public Bitmap getThumbnailLocallyForListView(String url) {
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap == null && new File(getLocalImagePath(url)).exists()) {
            // A thumbnail is decoded from the file only on a cache miss. Only a successful decode
            // is cached, so a failure is retried on the next call.
            bitmap = ImageHelper.createDownSampledBitmap(getLocalImagePath(url), THUMBNAIL_MAX_PIXELS);
            if (bitmap != null) {
                mMemoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The stored file's bytes, as a Thrift upload carries them; null when the file can't be read.
     */
    public ByteBuffer getMediaFromStorageInBytes(String url) {
        try {
            // A missing file raises FileNotFoundException, an IOException, and so returns null.
            // readAll closes the stream.
            return ByteBuffer.wrap(readAll(new FileInputStream(getLocalImagePath(url))).toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the URL's bytes; null when the server does not answer 200.
     */
    public ByteArrayBuffer synchronousRequest(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each timeout is 15 seconds and applies separately: one to connecting, one to each
            // read.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(connection.getInputStream());
        } finally {
            // The connection is released on every path, including the non-200 return and
            // exceptions.
            connection.disconnect();
        }
    }

    private static ByteArrayBuffer readAll(InputStream input) throws IOException {
        try {
            ByteArrayBuffer buffer = new ByteArrayBuffer(8192);
            byte[] chunk = new byte[8192];
            // The file is read in 8 KB chunks until end of stream. The buffer grows to hold the
            // whole body.
            for (int read; (read = input.read(chunk)) != -1;) {
                buffer.append(chunk, 0, read);
            }
            return buffer;
        } finally {
            // The stream is closed even when a read fails, so callers must not close it again.
            input.close();
        }
    }

    public void saveLocally(String url, ByteArrayBuffer bytes) throws IOException {
        // Any existing file of that name is overwritten. A failure to open the file propagates to
        // the caller.
        FileOutputStream output = new FileOutputStream(getLocalImagePath(url));
        try {
            output.write(bytes.buffer(), 0, bytes.length());
        } finally {
            output.close();
        }
    }

    protected void saveLocally(String url, Bitmap bitmap) {
        try {
            FileOutputStream output = new FileOutputStream(getLocalImagePath(url));
            // The saved file is the decoded image re-encoded as JPEG at quality 90, not the bytes
            // that were downloaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the image in the background, saves it when asked, keeps it in memory for list rows
     * when asked (thumbnail) and hands it, or null on failure, to the listener on the main thread.
     */
    public void getRemotely(final String url, final Object tag, final boolean saveLocally, final boolean thumbnail,
            final IImageDownloader listener) {
        // The handler is bound to the main looper, so the listener runs on the main thread
        // whichever thread called getRemotely.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    ByteArrayBuffer bytes = synchronousRequest(url);
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes.buffer(), 0, bytes.length());
                    }
                    // Only an image that decoded is saved or cached. An unreadable body saves
                    // nothing.
                    if (bitmap != null && saveLocally) {
                        saveLocally(url, bitmap);
                    }
                    if (bitmap != null && thumbnail) {
                        mMemoryCache.put(url, bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                // The listener is called exactly once, with null on any failure.
                handler.post(new Runnable() {
                    public void run() {
                        listener.onMediaLoaded(result, url, tag);
                    }
                });
            }
        }).start();
    }
}
