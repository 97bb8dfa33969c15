/*
 * The form is bound to one MUserReview, mReview. onCreate fills the widgets from it, readForm
 * copies them back, and saveWithStatus stamps the status and a UTC time and saves it. submit
 * always saves first, then checks completeness, network and sign-in. Signing in spans two activity
 * results, the popup and then the Facebook login, after which submit runs again. SubmitReviewTask
 * marks the review queued and sends it off the UI thread. It then stores it as SENT, or as DRAFT
 * again.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.GoogleAnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.helpers.SubmitReviewHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.ReviewStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TypeOfVisit;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.utils.DateUtil;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Write a review of the place INTENT_POI_ID (its server id): rating, title, text, month and type
 * of visit. Opens the place's latest draft when there is one. Save keeps it as a draft (listed in
 * My Draft Reviews); Submit sends it through SubmitReviewHelper, signing the user in first, and
 * keeps it as a draft when sending fails.
 */
public class WriteReviewActivity extends CGActivity {

    /**
     * Holds the place's server id, which is matched against pointOfInterestServerId, not the local
     * id.
     */
    public static final String INTENT_POI_ID = "INTENT_POI_ID";

    /**
     * Request codes that tell onActivityResult which sign-in step has returned.
     */
    private static final int SIGN_IN_POPUP_REQUEST_CODE = 1;
    private static final int LOGIN_REQUEST_CODE = 2;
    /**
     * Offers the current month and the eleven months before it.
     */
    private static final int VISIT_MONTHS = 12;

    private MPointOfInterest mPoi;
    private MUserReview mReview;
    private final List<String> mVisitDates = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, the id reads as 0. A place that cannot be found closes the
        // screen before the layout is set.
        mPoi = MPointOfInterest.getByServerId(getIntent().getIntExtra(INTENT_POI_ID, 0));
        if (mPoi == null) {
            finish();
            return;
        }
        setContentView(R.layout.write_review);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.setTitle(getString(R.string.write_review_title));
        ((TextView) findViewById(R.id.poiName)).setText(mPoi.name);

        // Month of visit as "MMM yyyy" in the default locale, which SubmitReviewHelper parses back.
        SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
        // Starts at the current month and steps back one month per pass. Index 0 is this month and
        // index 11 is eleven months ago.
        Calendar month = Calendar.getInstance();
        for (int i = 0; i < VISIT_MONTHS; i++) {
            mVisitDates.add(format.format(month.getTime()));
            month.add(Calendar.MONTH, -1);
        }

        // Reuses the place's pending draft if there is one. Otherwise a new review is bound to
        // this place, with entityType 0.
        mPoi.fetchPendingUserReview();
        mReview = mPoi.mUserReview;
        if (mReview == null) {
            mReview = new MUserReview();
            mReview.entityType = 0;
            mReview.entityTypeId = mPoi.pointOfInterestServerId;
        } else if (mReview.dateOfVisit != null && !mVisitDates.contains(mReview.dateOfVisit)) {
            // A draft's stored month may have fallen out of the twelve-month window. It is
            // appended at the end, so indexOf below still finds it and the spinner can select it.
            mVisitDates.add(mReview.dateOfVisit);
        }

        Spinner visitDate = (Spinner) findViewById(R.id.visitDate);
        visitDate.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mVisitDates));
        Spinner visitType = (Spinner) findViewById(R.id.visitType);
        visitType.setAdapter(ArrayAdapter.createFromResource(this, R.array.write_review_visit_types,
                android.R.layout.simple_spinner_item));

        ((RatingBar) findViewById(R.id.rating)).setRating(mReview.rating);
        ((EditText) findViewById(R.id.reviewTitle)).setText(mReview.title);
        ((EditText) findViewById(R.id.reviewText)).setText(mReview.text);
        if (mReview.dateOfVisit != null) {
            visitDate.setSelection(mVisitDates.indexOf(mReview.dateOfVisit));
        }
        if (mReview.visitType != null) {
            // The stored visit type is a TypeOfVisit name. Its ordinal becomes the spinner
            // position, and readForm maps the position back with values(). This requires the
            // write_review_visit_types entries to follow the same order as TypeOfVisit. valueOf
            // throws if the stored name matches no constant.
            visitType.setSelection(TypeOfVisit.valueOf(mReview.visitType.toUpperCase()).ordinal());
        }
        // The share checkbox is hidden unless the user signed in with Facebook. readForm still
        // reads its checked state.
        if (!UserLoginHelper.isUserLoggedInWithFacebook()) {
            findViewById(R.id.facebookShare).setVisibility(View.GONE);
        }

        findViewById(R.id.saveDraftButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveDraft();
                Toast.makeText(WriteReviewActivity.this, R.string.write_review_draft_saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void readForm() {
        // Truncates the rating, so 3.5 stars is stored as 3.
        mReview.rating = (int) ((RatingBar) findViewById(R.id.rating)).getRating();
        // Trimming means a title or text of only spaces counts as empty in submit's check.
        mReview.title = ((EditText) findViewById(R.id.reviewTitle)).getText().toString().trim();
        mReview.text = ((EditText) findViewById(R.id.reviewText)).getText().toString().trim();
        mReview.dateOfVisit = (String) ((Spinner) findViewById(R.id.visitDate)).getSelectedItem();
        mReview.visitType = TypeOfVisit.values()[((Spinner) findViewById(R.id.visitType))
                .getSelectedItemPosition()].name();
        mReview.mIsFbShareOn = ((CheckBox) findViewById(R.id.facebookShare)).isChecked();
    }

    private void saveDraft() {
        readForm();
        saveWithStatus(ReviewStatusType.DRAFT);
    }

    private void saveWithStatus(ReviewStatusType status) {
        mReview.status = status.getValue();
        // The timestamp is renewed on every save, including each status change during sending.
        mReview.date = DateUtil.longToUTCFormat(System.currentTimeMillis());
        mReview.save();
    }

    /**
     * Keeps the review as a draft, then sends it when it is complete, the device online and the
     * user signed in.
     */
    private void submit() {
        // Saving first means the entered text is kept as a draft whichever check fails, or if the
        // user abandons sign-in.
        saveDraft();
        // A review counts as complete with a rating of at least 1 and a non-empty trimmed title
        // and text.
        if (mReview.rating <= 0 || mReview.title.length() == 0 || mReview.text.length() == 0) {
            Toast.makeText(this, R.string.write_review_incomplete, Toast.LENGTH_LONG).show();
        } else if (!NetworkInfoUtils.isNetworkConnectivityAvailable(this)) {
            OnlineAccessHelper.showAlertDialogNoInternetConnection(this);
        } else if (!UserLoginHelper.isUserLoggedIn()) {
            UserLoginHelper.showUserLoginPopUp(this, SIGN_IN_POPUP_REQUEST_CODE);
        } else {
            new SubmitReviewTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result at either sign-in step ends the flow. The review stays
        // saved as a draft.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SIGN_IN_POPUP_REQUEST_CODE) {
            // Once the popup is accepted, the Facebook login opens and is given this activity's
            // analytics name as its parent.
            Intent intent = new Intent(this, LoginFacebookActivity.class);
            intent.putExtra(LoginFacebookActivity.INTENT_PARENT_ACTIVITY, GoogleAnalyticsHelper.getActivityName(this));
            startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } else if (requestCode == LOGIN_REQUEST_CODE) {
            // A successful login reruns submit. It reads the form again and repeats every check
            // before sending.
            submit();
        }
    }

    private class SubmitReviewTask extends AsyncTask<Void, Void, SubmitReviewHelper.SubmitReviewResult> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the send starts. The review is stored as queued while
            // the request is in flight.
            saveWithStatus(ReviewStatusType.QUEUED_TO_SEND);
            mProgressDialog = ProgressDialog.show(WriteReviewActivity.this, "",
                    getString(R.string.write_review_sending));
        }

        @Override
        protected SubmitReviewHelper.SubmitReviewResult doInBackground(Void... params) {
            // Sends mReview as it was filled by the last readForm.
            return new SubmitReviewHelper().submitReviewForLoggedInUser(mReview);
        }

        @Override
        protected void onPostExecute(SubmitReviewHelper.SubmitReviewResult result) {
            mProgressDialog.dismiss();
            // On success the review is stored as SENT, RESULT_OK goes to the caller and the screen
            // closes. On failure it returns to DRAFT, so it appears again in My Draft Reviews, and
            // the helper's error message is shown.
            if (result.mSuccess) {
                saveWithStatus(ReviewStatusType.SENT);
                Toast.makeText(WriteReviewActivity.this, R.string.write_review_sent, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            } else {
                saveWithStatus(ReviewStatusType.DRAFT);
                new AlertDialog.Builder(WriteReviewActivity.this)
                        .setTitle(R.string.write_review_failed)
                        .setMessage(result.mErrorMessage)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }
}
