/*
 * Robolectric tests of the trip idea screen, opened by id as the tour list opens one. Sections and
 * their places are inflated as siblings into one layout. The helper therefore reads each child's
 * title, a section title or else a place title, to get the shown order. One test uses the loaded
 * content and clicks through to a place; the other saves a trip idea with a single section and no
 * places.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MTripIdea;
import com.fendario.android.lib.cityguide.models.MTripIdeaSection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class TripIdeaActivityTest {

    /** Opened as TourListActivity opens a trip idea. */
    private static TripIdeaActivity open(int tripIdeaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripIdeaActivity.class);
        intent.putExtra("intent_trip_idea_id", tripIdeaId);
        return Robolectric.buildActivity(TripIdeaActivity.class, intent).setup().get();
    }

    /** The section titles and place names in the order shown. */
    private static List<String> shown(TripIdeaActivity activity) {
        List<String> texts = new ArrayList<String>();
        ViewGroup sections = (ViewGroup) activity.findViewById(R.id.sectionsLayout);
        // Children are read in layout order, which is the order shown on screen.
        for (int i = 0; i < sections.getChildCount(); i++) {
            View child = sections.getChildAt(i);
            TextView text = (TextView) child.findViewById(R.id.sectionTitle);
            // A child without a section title is taken as a place row. A child with neither title
            // would throw NullPointerException below.
            if (text == null) {
                text = (TextView) child.findViewById(R.id.poiTitle);
            }
            texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void showsSectionsAndPlacesAndOpensAPlace() {
        TripIdeaActivity activity = open(701);
        assertEquals("A Day by the Harbour", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("[Morning, Cafe Brisa, Valmora Maritime Museum, Afternoon, Old Harbour Lighthouse, "
                + "Harbour Sunset Cruise, Evening, The Gull & Anchor, Blue Tide Jazz Club]", shown(activity).toString());

        ViewGroup sections = (ViewGroup) activity.findViewById(R.id.sectionsLayout);
        // Child 2 is the second place under Morning, the museum; its info layout is the part that
        // opens details.
        sections.getChildAt(2).findViewById(R.id.poiInfoLayout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The place opens in the search screen, carrying its entity type and id as extras.
        assertEquals(SearchFragmentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1585167L, detail.getLongExtra("entity_type", 0));
        assertEquals(30001, detail.getIntExtra("entity_type_id", 0));
    }

    @Test
    public void aTripIdeaWithoutPlacesShowsItsSections() {
        MTripIdea tripIdea = new MTripIdea();
        tripIdea.tripIdeaId = 900;
        tripIdea.title = "Stay In";
        tripIdea.save();
        // A section with an overview but no places, to show that sections render without any.
        MTripIdeaSection section = new MTripIdeaSection();
        section.tripIdeaSectionId = 9001;
        section.tripIdeaId = 900;
        section.title = "Read a Book";
        section.overview = "The island library lends to visitors.";
        // saveAll stores the section under trip idea 900.
        section.saveAll();

        TripIdeaActivity activity = open(900);
        assertEquals("[Read a Book]", shown(activity).toString());
        assertEquals("The island library lends to visitors.",
                ((TextView) activity.findViewById(R.id.sectionOverview)).getText().toString());
        // With no photo set, the photo view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.photo).getVisibility());
    }
}
