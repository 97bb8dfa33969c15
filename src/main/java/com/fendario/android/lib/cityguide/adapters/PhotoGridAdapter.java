/*
 * Fills a GridView with thumbnails built from each MMedia's small picture. getView shows a bitmap
 * from an in-memory cache of soft references, keyed by the picture string. It then queues a
 * background load on a thread pool, which reads local storage or downloads and saves the file. The
 * load posts the result to an OnImageLoaded handler created on the thread that ran getView. That
 * handler puts the bitmap on the cell still tagged with the photo and stores it in the shared
 * cache. Loads are queued only between startThreads and stopThreads.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.common.utils.ThreadPoolUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

/**
 * The {@code PhotoGridAdapter} class maintains a data relationship between a list of
 * photos and a {@link GridView}.
 */
public class PhotoGridAdapter extends BaseAdapter
{
    /**
     * Kept as passed in; getView indexes it directly, without the bounds guard that getItem
     * applies.
     */
    private List<MMedia> mPhotos;
    private LayoutInflater mLayoutInflater;
    /**
     * Null before startThreads and after stopThreads; while null, setImage only shows cached
     * bitmaps and queues nothing.
     */
    private ThreadPoolUtil mThreadPoolHelper;
    private GridView mGridView;
    /**
     * Soft references let the garbage collector reclaim thumbnails under memory pressure; a
     * cleared entry behaves like a cache miss.
     */
    private Map<String, SoftReference<Bitmap>> mBitmapCacheMap;
    private ImageManagerHelper mImageManagerHelper;


    public PhotoGridAdapter(Context c, GridView gridView, List<MMedia> objects)
    {

        mPhotos = objects;
        mGridView = gridView;

        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mBitmapCacheMap = new HashMap<String, SoftReference<Bitmap>>();
        mImageManagerHelper = new ImageManagerHelper();
    }

    /**
     * Initialize and start the thread pool utilities.
     */
    public void startThreads()
    {
        // Three worker threads and up to 100 waiting tasks.
        mThreadPoolHelper = new ThreadPoolUtil(3, 100);
    }

    /**
     * Stop the thread pool utilities.
     */
    public void stopThreads()
    {
        // A second call does nothing because the field was set to null by the first.
        if (mThreadPoolHelper != null)
        {
            mThreadPoolHelper.interruptThreads();
            mThreadPoolHelper = null;
        }
    }

    public int getCount()
    {
        return mPhotos.size();
    }

    /**
     * An out-of-range position is logged and yields null instead of throwing.
     */
    public Object getItem(int position)
    {
        MMedia photo = null;
        try
        {
            photo = mPhotos.get(position);
        } catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        return photo;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vHolder;

        if (convertView == null)
        {
            // set view holder from xml
            vHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.poi_photo_grid_item, null);
            vHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            convertView.setTag(vHolder);
        } else
        {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // Unlike getItem, an out-of-range position throws here.
        MMedia pic = mPhotos.get(position);
        if (pic != null)
        {
            setImage(vHolder, pic, position);
        }

        return convertView;
    }

    private void setImage(ViewHolder vHolder, MMedia photo, int position)
    {

        // reset the current imageview
        vHolder.thumbnail.setImageDrawable(null);
        // Clearing the tag means a pending load for the cell's previous photo no longer finds this
        // recycled cell.
        vHolder.thumbnail.setTag(null);

        // With no small picture, the cell stays blank and no load is queued.
        if (photo.smallPicture == null || photo.smallPicture.length() == 0)
        {
            return;
        }
        // set tag with photoObject to be later use for the async call
        vHolder.thumbnail.setTag(photo);

        // check if image is already in memory
        SoftReference<Bitmap> bitmapRef = mBitmapCacheMap.get(photo.smallPicture);
        // A cache hit shows immediately, yet the background load below is still queued, so the
        // handler sets the image again when it finishes.
        if (bitmapRef != null)
        {
            Bitmap bitmap = bitmapRef.get();
            if (bitmap != null)
            {
                vHolder.thumbnail.setImageBitmap(bitmap);
            }
        }

        // async load image
        if (mThreadPoolHelper != null)
        {
            // Each request gets its own handler, but all of them share the same grid and cache
            // map.
            mThreadPoolHelper.execute(new LoadImageAsyncRunnable(photo, new OnImageLoaded(mGridView, mBitmapCacheMap)));
        }
    }

    private static class ViewHolder
    {
        ImageView thumbnail;
    }

    /**
     * Runs on a pool thread and touches no views; results reach the UI only through the handler's
     * message.
     */
    private class LoadImageAsyncRunnable implements Runnable
    {
        MMedia photo;
        Handler handler;

        public LoadImageAsyncRunnable(MMedia aPhoto, Handler aHandler)
        {
            photo = aPhoto;
            handler = aHandler;
        }

        public void run()
        {
            try
            {
                // check cache
                Bitmap bitmap = mImageManagerHelper.getLocally(photo.smallPicture);
                // Downloads only when the file is missing locally and the picture string starts
                // with "http"; otherwise a null bitmap is passed on.
                if (bitmap == null && photo.smallPicture.startsWith("http"))
                {
                    // check remotely
                    try
                    {
                        // After saving, the bitmap is reread from storage, so it is decoded the
                        // same way as files already on the device; a failed download leaves it
                        // null.
                        ByteArrayBuffer baf = mImageManagerHelper.synchronousRequest(photo.smallPicture);
                        // save here
                        mImageManagerHelper.saveLocally(photo.smallPicture, baf);
                        bitmap = mImageManagerHelper.getLocally(photo.smallPicture);
                        baf.clear();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // The message is sent even when no bitmap was obtained; handleMessage ignores a
                // null bitmap.
                if (handler != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bitmap", bitmap);
                    bundle.putSerializable("photo", photo);
                    Message msg = handler.obtainMessage();
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            } catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so it holds only the grid and the cache, not the adapter.
     */
    private static class OnImageLoaded extends Handler
    {

        GridView gridView;
        Map<String, SoftReference<Bitmap>> bitmapCacheMap;

        public OnImageLoaded(GridView aGridView, Map<String, SoftReference<Bitmap>> aBitmapCacheMap)
        {
            gridView = aGridView;
            bitmapCacheMap = aBitmapCacheMap;
        }

        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle data = msg.getData();

                if (data != null)
                {
                    MMedia aPhoto = (MMedia) data.getSerializable("photo");
                    Bitmap bitmap = data.getParcelable("bitmap");

                    // Matches the cell whose tag equals this photo, as set in setImage; a recycled
                    // or cleared cell gives null.
                    ImageView img = (ImageView) gridView.findViewWithTag(aPhoto);

                    if (bitmap != null && img != null)
                    {
                        img.setImageBitmap(bitmap);
                    }

                    // Caches even when no cell matched, so a later getView for this photo can show
                    // it straight away.
                    if (aPhoto != null && aPhoto.smallPicture != null && bitmap != null)
                    {
                        bitmapCacheMap.put(aPhoto.smallPicture, new SoftReference<Bitmap>(bitmap));
                    }
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
