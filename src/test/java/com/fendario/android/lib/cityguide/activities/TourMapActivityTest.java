/*
 * Robolectric tests of the tour map screen, opened with a tour id and a list position as the tour
 * list does. The stop gallery and the map move together: selecting a gallery slot recenters the
 * map and marks slots as before, at or after it. Tapping a marker moves the gallery. Posted work
 * runs by idling the main looper after opening and after each move, before anything is read.
 * Saving reports back through the result the list consumes. A tour saved inside one test checks
 * stop ordering and the missing-picture case.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.lib.map.osm.OsmMapView;
import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTourStop;
import com.fendario.android.lib.cityguide.views.TourStopGalleryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class TourMapActivityTest {

    /** Opened as TourListActivity opens a tour. */
    private static TourMapActivity open(int tourId, int listPosition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourMapActivity.class);
        intent.putExtra("tour_id", tourId);
        intent.putExtra("POI_LIST_POSITION", listPosition);
        TourMapActivity activity = Robolectric.buildActivity(TourMapActivity.class, intent).setup().get();
        // Runs the work posted to the main looper during setup, so the gallery and map are settled
        // before tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TourStopGalleryView gallery(Activity activity) {
        return (TourStopGalleryView) activity.findViewById(R.id.tourStopGallery);
    }

    private static OsmMapView map(Activity activity) {
        // The map view is taken as the first child of the map layout.
        return (OsmMapView) ((FrameLayout) activity.findViewById(R.id.mapLayout)).getChildAt(0);
    }

    private static void assertCenter(OsmMapView map, double latitude, double longitude) {
        // Coordinates are held in millionths of a degree: 41833100 / 1E6 gives 41.8331. The 1E-5
        // tolerance absorbs rounding.
        assertEquals(latitude, map.getCenter().getLatitudeE6() / 1E6, 1E-5);
        assertEquals(longitude, map.getCenter().getLongitudeE6() / 1E6, 1E-5);
    }

    private static String stopTitle(TourStopGalleryView gallery, int position) {
        return ((MTourStop) gallery.getItemAtPosition(position)).title;
    }

    private static View slot(TourStopGalleryView gallery, int position) {
        // Gallery children cover only the visible slots, so the adapter position is offset by the
        // first visible one. When the first visible is 0, position 2 is child 2. A position off
        // screen gives null.
        return gallery.getChildAt(position - gallery.getFirstVisiblePosition());
    }

    @Test
    public void showsTheStopsAndMovesBetweenThem() {
        TourMapActivity activity = open(501, 1);
        TourStopGalleryView gallery = gallery(activity);
        OsmMapView map = map(activity);

        // start, the five stops, end; a marker for each
        assertEquals(7, gallery.getCount());
        // Stop titles begin at position 1 because position 0 is the start entry.
        assertEquals("Old Harbour Lighthouse", stopTitle(gallery, 1));
        assertEquals("The Gull & Anchor", stopTitle(gallery, 5));
        assertEquals(7, map.getMarkers().size());
        // Opening centres on the tour's own point, the same point the directions link uses as its
        // destination.
        assertCenter(map, 41.8331, -31.279);

        gallery.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertCenter(map, 41.8343, -31.2655);
        // Relative to the selection, the slot before shows the 'before' index image, the selected
        // slot 'now', and later slots 'after'.
        assertEquals(View.VISIBLE, slot(gallery, 1).findViewById(R.id.tourStopIndexImageViewBefore).getVisibility());
        assertEquals(View.VISIBLE, slot(gallery, 2).findViewById(R.id.tourStopIndexImageViewNow).getVisibility());
        assertEquals(View.GONE, slot(gallery, 2).findViewById(R.id.tourStopIndexImageViewAfter).getVisibility());
        assertEquals(View.VISIBLE, slot(gallery, 3).findViewById(R.id.tourStopIndexImageViewAfter).getVisibility());

        // a tap on the fourth stop's marker moves the gallery there; a tap on its slot shows its text
        activity.onMapMarkerTap(map.getMarkers().get(4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, gallery.getSelectedItemPosition());
        assertCenter(map, 41.8372, -31.2641);
        gallery.performItemClick(slot(gallery, 4), 4, 4);
        TextView calloutText = (TextView) activity.findViewById(R.id.tourStopCalloutText);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tourStopCallout).getVisibility());
        assertEquals("Finish among the ships and charts.", calloutText.getText().toString());
    }

    @Test
    public void savingTheTourQueuesItAndReportsItBack() {
        // Offline, the share created by saving stays pending and can be counted.
        ScreenTestSupport.goOffline();
        TourMapActivity activity = open(502, 2);

        // Slot 0, the start entry, carries the save and directions buttons.
        ToggleButton save = (ToggleButton) slot(gallery(activity), 0).findViewById(R.id.tourStopSaveButton);
        assertFalse(save.isChecked());
        save.performClick();

        assertEquals(502, MTour.getSavedTours().get(0).tourId);
        // 6 is the share entity type the saved tour is queued under.
        assertEquals(1, MShare.countPendingByShareEntityType(6));

        // finish() delivers the result. The tour list test feeds back these same extras, position
        // 2 and the bookmark flag.
        activity.finish();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, result.getIntExtra("POI_LIST_POSITION", -1));
        assertTrue(result.getBooleanExtra("bookmark_flag", false));
    }

    @Test
    public void theDirectionsButtonAsksForARouteFromTheDeviceToTheTour() {
        // The device location becomes the route's start point.
        ScreenTestSupport.deviceAt(41.84, -31.25);
        TourMapActivity activity = open(501, 1);
        slot(gallery(activity), 0).findViewById(R.id.tourStopDirectionButton).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // saddr is the device and daddr is the tour point, each written as latitude,longitude.
        assertEquals("http://maps.google.com/maps?saddr=41.84,-31.25&daddr=41.8331,-31.279", route.getDataString());
    }

    private static void saveStop(int id, int tourId, int position, String title, double lat) {
        // All stops share one longitude and differ only in latitude, so each stop still gets its
        // own map point.
        MTourStop stop = new MTourStop();
        stop.tourStopId = id;
        stop.tourId = tourId;
        stop.position = position;
        stop.title = title;
        stop.latitude = lat;
        stop.longitude = -31.27;
        stop.save();
    }

    @Test
    public void stopsFollowTheirPositionAndATourWithoutPicturesShowsNone() {
        MTour tour = new MTour();
        tour.tourId = 900;
        tour.title = "Marsh Walk";
        tour.latitude = 41.84;
        tour.longitude = -31.27;
        tour.save();
        // ids, and so the table's own order, differ from the stops' order
        saveStop(9001, 900, 3, "Reed Beds", 41.843);
        saveStop(9002, 900, 1, "Boardwalk", 41.841);
        saveStop(9003, 900, 2, "Heron Hide", 41.842);

        TourMapActivity activity = open(900, 1);
        TourStopGalleryView gallery = gallery(activity);
        assertEquals("Boardwalk", stopTitle(gallery, 1));
        assertEquals("Heron Hide", stopTitle(gallery, 2));
        assertEquals("Reed Beds", stopTitle(gallery, 3));

        // no overview picture, and stop slots without a picture
        assertNull(((ImageView) activity.findViewById(R.id.thumbnail)).getDrawable());
        // The stop was saved without any picture field, so its slot hides the image view.
        assertEquals(View.GONE, slot(gallery, 1).findViewById(R.id.tourStopImageView).getVisibility());
    }
}
