/*
 * mLoading gates new downloads. startThreads sets it and rebinds the visible cells, so their
 * missing thumbnails get requested. stopThreads cancels every tracked task and clears mRequested,
 * so a later start can request those URLs again. mRequested stops repeated binds of one cell from
 * starting a second download of the same URL. A finished download finds its cell through the URL
 * set as the GridView tag.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.POIPhotoHelper;
import com.fendario.android.lib.cityguide.models.MMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of a place's server photos: each cell shows the small picture from the photo cache,
 * else downloads and caches it. Downloads run only between startThreads and stopThreads.
 */
public class POIPhotoGridAdapter extends ListItemAdapter<MMedia> {
    private final GridView mGridView;
    private final POIPhotoHelper mPhotoHelper = new POIPhotoHelper();
    /**
     * Every download started since the last stopThreads, kept so it can be cancelled.
     */
    private final List<AsyncTask<Void, Void, Bitmap>> mDownloads = new ArrayList<AsyncTask<Void, Void, Bitmap>>();
    /**
     * URLs already requested since the last stopThreads.
     */
    private final List<String> mRequested = new ArrayList<String>();
    private boolean mLoading;

    public POIPhotoGridAdapter(Context context, GridView gridView, List<MMedia> photos) {
        super(context, R.layout.poi_photo_grid_item, photos);
        mGridView = gridView;
    }

    public void startThreads() {
        mLoading = true;
        // Rebinding is what starts the downloads. Without it, cells already on screen would stay
        // on the placeholder until scrolled.
        notifyDataSetChanged();
    }

    public void stopThreads() {
        mLoading = false;
        for (AsyncTask<Void, Void, Bitmap> task : mDownloads) {
            task.cancel(true);
        }
        mDownloads.clear();
        // Clearing lets URLs whose downloads were cancelled be fetched again on the next start.
        mRequested.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.poi_photo_grid_item, parent, false);
        }
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        String url = getItem(position).smallPicture;
        // The tag is set before any lookup, so a recycled cell is re-tagged at once. A late
        // callback for its old URL then finds no match.
        thumbnail.setTag(url);
        // A photo with no small picture URL keeps the placeholder and is never requested.
        Bitmap bitmap = url == null ? null : mPhotoHelper.getPhotoLocally(url);
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
        } else {
            thumbnail.setImageResource(R.drawable.photo_placeholder);
            if (url != null && mLoading && !mRequested.contains(url)) {
                mRequested.add(url);
                mDownloads.add(mPhotoHelper.getPhotoRemotely(url, true, new POIPhotoHelper.PhotoLoadedListerner() {
                    @Override
                    public void onPhotoLoaded(String originalUrl, Bitmap loaded) {
                        // Returns null when no visible cell still shows this URL. The bitmap is
                        // then not applied.
                        ImageView view = (ImageView) mGridView.findViewWithTag(originalUrl);
                        if (view != null && loaded != null) {
                            view.setImageBitmap(loaded);
                        }
                    }
                }));
            }
        }
        return convertView;
    }
}
