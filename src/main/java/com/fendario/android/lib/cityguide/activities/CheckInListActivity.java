/*
 * Lists the user's check-ins. onCreate builds the header and its Share action. onResume reloads
 * every check-in newest first, fills each one's pictures and sets a fresh adapter. mCheckIns is
 * shared state: the adapter draws from it and onListItemClick indexes it by position, so both see
 * the same order. Sharing first checks connectivity and then lets the user choose a mode before
 * TripJournalHelper runs.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.ListItemAdapter;
import com.fendario.android.lib.cityguide.helpers.CGDateHelper;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.helpers.TripJournalHelper;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * My Trip Journal: the user's check-ins, newest first, with their comments and photos. A check-in
 * with photos opens them in PhotoGridActivity; the header's Share button shares the journal on
 * Facebook or by email through TripJournalHelper.
 */
public class CheckInListActivity extends CGListActivity {

    /**
     * Starts empty, so a first load that fails shows an empty list instead of failing on null.
     */
    private List<MCheckIn> mCheckIns = new ArrayList<MCheckIn>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in_list);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.setTitle(getString(R.string.trip_journal_title));
        header.showHomeButton(this);
        header.showRightButton();
        header.getRightButton().setText(R.string.trip_journal_share);
        header.getRightButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareJournal();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so photos deleted in the gallery are gone from the rows.
        try {
            MCheckIn query = new MCheckIn();
            QueryBuilder<MCheckIn, Integer> queryBuilder = query.queryBuilder();
            // false sorts descending, so the newest date comes first.
            queryBuilder.orderBy("date", false);
            mCheckIns = query.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            // On failure, the list from the previous resume (or the empty one) is kept and shown
            // again.
            e.printStackTrace();
        }
        for (MCheckIn checkIn : mCheckIns) {
            // Fills mPicturesList. getView and onListItemClick both read it, so it must run before
            // the adapter is set.
            checkIn.fetchPictures();
        }
        setListAdapter(new CheckInAdapter(mCheckIns));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<Integer> mediaIds = new ArrayList<Integer>();
        // position indexes mCheckIns directly, since that same list backs the adapter.
        for (MMedia picture : mCheckIns.get(position).mPicturesList) {
            mediaIds.add(picture.mediaId);
        }
        // Check-ins without pictures open nothing; the user only gets a short notice.
        if (mediaIds.isEmpty()) {
            Toast.makeText(this, R.string.trip_journal_no_photos, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PhotoGridActivity.class);
        intent.putIntegerArrayListExtra(PhotoGridActivity.INTENT_MEDIA_IDS, mediaIds);
        // Marks the ids as the user's own media and not the guide's.
        intent.putExtra(PhotoGridActivity.INTENT_IS_USER_MEDIA, true);
        startActivity(intent);
    }

    private void shareJournal() {
        // Without a connection the user sees the no-internet alert and the mode list never opens.
        if (!NetworkInfoUtils.isNetworkConnectivityAvailable(this)) {
            OnlineAccessHelper.showAlertDialogNoInternetConnection(this);
            return;
        }
        // The first listed mode maps to 1 and every other index to 2.
        new AlertDialog.Builder(this)
                .setTitle(R.string.trip_journal_share)
                .setItems(R.array.trip_journal_share_modes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Mode 1 is Facebook, any other email.
                        new TripJournalHelper().shareTripJournal(CheckInListActivity.this, which == 0 ? 1 : 2);
                    }
                })
                .show();
    }

    private static String getPlaceName(MCheckIn checkIn) {
        // Entity type 131072 marks a place the user created, looked up by its own id. Any other
        // type, including the one CheckInActivity writes, is looked up as a guide place by server
        // id. A place that no longer exists gives an empty title.
        if (checkIn.entityType == 131072L) {
            MUserPointOfInterest place = MUserPointOfInterest.getById(checkIn.entityId);
            return place != null ? place.name : "";
        }
        MPointOfInterest poi = MPointOfInterest.getByServerId(checkIn.entityId);
        return poi != null ? poi.name : "";
    }

    private class CheckInAdapter extends ListItemAdapter<MCheckIn> {

        private final ImageManagerHelper mImageManagerHelper = new ImageManagerHelper();

        CheckInAdapter(List<MCheckIn> checkIns) {
            super(CheckInListActivity.this, 0, checkIns);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Every field below is therefore set on each call, so
            // nothing from an earlier check-in stays visible.
            View row = convertView != null ? convertView
                    : mLayoutInflater.inflate(R.layout.check_in_list_item, parent, false);
            MCheckIn checkIn = getItem(position);
            ((TextView) row.findViewById(R.id.title)).setText(getPlaceName(checkIn));
            ((TextView) row.findViewById(R.id.date)).setText(
                    CGDateHelper.getFormatedUTCDateShort(getContext(), checkIn.date));
            TextView comment = (TextView) row.findViewById(R.id.comment);
            comment.setText(checkIn.comment);
            // Hidden when the comment is null or empty, so rows without one lose the gap.
            comment.setVisibility(checkIn.comment != null && checkIn.comment.length() > 0 ? View.VISIBLE : View.GONE);

            int photoCount = checkIn.mPicturesList.size();
            ((TextView) row.findViewById(R.id.photoCount)).setText(photoCount > 0
                    ? getResources().getQuantityString(R.plurals.trip_journal_photo_count, photoCount, photoCount)
                    : "");
            ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
            // The placeholder is set first, so a recycled row falls back to it when there is no
            // photo or the thumbnail fails to load.
            thumbnail.setImageResource(R.drawable.trip_journal_no_photo);
            if (photoCount > 0) {
                // Only the first picture's small file is used for the row.
                Bitmap bitmap = mImageManagerHelper.getThumbnailLocallyForListView(
                        checkIn.mPicturesList.get(0).smallPicture);
                if (bitmap != null) {
                    thumbnail.setImageBitmap(bitmap);
                }
            }
            return row;
        }
    }
}
