/*
 * Robolectric tests of the tour list, opened as the home screen opens it, over the content the
 * application loads. Each test sets the shared search state, builds the activity and reads rows
 * straight from its adapter. The adapter mixes string section headers with tour and trip idea
 * items. Thumbnail width tells a downloaded picture from the placeholder: the stored image decodes
 * narrower than the placeholder's 64. The click test also plays the tour map's reply back into the
 * list, which checks the extras both screens agree on.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTripIdea;

import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class TourListActivityTest {

    /**
     * Image bytes written where a downloaded tour picture is expected.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8DA8B+MgBgAHfAD/dPQfSYAAAAASUVORK5CYII=");

    /** Home's tours row: the search reset to its defaults, for tours, in no neighbourhood. */
    private static TourListActivity openAsHomeDoes() {
        // The search context is a shared singleton. It is set before buildActivity so the screen
        // is created under these values.
        SearchContextHelper searchContext = SearchContextHelper.getInstance();
        searchContext.setSearchToDefaultValues();
        // Entity type 128 is the value this row uses for tours.
        searchContext.mSearchFilter.setSearchEntityType(128L);
        // Clearing the neighbourhood keeps any earlier filter from narrowing the list.
        searchContext.mSearchFilter.mNeighbourhood = null;
        return Robolectric.buildActivity(TourListActivity.class).setup().get();
    }

    private static View row(TourListActivity activity, int position) {
        // Passing null as convertView makes the adapter inflate a fresh row.
        return activity.getListAdapter().getView(position, null, activity.getListView());
    }

    private static int thumbnailWidth(View row) {
        // Throws ClassCastException unless the thumbnail holds a bitmap drawable.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void listsRankedToursWithPicturesAndSavesThenTripIdeas() throws Exception {
        // a saved tour, and a tour picture already downloaded, as a content sync leaves them
        MBookmark saved = new MBookmark();
        // Entity type 2 with id 502 marks tour 502 as saved, which the visible bookmark icon on
        // row 2 then shows.
        saved.bookmarkEntityType = 2;
        saved.bookmarkEntityTypeId = 502;
        saved.save();
        // The local path is derived from the URL, so the URL must match tour 501's small picture
        // for the file to count as downloaded.
        FileOutputStream out = new FileOutputStream(new ImageManagerHelper()
                .getLocalImagePath("http://127.0.0.1:8765/media/tour_501_small.png"));
        out.write(PNG);
        out.close();

        TourListActivity activity = openAsHomeDoes();
        ListAdapter adapter = activity.getListAdapter();
        // Six items: a header, tours 501 and 502, a second header, then trip ideas 701 and 702.
        assertEquals(6, adapter.getCount());
        assertEquals(activity.getString(R.string.mobile_cgg216_1ad3), adapter.getItem(0));
        assertEquals(501, ((MTour) adapter.getItem(1)).tourId);
        assertEquals(502, ((MTour) adapter.getItem(2)).tourId);
        assertEquals(activity.getString(R.string.tripideas_caps_globalnav_ffffe7b1), adapter.getItem(3));
        assertEquals(701, ((MTripIdea) adapter.getItem(4)).tripIdeaId);
        assertEquals(702, ((MTripIdea) adapter.getItem(5)).tripIdeaId);

        // This row is later rebound to position 2 as convertView, so a recycled row must drop its
        // 2-wide picture for the 64-wide placeholder.
        View first = row(activity, 1);
        assertEquals("Old Harbour Heritage Walk", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // Rank 1 is shown with a leading hash.
        assertEquals("#1", ((TextView) first.findViewById(R.id.ranking)).getText().toString());
        assertEquals(2, thumbnailWidth(first));
        assertEquals(View.GONE, first.findViewById(R.id.bookmark).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.bookmark).getVisibility());
        // the same row bound again to the tour whose picture is not downloaded: the placeholder
        assertEquals(64, thumbnailWidth(activity.getListAdapter().getView(2, first, activity.getListView())));
        View idea = row(activity, 4);
        assertEquals("A Day by the Harbour", ((TextView) idea.findViewById(R.id.title)).getText().toString());
        // not downloaded: the placeholder
        assertEquals(64, thumbnailWidth(idea));
    }

    @Test
    public void opensATourTakesBackItsSaveAndOpensATripIdea() {
        TourListActivity activity = openAsHomeDoes();
        ListView list = activity.getListView();
        ShadowActivity shadow = shadowOf(activity);

        // Position and id are both 2, the second tour, 502.
        list.performItemClick(row(activity, 2), 2, 2);
        ShadowActivity.IntentForResult tour = shadow.getNextStartedActivityForResult();
        assertEquals(TourMapActivity.class.getName(), tour.intent.getComponent().getClassName());
        assertEquals(502, tour.intent.getIntExtra("tour_id", 0));
        // The list position goes out with the intent so the returning result can name the row to
        // update.
        assertEquals(2, tour.intent.getIntExtra("POI_LIST_POSITION", 0));

        Intent result = new Intent();
        result.putExtra("POI_LIST_POSITION", 2);
        result.putExtra("bookmark_flag", true);
        // Plays back the result the tour map returns after a save. The list must then flag item 2
        // as bookmarked.
        shadow.receiveResult(tour.intent, Activity.RESULT_OK, result);
        assertTrue(((MTour) activity.getListAdapter().getItem(2)).mIsBookmarked);

        // Trip ideas are started without asking for a result, so they appear in the plain
        // started-activity queue.
        list.performItemClick(row(activity, 5), 5, 5);
        Intent tripIdea = shadow.getNextStartedActivity();
        assertEquals(TripIdeaActivity.class.getName(), tripIdea.getComponent().getClassName());
        assertEquals(702, tripIdea.getIntExtra("intent_trip_idea_id", 0));
    }

    @Test
    public void aTourWithoutPicturesShowsThePlaceholder() {
        MTour tour = new MTour();
        tour.tourId = 900;
        tour.title = "Marsh Walk";
        tour.ranking = 3;
        // Tours 501 and 502 hold positions 1 and 2, so this tour with rank 3 lands at position 3,
        // just before the trip idea header.
        tour.save();

        TourListActivity activity = openAsHomeDoes();
        assertEquals(900, ((MTour) activity.getListAdapter().getItem(3)).tourId);
        assertEquals(64, thumbnailWidth(row(activity, 3)));
    }
}
