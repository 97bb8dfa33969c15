/*
 * Lays out one MTripIdea, found by the id in the intent extra, on a scrolling page. onCreate loads
 * the idea. It then fetches its sections and picture overview and sets the header. Only after that
 * does initView read those fields. initView fills the photo and texts. It then appends each
 * section's header and that section's place rows to a single LinearLayout, in order.
 */
package com.fendario.android.lib.cityguide.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.TripIdeaPOIDetailItemAdpadter;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MTripIdea;
import com.fendario.android.lib.cityguide.models.MTripIdeaSection;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

import java.util.Collections;

/**
 * One trip idea: its picture, title and overview, then each section's title and text followed by
 * the places it suggests; a place opens its detail.
 */
public class TripIdeaActivity extends CGActivity {

    /**
     * Intent extra holding the trip idea id. If the extra is absent, the id is read as 0.
     */
    public static final String INTENT_TRIP_IDEA_ID = "intent_trip_idea_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_idea);

        // The content view is already set at this point. An unknown id closes the screen before
        // any view is filled.
        MTripIdea tripIdea = MTripIdea.getById(getIntent().getIntExtra(INTENT_TRIP_IDEA_ID, 0));
        if (tripIdea == null) {
            finish();
            return;
        }
        // Both fetches must run before initView, which reads mTripIdeaSections and
        // mPictureOverview. fetchPictureOverview takes a list, so the single idea is wrapped in
        // one.
        tripIdea.fetchTripIdeaSections();
        MTripIdea.fetchPictureOverview(Collections.singletonList(tripIdea));

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.showHomeButton(this);
        header.setTitle(tripIdea.title);

        initView(tripIdea);
    }

    private void initView(MTripIdea tripIdea) {
        ImageView photo = (ImageView) findViewById(R.id.photo);
        Bitmap bitmap = null;
        // The local copy is looked up only when both the overview and its large picture are set.
        // Otherwise, or when getLocally returns null, the photo view is GONE, so it takes no
        // space.
        if (tripIdea.mPictureOverview != null && tripIdea.mPictureOverview.largePicture != null) {
            bitmap = new ImageManagerHelper().getLocally(tripIdea.mPictureOverview.largePicture);
        }
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        } else {
            photo.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.title)).setText(tripIdea.title);
        ((TextView) findViewById(R.id.overview)).setText(tripIdea.overview);

        LinearLayout sectionsLayout = (LinearLayout) findViewById(R.id.sectionsLayout);
        // For each section, the header is inflated without attaching and then added by hand,
        // followed by its place rows. The result runs: header A, A's places, header B, B's places.
        for (MTripIdeaSection section : tripIdea.mTripIdeaSections) {
            View sectionView = getLayoutInflater().inflate(R.layout.trip_idea_section, sectionsLayout, false);
            ((TextView) sectionView.findViewById(R.id.sectionTitle)).setText(section.title);
            ((TextView) sectionView.findViewById(R.id.sectionOverview)).setText(section.overview);
            sectionsLayout.addView(sectionView);

            // The adapter serves only as a row factory. getView gets a null convertView for every
            // index, so each place gets a new row. Every row is built at once and added to the
            // LinearLayout, with no recycling.
            TripIdeaPOIDetailItemAdpadter adapter = new TripIdeaPOIDetailItemAdpadter(this, section.mPointOfInterests);
            for (int i = 0; i < adapter.getCount(); i++) {
                sectionsLayout.addView(adapter.getView(i, null, sectionsLayout));
            }
        }
    }
}
