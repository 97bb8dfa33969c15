/*
 * Lists draft reviews read from the local database and keeps them current across visits to the
 * editor. onResume reloads the drafts each time the screen returns, so changes made in
 * WriteReviewActivity appear. mReviews is both the list the adapter shows and the list
 * onListItemClick indexes into, so loadDrafts replaces both together. A delete asks for
 * confirmation, removes the row from the database and reloads.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.ListItemAdapter;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.ReviewStatusType;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * My Draft Reviews: the user's draft reviews, newest first. A row opens the draft in
 * WriteReviewActivity, where it is edited and submitted; its Delete button removes it.
 */
public class UserReviewsListActivity extends CGListActivity {

    /**
     * Row positions in the list match indices here, because each DraftAdapter is built from this
     * very list.
     */
    private List<MUserReview> mReviews = new ArrayList<MUserReview>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_reviews_list);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.setTitle(getString(R.string.draft_reviews_title));
        header.showHomeButton(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload happens here rather than in onCreate. That way a draft edited, sent or
        // deleted in WriteReviewActivity is reflected on return.
        loadDrafts();
    }

    private void loadDrafts() {
        try {
            MUserReview query = new MUserReview();
            QueryBuilder<MUserReview, Integer> queryBuilder = query.queryBuilder();
            // Keeps rows whose status equals the DRAFT value. Ascending false sorts userReviewId
            // descending, so the highest id comes first.
            queryBuilder.where().eq("status", ReviewStatusType.DRAFT.getValue());
            queryBuilder.orderBy("userReviewId", false);
            mReviews = query.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setListAdapter(new DraftAdapter(mReviews));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, WriteReviewActivity.class);
        // Only the place's server id is passed. WriteReviewActivity looks up the draft for that
        // place itself, rather than receiving this row's review.
        intent.putExtra(WriteReviewActivity.INTENT_POI_ID, mReviews.get(position).entityTypeId);
        startActivity(intent);
    }

    /**
     * Only the positive button deletes. The review is then removed and the list reloaded, so
     * mReviews and the adapter drop it together. Cancel has a null listener and just closes the
     * dialog.
     */
    private void confirmDelete(final MUserReview review) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.draft_reviews_delete_confirm)
                .setPositiveButton(R.string.draft_reviews_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        review.delete();
                        loadDrafts();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Passes resource id 0 to ArrayAdapter. This works because getView always supplies its own
     * inflated row, so that id is never used.
     */
    private class DraftAdapter extends ListItemAdapter<MUserReview> {

        DraftAdapter(List<MUserReview> reviews) {
            super(UserReviewsListActivity.this, 0, reviews);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : mLayoutInflater.inflate(R.layout.user_review_list_item, parent, false);
            final MUserReview review = getItem(position);
            // The place name is looked up by server id. When the place is not in the local
            // database, the title is left blank.
            MPointOfInterest poi = MPointOfInterest.getByServerId(review.entityTypeId);
            ((TextView) row.findViewById(R.id.title)).setText(poi != null ? poi.name : "");
            ((TextView) row.findViewById(R.id.reviewTitle)).setText(review.title);
            // The listener is set on every bind, so a recycled row deletes the review it currently
            // shows.
            row.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirmDelete(review);
                }
            });
            return row;
        }
    }
}
