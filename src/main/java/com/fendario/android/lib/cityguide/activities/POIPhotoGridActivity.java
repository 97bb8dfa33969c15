/*
 * Shows a scrolling grid of one place's photos and pages more in from the server as the user
 * reaches the bottom. The place id and a serialized POIPhotoContainerIO arrive in the intent, and
 * that container is the shared state: its photo list backs the grid adapter, and its offset and
 * total decide whether another page exists. A scroll listener starts at most one GetMorePhotos
 * task at a time, and the task's result is appended to the container on the UI thread before the
 * adapter is told to redraw. Tapping a thumbnail hands the whole container, loaded pages included,
 * to POIPhotoGalleryActivity and closes this grid.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.POIPhotoGridAdapter;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.POIPhotoHelper;
import com.fendario.android.lib.cityguide.io.POIPhotoContainerIO;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.io.Serializable;

public class POIPhotoGridActivity extends CGActivity {

    public static final String INTENT_POI_ID = "POI_ID";
    public static final String INTENT_PHOTOS_CONTAINER = "INTENT_PHOTOS_CONTAINER";
    public static final String INTENT_SELECTED_MEDIA_POSITION = "SELECTED_MEDIA_POSITION";

    /**
     * Progress row shown while a page is being fetched and hidden again when the task ends,
     * whatever its result.
     */
    private ViewGroup mFooter;

    /** limit of photos to request from server */
    private static final int REQUEST_PHOTO_LIMIT = 20;

    /**
     * Last page task started; kept so that no new page is requested while this one is still
     * RUNNING.
     */
    private GetMorePhotos mGetMorePhotosAsyncTask;

    /**
     * Replaced in onCreate by the container from the intent; its mPhotos list is the one the
     * adapter draws.
     */
    private POIPhotoContainerIO mPhotosContainer = new POIPhotoContainerIO();

    private int mPoiId;
    private POIPhotoGridAdapter mPictureGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_grid);

        mPoiId = getIntent().getIntExtra(INTENT_POI_ID, 0);
        Serializable photosSerialized = getIntent().getSerializableExtra(INTENT_PHOTOS_CONTAINER);

        // A missing container or an id of 0 closes the screen before any view or adapter is built,
        // which is why onStart and onStop check the adapter for null.
        if (photosSerialized == null || mPoiId == 0) {
            finish();
        }
        else {
            mPhotosContainer = (POIPhotoContainerIO) photosSerialized;

            initHeader();
            initView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mPictureGridAdapter != null) {
            // The adapter's threads follow the visible lifetime: started here and stopped in
            // onStop.
            mPictureGridAdapter.startThreads();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mPictureGridAdapter != null) {
            mPictureGridAdapter.stopThreads();
        }
    }

    private void initHeader() {
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(getString(R.string.BLDASH_photos));

        Button headerRightButton = (Button) findViewById(R.id.headerRightButton);
        headerRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        headerRightButton.setText(getString(R.string.mobile_done_8e0));
    }

    private void initView() {
        mFooter = (ViewGroup) findViewById(R.id.footer);

        GridView gridview = (GridView) findViewById(R.id.gridview);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position indexes the container list directly, so it stays correct only
                // while new pages are appended at the end.
                MMedia photo = mPhotosContainer.mPhotos.get(position);

                Intent intent = new Intent(POIPhotoGridActivity.this, POIPhotoGalleryActivity.class);
                // If a gallery instance already exists in the task, it is brought forward instead
                // of a second one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                intent.putExtra(POIPhotoGalleryActivity.INTENT_SELECTED_MEDIA_ID, photo.mediaId);
                intent.putExtra(INTENT_POI_ID, mPoiId);
                intent.putExtra(INTENT_PHOTOS_CONTAINER, mPhotosContainer);

                startActivity(intent);

                setResult(RESULT_OK);
                // The grid closes itself after opening the gallery and reports RESULT_OK to its
                // caller.
                finish();

                AnalyticsHelper.trackEvent(POIPhotoGridActivity.this, "ClickedOnThumbNail", "");
            }
        });

        gridview.setOnScrollListener(new MyScrollListener());

        mPictureGridAdapter = new POIPhotoGridAdapter(this, gridview, mPhotosContainer.mPhotos);
        gridview.setAdapter(mPictureGridAdapter);

        int selectedPosition = getIntent().getIntExtra(INTENT_SELECTED_MEDIA_POSITION, 0);
        // A negative position from the intent is clamped, so -1 becomes 0 and the grid opens at
        // the first photo.
        selectedPosition = selectedPosition < 0 ? 0 : selectedPosition;

        gridview.setSelection(selectedPosition);
    }

    private class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItemPos,
                             int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0) {
                // Paging example: with mOffset 0 and mTotal 45, the next offsets are 20 and then
                // 40; after the page at 40 arrives, 60 is not below 45, so loading stops.
                int newOffset = mPhotosContainer.mOffset + REQUEST_PHOTO_LIMIT;
                if (newOffset < mPhotosContainer.mTotal) {
                    // load the next page once the last item is visible
                    if (firstVisibleItemPos + visibleItemCount == totalItemCount) {
                        // For example, a first visible position of 10 plus 10 visible items equals
                        // a total of 20, so the bottom row is on screen.
                        needToLoadMorePhoto(newOffset);
                    }
                }
            }
        }

        private void needToLoadMorePhoto(int newOffset) {
            // Only a task that is still RUNNING blocks a new request; a finished one is simply
            // replaced.
            if (mGetMorePhotosAsyncTask != null) {
                AsyncTask.Status status = mGetMorePhotosAsyncTask.getStatus();
                if (status == AsyncTask.Status.RUNNING) {
                    return;
                }
            }

            // Without connectivity nothing is started, and the next scroll event tries again.
            if (NetworkInfoUtils.isNetworkConnectivityAvailable(getApplicationContext())) {
                mGetMorePhotosAsyncTask = new GetMorePhotos();
                mGetMorePhotosAsyncTask.execute(newOffset);
            }
        }
    }

    private class GetMorePhotos extends AsyncTask<Integer, Void, POIPhotoContainerIO> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showFooter(true);
        }

        protected POIPhotoContainerIO doInBackground(Integer... params) {

            // With no argument, or a null one, the first page at offset 0 is fetched.
            int offset = 0;

            if (params.length > 0 && (params[0] != null)) {
                offset = params[0];
            }

            POIPhotoHelper poiPhotoHelper = new POIPhotoHelper();

            POIPhotoContainerIO photosContainer = null;
            // Connectivity is checked again because it may have dropped since the task was queued;
            // without it null is returned, the same as for an empty page.
            if (NetworkInfoUtils.isNetworkConnectivityAvailable(getApplicationContext())) {
                photosContainer = poiPhotoHelper.getPhotos(mPoiId, offset, REQUEST_PHOTO_LIMIT);
                if (photosContainer.mPhotos.isEmpty()) {
                    return null;
                }
                // The request's offset and limit are written onto the result so that onPostExecute
                // can advance the shared container to this page.
                photosContainer.mOffset = offset;
                photosContainer.mLimit = REQUEST_PHOTO_LIMIT;
            }
            return photosContainer;
        }

        @Override
        protected void onPostExecute(POIPhotoContainerIO result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    showFooter(false);
                }
                else {
                    // This runs on the UI thread, so the list the adapter draws can be appended to
                    // here; the stored offset then becomes the base for the next page check in
                    // onScroll.
                    mPhotosContainer.mPhotos.addAll(result.mPhotos);
                    mPhotosContainer.mOffset = result.mOffset;
                    mPhotosContainer.mLimit = result.mLimit;

                    if (mPictureGridAdapter != null) {
                        mPictureGridAdapter.notifyDataSetChanged();
                    }
                    showFooter(false);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes views only; it is called from onPreExecute and onPostExecute, both of which run on
     * the UI thread.
     */
    private void showFooter(boolean visible) {
        if (visible) {
            mFooter.setVisibility(View.VISIBLE);
        }
        else {
            mFooter.setVisibility(View.GONE);
        }
    }
}
