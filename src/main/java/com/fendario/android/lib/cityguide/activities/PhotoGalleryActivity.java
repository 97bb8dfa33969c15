/*
 * Shows a set of stored pictures one at a time in a swipeable gallery, chosen by the media ids in
 * the intent and opened at the selected id. The header and caption fade out after eight seconds
 * without touch and come back on a single tap. dispatchTouchEvent stops the hide timer on each
 * touch down, restarts it on touch up, and feeds every event to a gesture detector so taps are
 * seen even when the gallery view consumes them. For the user's own media, captions come from the
 * linked check-ins, and a delete button removes the shown picture's files and record, saving a
 * pending share entry when the picture exists on the server. The number of selection changes is
 * sent to analytics when the screen is destroyed.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.PhotoGalleryAdapter;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.cityguide.models.MPicture;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.views.PhotoGalleryView;
import com.fendario.android.lib.common.utils.TAAnimationUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoGalleryActivity extends CGActivity {

    public static final String INTENT_MEDIA_IDS = "media_ids";
    public static final String INTENT_SELECTED_MEDIA_ID = "selected_media_id";
    public static final String INTENT_IS_USER_MEDIA = "INTENT_IS_USER_MEDIA";

    private static final int ANIMATION_TIME = 400;
    /** time, after which in case of inactivity will be hidden header and bottom panels */
    private static final int FADE_OUT_TIMER = 8000;

    private PhotoGalleryView mPhotoView;

    private List<MMedia> mPictures;
    /**
     * Media id to open at, not a position; 0 or less means the gallery keeps its default
     * selection.
     */
    private int mSelectedPictureId;

    private PhotoGalleryAdapter mPhotoGalleryAdapter;

    private LinearLayout mHeader;
    private TextView mHeaderTitle;
    private TextView mCaption;

    /**
     * True while the header and caption are hidden; read by the timer, the tap handler and
     * scheduleFullScreenLayoutTimer.
     */
    private boolean mFullScreenMode = false;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so each new countdown creates a fresh
     * one.
     */
    private Timer mFullScreenModeTimer;
    private GestureDetector mGestureDetector;

    private boolean mIsUserMedia;
    /**
     * Counts every onItemSelected call and is reported once, in onDestroy.
     */
    private int mSwipeCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery);

        List<Integer> mediaIds = getIntent().getIntegerArrayListExtra(INTENT_MEDIA_IDS);
        mSelectedPictureId = getIntent().getIntExtra(INTENT_SELECTED_MEDIA_ID, 0);
        mIsUserMedia = getIntent().getBooleanExtra(INTENT_IS_USER_MEDIA, false);

        mPictures = MPicture.getPicturesByOrder(mediaIds);

        // A null or empty list closes the screen before the gesture detector, listeners or timer
        // are set up.
        if (mPictures == null || mPictures.size() == 0) {
            finish();
        }
        else {
            mGestureDetector = new GestureDetector(new MyGestureDetector());

            // initHeader must run first, because it finds mCaption, which initView hands to the
            // adapter, and it fills in the captions the adapter shows.
            initHeader();
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        AnalyticsHelper.trackEvent(this, "photoSwipeCount", "" + mSwipeCount);
        // Cancelling here stops a pending countdown from changing the views of a destroyed
        // activity.
        if (mFullScreenModeTimer != null) {
            mFullScreenModeTimer.cancel();
        }
        super.onDestroy();
    }

    private void initHeader() {
        mHeader = (LinearLayout) findViewById(R.id.header);
        mHeaderTitle = (TextView) mHeader.findViewById(R.id.headerTitle);
        mHeaderTitle.setText(getString(R.string.BLDASH_photos));

        Button headerRightButton = (Button) mHeader.findViewById(R.id.headerRightButton);
        headerRightButton.setText(getString(R.string.mob_close_header_button_147b));

        headerRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        mCaption = (TextView) findViewById(R.id.caption);

        if (mIsUserMedia) {
            Button headerLeftButton = (Button) mHeader.findViewById(R.id.headerLeftButton);
            headerLeftButton.setText(getString(R.string.delete_postcard_button_message_147b));
            headerLeftButton.setVisibility(View.VISIBLE);
            headerLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePhotoPrompt();
                }
            });

            /**
             * Setup captions
             */
            for (MMedia pic : mPictures) {
                // Each picture's description is overwritten with the comment of the check-in whose
                // id is its entityTypeId, so the adapter shows that comment as the caption.
                MCheckIn checkin = MCheckIn.getById(pic.entityTypeId);
                pic.description = checkin.comment;
            }
        }
    }

    private void initView() {
        mPhotoView = (PhotoGalleryView) findViewById(R.id.gallery);

        mPhotoGalleryAdapter = new PhotoGalleryAdapter(this, R.id.gallery, mPictures, mPhotoView);
        mPhotoGalleryAdapter.setCaption(mCaption);

        mPhotoView.setAdapter(mPhotoGalleryAdapter);

        // The position counter ends at mPictures.size() when no picture matches the id; that, or an
        // id of 0 or less, keeps the default selection.
        if (mSelectedPictureId > 0) {
            int selectedPicPosition = 0;
            for (MMedia pic : mPictures) {
                if (pic.mediaId == mSelectedPictureId) {
                    break;
                }
                selectedPicPosition++;
            }
            if (selectedPicPosition < mPictures.size()) {
                mPhotoView.setSelection(selectedPicPosition);
            }
        }

        mPhotoView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                mSwipeCount++;
                // The position is zero-based, so position 2 of 10 pictures reads "3", then the
                // common_of text, then "10".
                mHeaderTitle.setText((position + 1) + " " + getString(R.string.common_of) + " " + mPictures.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        scheduleFullScreenLayoutTimer();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on the screen halts the countdown, so the panels never hide in the
                // middle of a gesture.
                if (mFullScreenModeTimer != null) {
                    mFullScreenModeTimer.cancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger restarts the full eight-second countdown, unless the screen
                // is already in full screen mode.
                scheduleFullScreenLayoutTimer();
                break;
            default:
        }

        // just for detect single tap when PhotoGalleryView steals this event
        mGestureDetector.onTouchEvent(ev);

        // The event still goes through normal dispatch, so the gallery keeps swiping; the detector
        // above only observes it.
        return super.dispatchTouchEvent(ev);
    }

    private void showFullScreenMode(boolean needToEnableFullScreen) {
        if (needToEnableFullScreen) {
            // The visibility checks make a repeated call with the same argument do nothing, for
            // example a timer firing while the panels are already hidden.
            if (mHeader.getVisibility() == View.VISIBLE) {
                TAAnimationUtil.fadeout(mHeader, ANIMATION_TIME);
                TAAnimationUtil.fadeout(mCaption, ANIMATION_TIME);

                // Visibility is also set directly, so the checks in this method see the new state
                // at once.
                mHeader.setVisibility(View.GONE);
                mCaption.setVisibility(View.GONE);

                mFullScreenMode = true;
            }
        }
        else {
            if (mHeader.getVisibility() == View.GONE) {
                TAAnimationUtil.fadein(mHeader, ANIMATION_TIME);
                TAAnimationUtil.fadein(mCaption, ANIMATION_TIME);

                mHeader.setVisibility(View.VISIBLE);
                mCaption.setVisibility(View.VISIBLE);

                mFullScreenMode = false;
                // Leaving full screen starts a new countdown so the panels hide again after eight
                // seconds without touch; the flag is cleared first because the scheduler does
                // nothing while in full screen.
                scheduleFullScreenLayoutTimer();
            }
        }
    }

    private void deletePhotoPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // setCancelable(false) means the back key does not close the prompt, so Yes or No must be
        // chosen.
        builder.setMessage(R.string.mobile_cg2_16_fffff8e2)
                .setCancelable(false).setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // The picture is taken from the gallery's selection at the moment Yes is pressed,
                // not when the prompt opened.
                MMedia picture = mPictures.get(mPhotoView.getSelectedItemPosition());

                // delete photo from file system and db
                String smallPicture = mAppContext.mStorageManager.mMediaDir.getAbsolutePath()
                        + File.separator
                        + ImageManagerHelper.getImageFormatedName(picture.smallPicture);
                String largePicture = mAppContext.mStorageManager.mMediaDir.getAbsolutePath()
                        + File.separator
                        + ImageManagerHelper.getImageFormatedName(picture.largePicture);

                File small = new File(smallPicture);
                File large = new File(largePicture);

                small.delete();
                large.delete();

                // if photo is on server we need to add new pending share
                // status
                if (picture.mediaServerId > 0) {
                    MShare deletePhotoShare = new MShare();
                    deletePhotoShare.shareEntityId = picture.mediaServerId;
                    deletePhotoShare.shareEntityType = 4;
                    deletePhotoShare.status = ShareStatusType.PENDING.getValue();
                    deletePhotoShare.save();
                }

                // The database record is removed after its files.
                picture.delete();

                // With one picture left the screen closes instead of showing an empty gallery;
                // otherwise the selected entry is dropped from the list the adapter shows.
                if (mPictures.size() == 1) {
                    finish();
                }
                else {
                    mPictures.remove(mPhotoView.getSelectedItemPosition());
                    mPhotoGalleryAdapter.notifyDataSetChanged();
                }

                AnalyticsHelper.trackEvent(PhotoGalleryActivity.this, "UpdateCheckIn", "DeleteCheckInPhoto");
            }
        })
                .setNegativeButton(R.string.common_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

        // This event is sent when the prompt opens, whatever the user answers.
        AnalyticsHelper.trackEvent(this, "UpdateCheckIn", "AddCheckInPhoto");
    }

    private void scheduleFullScreenLayoutTimer() {
        // Does nothing in full screen mode, so a touch up while the panels are hidden leaves them
        // hidden until a tap.
        if (!mFullScreenMode) {
            TimerTask myTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so the view changes are posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The spent timer is ended first, so a timer the call below
                            // schedules is kept.
                            mFullScreenModeTimer.cancel();
                            mFullScreenModeTimer = null;
                            // full screen if timeout and if full
                            // screen is disabled
                            showFullScreenMode(!mFullScreenMode);
                        }
                    });
                }
            };

            // Any earlier countdown is cancelled so that only one is pending at a time.
            if (mFullScreenModeTimer != null) {
                mFullScreenModeTimer.cancel();
            }

            mFullScreenModeTimer = new Timer();
            mFullScreenModeTimer.schedule(myTimerTask, FADE_OUT_TIMER);
        }
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single confirmed tap toggles the panels; showing them again also restarts the hide
            // countdown.
            if (!mFullScreenMode) {
                showFullScreenMode(true);
            }
            else {
                showFullScreenMode(false);
            }

            return super.onSingleTapConfirmed(e);
        }
    }
}
