/*
 * Shows the pictures named by a list of media ids as a grid of thumbnails and opens
 * PhotoGalleryActivity at the tapped one. mPictures is loaded from those ids in onCreate and
 * handed to the adapter. It is refilled in place from the same intent ids each time the screen
 * restarts, so the grid reflects pictures deleted in the gallery.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.PhotoGridAdapter;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.cityguide.models.MPicture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoGridActivity extends CGActivity {

    public static final String INTENT_MEDIA_IDS = "media_ids";
    /**
     * Its value differs from the key of the same name in PhotoGalleryActivity, so the flag is read
     * here under this key and forwarded under the gallery's key.
     */
    public static final String INTENT_IS_USER_MEDIA = "is_user_media";

    private List<MMedia> mPictures;

    private PhotoGridAdapter mPhotoGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_grid);

        List<Integer> mediaIds = getIntent().getIntegerArrayListExtra(INTENT_MEDIA_IDS);
        System.out.println("mediaIds = " + mediaIds.size());
        mPictures = MPicture.getPicturesByOrder(mediaIds);
        // A null or empty list closes the screen before the adapter exists, which is why onStart
        // and onStop check the adapter for null.
        if (mPictures == null || mPictures.size() == 0){
            finish();
        } else {
            initHeader();
            initView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mPhotoGridAdapter != null) {
            mPhotoGridAdapter.startThreads();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pictures deleted in the gallery leave the grid, which closes when none is left.
        mPictures.clear();
        // The list is refilled in place, not replaced, because the adapter holds this same list;
        // any null entries in the result are stripped next, so the adapter never receives one.
        mPictures.addAll(MPicture.getPicturesByOrder(getIntent().getIntegerArrayListExtra(INTENT_MEDIA_IDS)));
        mPictures.removeAll(Collections.singleton(null));
        if (mPictures.isEmpty()) {
            finish();
        } else {
            mPhotoGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mPhotoGridAdapter != null) {
            mPhotoGridAdapter.stopThreads();
        }
    }

    private void initHeader() {
        ViewGroup header = (ViewGroup) findViewById(R.id.header);
        TextView headerTitle = (TextView) header.findViewById(R.id.headerTitle);
        headerTitle.setText(getString(R.string.BLDASH_photos));

        Button headerRightButton = (Button) header.findViewById(R.id.headerRightButton);
        headerRightButton.setText(getString(R.string.mob_close_header_button_147b));

        headerRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initView() {
        GridView gridView = (GridView) findViewById(R.id.gridview);

        mPhotoGridAdapter = new PhotoGridAdapter(this, gridView, mPictures);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    MMedia photo = mPictures.get(position);
                    // Ids are rebuilt from the current list, not from the intent, so the gallery
                    // gets the grid's present order and contents.
                    ArrayList<Integer> mediaIds = new ArrayList<Integer>();
                    for (MMedia m : mPictures) {
                        mediaIds.add(m.mediaId);
                    }

                    Intent intent = new Intent(PhotoGridActivity.this, PhotoGalleryActivity.class);
                    intent.putIntegerArrayListExtra(PhotoGalleryActivity.INTENT_MEDIA_IDS, mediaIds);

                    intent.putExtra(PhotoGalleryActivity.INTENT_SELECTED_MEDIA_ID, photo.mediaId);
                    intent.putExtra(PhotoGalleryActivity.INTENT_IS_USER_MEDIA, getIntent().getBooleanExtra(INTENT_IS_USER_MEDIA, false));

                    // The grid does not finish here; it stays underneath and is refreshed in
                    // onRestart when the user comes back to it.
                    startActivity(intent);

                    AnalyticsHelper.trackEvent(PhotoGridActivity.this, "ClickedOnThumbNail", "");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        gridView.setAdapter(mPhotoGridAdapter);
    }
}
