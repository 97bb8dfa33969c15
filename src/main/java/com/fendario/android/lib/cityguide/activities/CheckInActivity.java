/*
 * Turns one place into a stored check-in. onCreate looks the place up and wires the buttons; each
 * photo picked through the system content picker comes back in onActivityResult, and addPhoto
 * copies it into the media folder, writes a thumbnail and records both file keys in mPhotos.
 * checkIn then reads mPoi, the comment box, the last known location and mPhotos to save the
 * check-in and its pictures, queues one pending share per item, and closes the screen with
 * RESULT_OK.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MPicture;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.helpers.ImageHelper;
import com.fendario.android.lib.common.utils.DateUtil;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the user in at the place INTENT_POI_ID (its server id), with a comment and photos picked
 * from the device. The check-in is stored and queued in Shares (entity type 1, and 10 for each
 * photo; a Facebook share when asked); ContentSyncHelper uploads the queue at once when online,
 * otherwise on its next run.
 */
public class CheckInActivity extends CGActivity {

    public static final String INTENT_POI_ID = "INTENT_POI_ID";

    private static final int PICK_PHOTO_REQUEST_CODE = 1;
    private static final int THUMBNAIL_MAX_PIXELS = 160 * 160;

    private MPointOfInterest mPoi;
    private final List<String> mPhotos = new ArrayList<String>(); // large and small file keys, in pairs

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0. When no place has that server id the screen closes before
        // the layout is set, so no later step meets a null mPoi.
        mPoi = MPointOfInterest.getByServerId(getIntent().getIntExtra(INTENT_POI_ID, 0));
        if (mPoi == null) {
            finish();
            return;
        }
        setContentView(R.layout.check_in);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.setTitle(getString(R.string.check_in_title));
        ((TextView) findViewById(R.id.poiName)).setText(mPoi.name);

        if (!UserLoginHelper.isUserLoggedInWithFacebook()) {
            // The box is only hidden and stays in the layout, so checkIn can still read its
            // checked state.
            findViewById(R.id.facebookShare).setVisibility(View.GONE);
        }

        findViewById(R.id.addPhotoButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker lets the user choose any image provider. Its answer arrives in
                // onActivityResult under PICK_PHOTO_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
            }
        });

        findViewById(R.id.checkInButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkIn();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a content uri are ignored, so addPhoto always gets a
        // readable uri.
        if (requestCode == PICK_PHOTO_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            addPhoto(data);
        }
    }

    /**
     * Copies the picked image into the media folder and makes its thumbnail there.
     */
    private void addPhoto(Intent data) {
        ImageManagerHelper imageHelper = new ImageManagerHelper();
        // The key comes from the current time in milliseconds. At 123 ms it gives checkin_123.jpg
        // and checkin_123_small.jpg.
        String key = "checkin_" + System.currentTimeMillis();
        String large = key + ".jpg";
        String small = key + "_small.jpg";
        try {
            InputStream input = getContentResolver().openInputStream(data.getData());
            OutputStream output = new FileOutputStream(imageHelper.getLocalImagePath(large));
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
            for (int read; (read = input.read(buffer)) != -1;) {
                output.write(buffer, 0, read);
            }
            input.close();
            output.close();

            // The thumbnail is decoded from the copy just written, downsampled to at most 160 ×
            // 160 = 25600 pixels.
            Bitmap thumbnail = ImageHelper.createDownSampledBitmap(imageHelper.getLocalImagePath(large),
                    THUMBNAIL_MAX_PIXELS);
            // When the copy cannot be decoded, the photo is left out of mPhotos, so checkIn never
            // attaches it.
            if (thumbnail == null) {
                Toast.makeText(this, R.string.check_in_photo_error, Toast.LENGTH_SHORT).show();
                return;
            }
            output = new FileOutputStream(imageHelper.getLocalImagePath(small));
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, output);
            output.close();

            // Both keys are added together and only after both files are written. This keeps the
            // pairs that checkIn reads in step: the large key at an even index, the small key
            // right after it.
            mPhotos.add(large);
            mPhotos.add(small);
            // The row container is passed only to supply layout params; attachToRoot is false
            // because the view is added explicitly on the next line.
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.check_in_photo_item,
                    (LinearLayout) findViewById(R.id.photos), false);
            imageView.setImageBitmap(thumbnail);
            ((LinearLayout) findViewById(R.id.photos)).addView(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.check_in_photo_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void checkIn() {
        MCheckIn checkIn = new MCheckIn();
        checkIn.entityType = 1585167L;
        // entityId holds the place's server id, which CheckInListActivity resolves back to a name.
        checkIn.entityId = mPoi.pointOfInterestServerId;
        checkIn.date = DateUtil.longToUTCFormat(System.currentTimeMillis());
        checkIn.comment = ((EditText) findViewById(R.id.comment)).getText().toString().trim();
        // Uses the client's last known location, or the spoofed one in debug builds. With no fix
        // yet, it falls back to the place's own coordinates.
        Location location = mAppContext.mLocationListener.getLastKnownLocation();
        checkIn.latitude = location != null ? location.getLatitude() : mPoi.latitude;
        checkIn.longitude = location != null ? location.getLongitude() : mPoi.longitude;
        // Saved before anything is queued, because the shares and pictures below refer to
        // checkIn.checkInId.
        checkIn.save();

        queueShare(ShareType.TRIPADVISOR, 1, checkIn.checkInId);
        if (((CheckBox) findViewById(R.id.facebookShare)).isChecked()) {
            queueShare(ShareType.FACEBOOK, 1, checkIn.checkInId);
        }
        // Walks mPhotos two at a time. Three picked photos give six keys and three pictures:
        // indexes 0/1, 2/3 and 4/5.
        for (int i = 0; i < mPhotos.size(); i += 2) {
            MPicture picture = new MPicture();
            picture.largePicture = mPhotos.get(i);
            picture.smallPicture = mPhotos.get(i + 1);
            picture.captureTime = checkIn.date;
            picture.save(7, checkIn.checkInId);
            // Each picture's share refers to its mediaId, read after save.
            queueShare(ShareType.TRIPADVISOR, 10, picture.mediaId);
        }

        // Either way the check-in is already stored and queued. Connectivity only decides whether
        // the upload starts now and which message is shown.
        if (NetworkInfoUtils.isNetworkConnectivityAvailable(this)) {
            ContentSyncHelper.getInstance(getApplicationContext()).uploadUserContentOnly();
            Toast.makeText(this, getString(R.string.check_in_done, mPoi.name), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.check_in_queued, Toast.LENGTH_LONG).show();
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Every share is created as PENDING, leaving it for the upload to send.
     */
    private static void queueShare(ShareType shareType, int shareEntityType, int shareEntityId) {
        MShare.create(shareType, shareEntityType, shareEntityId, ShareStatusType.PENDING).save();
    }
}
