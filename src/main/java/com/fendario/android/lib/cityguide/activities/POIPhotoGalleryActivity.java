/*
 * Receives the photo container and place id from the grid screen, shows the photos through
 * PhotoAdapter in a PhotoGalleryView, and grows that same container in place as more pages arrive.
 * The selection listener drives both the header and caption and the paging. Landing on the last
 * loaded photo starts one AsyncTask, and that task's field also serves as the guard against a
 * second request until the page comes back. New photos are appended to mPhotos and the adapter is
 * notified, so earlier photos keep their positions. Bitmaps come from POIPhotoHelper, first from
 * its local store, otherwise fetched remotely with a callback that is checked against the view's
 * tag.
 */
package com.fendario.android.lib.cityguide.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.POIPhotoHelper;
import com.fendario.android.lib.cityguide.io.POIPhotoContainerIO;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.cityguide.views.PhotoGalleryView;
import com.fendario.android.lib.cityguide.views.ScalableImageView;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

/**
 * A place's server photos full screen, one per swipe, starting at the photo chosen in the grid. The
 * header counts "n of total"; reaching the last loaded photo loads the next page.
 */
public class POIPhotoGalleryActivity extends CGActivity {
    public static final String INTENT_SELECTED_MEDIA_ID = "SELECTED_MEDIA_ID";
    /**
     * Page size of each request; loadMorePhotos also steps the offset by this amount, so both must
     * stay equal.
     */
    private static final int REQUEST_PHOTO_LIMIT = 20;

    private POIPhotoContainerIO mPhotosContainer;
    private int mPoiId;
    private final POIPhotoHelper mPhotoHelper = new POIPhotoHelper();
    private PhotoAdapter mAdapter;
    private TextView mHeaderTitle;
    private TextView mCaption;
    /**
     * Non-null only while a page request runs; loadMorePhotos refuses to start another one while
     * it is set.
     */
    private AsyncTask<Integer, Void, POIPhotoContainerIO> mMorePhotosTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_photo_gallery);
        mPoiId = getIntent().getIntExtra(POIPhotoGridActivity.INTENT_POI_ID, 0);
        mPhotosContainer = (POIPhotoContainerIO) getIntent().getSerializableExtra(POIPhotoGridActivity.INTENT_PHOTOS_CONTAINER);
        // Without a container or a place id there is nothing to show or page through; the return
        // skips all view setup.
        if (mPhotosContainer == null || mPoiId == 0) {
            finish();
            return;
        }

        mHeaderTitle = (TextView) findViewById(R.id.headerTitle);
        mCaption = (TextView) findViewById(R.id.caption);
        Button doneButton = (Button) findViewById(R.id.headerRightButton);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(R.string.mobile_done_8e0);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set only on Done, not on other ways of leaving.
                setResult(RESULT_OK);
                finish();
            }
        });

        PhotoGalleryView gallery = (PhotoGalleryView) findViewById(R.id.gallery);
        mAdapter = new PhotoAdapter();
        gallery.setAdapter(mAdapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showPhotoInfo(position);
                // This is the last loaded photo, not the last overall: with 20 of 45 loaded,
                // reaching index 19 asks for the next page.
                if (position == mPhotosContainer.mPhotos.size() - 1) {
                    loadMorePhotos();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The id defaults to 0 when absent; if no photo has this id, the loop finds nothing and
        // the gallery keeps its default selection.
        int selectedMediaId = getIntent().getIntExtra(INTENT_SELECTED_MEDIA_ID, 0);
        for (int i = 0; i < mPhotosContainer.mPhotos.size(); i++) {
            if (mPhotosContainer.mPhotos.get(i).mediaId == selectedMediaId) {
                gallery.setSelection(i);
                // The header and caption are filled here directly rather than left to the
                // selection listener.
                showPhotoInfo(i);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mMorePhotosTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so a page arriving late cannot
            // touch this destroyed screen.
            mMorePhotosTask.cancel(true);
        }
        super.onDestroy();
    }

    private void showPhotoInfo(int position) {
        // The position is 0-based and shown 1-based. The total is the larger of the server count
        // and the loaded count, so 21 loaded with mTotal 20 shows "of 21".
        mHeaderTitle.setText(getString(R.string.photo_position, position + 1,
                Math.max(mPhotosContainer.mTotal, mPhotosContainer.mPhotos.size())));
        MMedia photo = mPhotosContainer.mPhotos.get(position);
        String caption = photo.title == null ? "" : photo.title;
        if (photo.mTAUser != null && photo.mTAUser.username != null) {
            // With a username, the caption is rebuilt from the photo_by text and trimmed.
            caption = getString(R.string.photo_by, caption, photo.mTAUser.username).trim();
        }
        mCaption.setText(caption);
        // GONE rather than INVISIBLE, so an empty caption takes no space.
        mCaption.setVisibility(caption.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void loadMorePhotos() {
        // The next page starts one page past the offset of the last page loaded: offset 0 gives
        // 20, then 40.
        int offset = mPhotosContainer.mOffset + REQUEST_PHOTO_LIMIT;
        // Nothing is asked at the end (next offset 40 with mTotal 40), while a request is running,
        // or when offline; a later selection of the last photo tries again.
        if (offset >= mPhotosContainer.mTotal || mMorePhotosTask != null
                || !NetworkInfoUtils.isNetworkConnectivityAvailable(this)) {
            return;
        }
        mMorePhotosTask = new AsyncTask<Integer, Void, POIPhotoContainerIO>() {
            @Override
            protected POIPhotoContainerIO doInBackground(Integer... params) {
                // Runs off the UI thread; the offset arrives as the execute argument.
                POIPhotoContainerIO page = mPhotoHelper.getPhotos(mPoiId, params[0], REQUEST_PHOTO_LIMIT);
                // The page is stamped with the offset it was asked for, which onPostExecute copies
                // into the shared container.
                page.mOffset = params[0];
                return page;
            }

            @Override
            protected void onPostExecute(POIPhotoContainerIO page) {
                // An empty page (the server failed) keeps the offset, so it is asked for again.
                if (!page.mPhotos.isEmpty()) {
                    mPhotosContainer.mPhotos.addAll(page.mPhotos);
                    mPhotosContainer.mOffset = page.mOffset;
                    mAdapter.notifyDataSetChanged();
                }
                // Cleared after every result, empty or not, so the next selection of the last
                // photo can ask again.
                mMorePhotosTask = null;
            }
        }.execute(offset);
    }

    /**
     * Reads straight from the shared container, so photos appended by loadMorePhotos appear after
     * notifyDataSetChanged.
     */
    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPhotosContainer.mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotosContainer.mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.poi_photo_gallery_item, parent, false);
            }
            final ScalableImageView photoView = (ScalableImageView) convertView.findViewById(R.id.photo);
            final View loading = convertView.findViewById(R.id.loading);
            final String url = mPhotosContainer.mPhotos.get(position).largePicture;
            // The tag records which url this possibly recycled view now shows; the remote callback
            // checks it before drawing.
            photoView.setTag(url);
            Bitmap bitmap = url == null ? null : mPhotoHelper.getPhotoLocally(url);
            photoView.setImageBitmap(bitmap);
            // The spinner shows only while a remote load is pending; a photo without a url shows
            // neither image nor spinner.
            loading.setVisibility(bitmap == null && url != null ? View.VISIBLE : View.GONE);
            if (bitmap == null && url != null) {
                mPhotoHelper.getPhotoRemotely(url, true, new POIPhotoHelper.PhotoLoadedListerner() {
                    @Override
                    public void onPhotoLoaded(String originalUrl, Bitmap loaded) {
                        // A view reused for another position since the request began has a
                        // different tag and is left alone.
                        if (originalUrl.equals(photoView.getTag())) {
                            loading.setVisibility(View.GONE);
                            photoView.setImageBitmap(loaded);
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
