/*
 * Tests the suggestions of InstantSearchActivity. Each test opens it from Home's search button,
 * types text, taps the suggestion row with a given full text, and opens the SearchFragmentActivity
 * that the tap starts. ScreenTestSupport.freshProcess runs before each test.
 */
package com.fendario.android.lib.cityguide.activities;

import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.openSearch;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.results;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.topPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.fragments.POIDetailFragment;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MKeywordContext;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class InstantSearchActivityTest {

    @Before
    public void freshProcess() throws Exception {
        ScreenTestSupport.freshProcess();
    }

    /** Home's search button opens the screen; the text is typed; the row of that text is tapped. */
    private static Intent typeAndTap(String typed, String row) {
        // Only the intent Home starts from its search button is used to build the search screen,
        // so its extras come from Home.
        HomeActivity home = ScreenTestSupport.home();
        home.findViewById(R.id.searchButton).performClick();
        InstantSearchActivity activity = Robolectric.buildActivity(InstantSearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.searchText)).setText(typed);
        ListView list = (ListView) activity.findViewById(R.id.instantSearchList);
        // The suggestions are read after setText. A row matches only if MKeywordContext.fulltext
        // equals the wanted text exactly, and the first match is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(((MKeywordContext) list.getAdapter().getItem(i)).fulltext)) {
                list.performItemClick(null, i, i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // If no row has that text, the test fails with an AssertionError naming it.
        throw new AssertionError("no suggestion " + row);
    }

    @Test
    public void aPlaceByNameOpensItsDetailOnTheSearchScreen() {
        // A place suggestion opens search with entity type and id extras. The opened screen shows
        // POIDetailFragment on top with the place's title.
        Intent intent = typeAndTap("gull", "The Gull & Anchor");
        assertEquals(SearchFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1585167L, intent.getLongExtra("entity_type", 0));
        assertEquals(10001, intent.getIntExtra("entity_type_id", 0));

        SearchFragmentActivity search = openSearch(intent);
        assertTrue(topPanel(search) instanceof POIDetailFragment);
        assertEquals("The Gull & Anchor", ((TextView) search.findViewById(R.id.detailTitle)).getText().toString());
    }

    @Test
    public void aCuisineOrTheTypedTextSearchesTheList() {
        // The cuisine suggestion lists one place. The typed text "lantern" lists 4 places, each
        // checked with a case-sensitive contains for "Lantern".
        SearchFragmentActivity search = openSearch(typeAndTap("ital", "Italian"));
        assertEquals(1, results(search).size());
        assertEquals("Trattoria Valle", ((MPointOfInterest) results(search).get(0)).name);

        search = openSearch(typeAndTap("lantern", "lantern"));
        assertEquals(4, results(search).size());
        for (ILocationObject place : results(search)) {
            assertTrue(((MPointOfInterest) place).name.contains("Lantern"));
        }
    }
}
