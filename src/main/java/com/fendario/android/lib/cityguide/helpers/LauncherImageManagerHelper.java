/*
 * Keeps launcher images as files in a thumbnails folder under the app's private files directory,
 * plugging into ImageManagerHelper through its init, getLocalImagePath and saveLocally hooks;
 * downloads and deletions work on that same folder directly.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.fendario.android.lib.common.utils.FIFOMap;
import com.fendario.android.lib.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class LauncherImageManagerHelper extends ImageManagerHelper {
    
    /** Media directory to save some media files */
    private File mMediaDir;

    private Context mContext;
    
    @Override
    protected void init() {
        // Replaces the base class cache with a FIFOMap created with a size of 50.
        mMemoryCache = new FIFOMap<String, Bitmap>(50);
    }
    
    /**
     * Helper to download missing images
     */
    public LauncherImageManagerHelper(Context context) {
        mContext = context;
        // This is the same folder getLocalImagePath builds, so deleteImagesFromCache can remove
        // what saveLocally wrote when it is given the matching formatted name.
        mMediaDir = new File(context.getFilesDir(), "thumbnails");
    }

    
    @Override
    public String getLocalImagePath(String url) {
        
        File thumbPath = new File(mContext.getFilesDir().getAbsolutePath() + "/thumbnails");
        // The folder is created on demand, so the returned path can be opened for writing on first
        // use.
        if(!thumbPath.exists()) {
            thumbPath.mkdirs();
        }
        
        return thumbPath.getAbsolutePath() + "/" + getImageFormatedName(url);
    }
    
    @Override
    protected void saveLocally(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            try {
                String path = getLocalImagePath(url);

                // The stream is closed in finally so a failing compress still releases the file;
                // errors, including OutOfMemoryError, are printed and swallowed, so the caller
                // gets no signal.
                FileOutputStream fos = new FileOutputStream(path);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
        }
    }

    public void downloadFile(String url) {
        FileUtils.downloadFile(url, mContext.getFilesDir().getAbsolutePath() + "/thumbnails/");
    }
    
    public boolean deleteImagesFromCache(final String formatedName) {

        String imgPath = mMediaDir.getAbsolutePath() + "/" + formatedName;
        File imgFile = new File(imgPath);

        // Returns false both when the file is missing and when it cannot be deleted.
        return imgFile.delete();
    }
}
