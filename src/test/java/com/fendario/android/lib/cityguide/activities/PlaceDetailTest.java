/*
 * Opens places of each kind from the home screen's rows and checks the detail panel shown for
 * them. For a restaurant that covers opening hours, prices and the currency toggle, reviews,
 * saving with its pending shares, and the transit panel. It also covers photos paged from a server
 * into the grid and gallery, rates, website and booking for a hotel and a museum, and the ATM,
 * stop and user-place panels. openDetail runs the kind's search, taps the named result and idles,
 * leaving its panel on top of SearchFragmentActivity. Tests needing photos start a CityGuideServer
 * and stop it in finally.
 */
package com.fendario.android.lib.cityguide.activities;

import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.idle;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.openForKind;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.results;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.runTasksInline;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.topPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.fragments.ATMDetailFragment;
import com.fendario.android.lib.cityguide.fragments.CustomPOIDetailFragment;
import com.fendario.android.lib.cityguide.fragments.POIDetailFragment;
import com.fendario.android.lib.cityguide.fragments.TransitDetailFragment;
import com.fendario.android.lib.cityguide.helpers.BookPOIHelper;
import com.fendario.android.lib.cityguide.helpers.CurrencyHelper;
import com.fendario.android.lib.cityguide.helpers.OpenHoursHelper;
import com.fendario.android.lib.cityguide.helpers.POIPhotoHelper;
import com.fendario.android.lib.cityguide.io.POIPhotoContainerIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MBookableExperience;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MCurrency;
import com.fendario.android.lib.cityguide.models.MHours;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.PictureUpload;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cityguideserver.CityGuideServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class PlaceDetailTest {

    @Before
    public void freshProcess() throws Exception {
        // Each test starts from ScreenTestSupport's fresh state, which the counts below rely on,
        // such as exactly one bookmark after the first save.
        ScreenTestSupport.freshProcess();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Home's row for a kind, its search run, and the result of that name tapped in the list. */
    private static SearchFragmentActivity openDetail(int homeRow, String name) {
        SearchFragmentActivity activity = openForKind(homeRow);
        // Some kinds' screens show a filter search button that must be tapped before results
        // exist; others have none, so it is looked up first.
        if (activity.findViewById(R.id.filterSearchButton) != null) {
            activity.findViewById(R.id.filterSearchButton).performClick();
            idle();
        }
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.searchList);
        // Position i in the results is clicked as position i in the list, so the two must stay in
        // the same order.
        for (int i = 0; i < results(activity).size(); i++) {
            ILocationObject place = results(activity).get(i);
            // Any result that is not a point of interest, ATM or transit stop is cast to
            // MUserPointOfInterest, so another type would throw ClassCastException.
            String placeName = place instanceof MPointOfInterest ? ((MPointOfInterest) place).name
                    : place instanceof MAtm ? ((MAtm) place).name
                    : place instanceof MTransitStop ? ((MTransitStop) place).name : ((MUserPointOfInterest) place).name;
            if (name.equals(placeName)) {
                // A null row view is enough here: the click carries the position, and the id is
                // passed as the same index.
                list.performItemClick(null, i, i);
                idle();
                return activity;
            }
        }
        throw new AssertionError("no result " + name);
    }

    private static MCurrency currency(String code) {
        // A linear search over every stored currency; an unknown code fails the test.
        for (MCurrency currency : MCurrency.getAll()) {
            if (currency.currencyCode.equals(code)) {
                return currency;
            }
        }
        throw new AssertionError(code);
    }

    @Test
    public void aRestaurantShowsHoursPriceInTheChosenCurrencyReviewsAndTransitAndSavesForUpload() {
        // Set before the panel opens, so the price is first drawn in euros.
        CurrencyHelper.getInstance(RuntimeEnvironment.getApplication()).setUserPrefCurrency(currency("EUR"));
        SearchFragmentActivity activity = openDetail(R.string.mobile_cg2_138_fffff8e2, "The Gull & Anchor");
        assertTrue(topPanel(activity) instanceof POIDetailFragment);
        assertEquals("#1 of 8 Restaurants", text(activity, R.id.poiRanking));

        // open every day from 12:00 to 23:00
        int now = OpenHoursHelper.getCurrentTimeDbValue();
        String status = text(activity, R.id.poiHoursStatus);
        // Times are the hour times 100 plus the minutes: at 14:30 now is 1430, inside 1200 to
        // 2299, so the open text is expected; at 23:00 it is 2300 and the closed text is expected.
        assertTrue(status, status.startsWith(activity.getString(now >= 1200 && now < 2300 ? R.string.mobile_cgg202_1ad3
                : R.string.getlistedeatery_closed_1cf1)));
        // Seven lines, one per day of the week.
        assertEquals(7, text(activity, R.id.poiHours).split("\n").length);

        // $25 to $45 in euros, a tap shows the local dollars
        assertEquals("€ 23 - € 41", text(activity, R.id.poiPrice));
        // The seeded rate turned 25 and 45 dollars into the 23 and 41 euros just checked.
        activity.findViewById(R.id.poiPrice).performClick();
        assertEquals("$ 25 - $ 45", text(activity, R.id.poiPrice));
        // and back, on a device whose language has no country
        Locale locale = Locale.getDefault();
        try {
            // Locale.ENGLISH has a language and no country; the finally restores the default so
            // later code in this JVM sees the old one.
            Locale.setDefault(Locale.ENGLISH);
            activity.findViewById(R.id.poiPrice).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("€ 23 - € 41", text(activity, R.id.poiPrice));

        ViewGroup reviews = (ViewGroup) activity.findViewById(R.id.reviewsLayout);
        // One child sits ahead of the two reviews, so the first review is at index 1.
        assertEquals(1 + 2, reviews.getChildCount());
        assertEquals("Best fish on the island", ((TextView) reviews.getChildAt(1).findViewById(R.id.reviewTitle)).getText().toString());

        Button save = (Button) activity.findViewById(R.id.saveButton);
        save.performClick();
        assertEquals(activity.getString(R.string.poi_saved), save.getText().toString());
        assertEquals(1, MBookmark.getBookmarkList().size());
        // Saving adds a bookmark and queues one pending share of type 2; removing it below queues
        // one of type 3 and leaves no bookmark.
        assertEquals(1, MShare.countPendingByShareEntityType(2));
        save.performClick();
        assertEquals(activity.getString(R.string.poi_save), save.getText().toString());
        assertTrue(MBookmark.getBookmarkList().isEmpty());
        assertEquals(1, MShare.countPendingByShareEntityType(3));

        // the nearest stop opens its own panel over this one
        ViewGroup transit = (ViewGroup) activity.findViewById(R.id.transitLayout);
        transit.getChildAt(1).findViewById(R.id.transitMainLayout).performClick();
        idle();
        assertTrue(topPanel(activity) instanceof TransitDetailFragment);
        assertEquals("Fishmarket", ((TextView) topPanel(activity).getView().findViewById(R.id.detailTitle)).getText().toString());

        // point me there from the second panel puts both aside and uncovers the map
        topPanel(activity).getView().findViewById(R.id.pointMeThereButton).performClick();
        // Advances the main looper clock by 600 ms so delayed work posted by the button runs
        // before the panel and container are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(topPanel(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void photosComeFromTheServerThroughTheGridToTheGallery() throws Exception {
        CityGuideServer server = CityGuideServer.start(0);
        try {
            // The port is left to the server, so the config is pointed at the base URL read back
            // after start.
            CGContext.getInstance().mConfig.setProperty("API_THRIFT_URL", server.getBaseUrl() + "/thrift");
            SearchFragmentActivity activity = openDetail(R.string.mobile_attractions_8e0, "Valmora Maritime Museum");
            activity.findViewById(R.id.photosButton).performClick();
            idle();
            Intent grid = shadowOf(activity).getNextStartedActivity();
            assertEquals(POIPhotoGridActivity.class.getName(), grid.getComponent().getClassName());
            // 30001 is the museum's server id, used again below to load it and its photos.
            assertEquals(30001, grid.getIntExtra("POI_ID", 0));
            POIPhotoContainerIO photos = (POIPhotoContainerIO) grid.getSerializableExtra("INTENT_PHOTOS_CONTAINER");
            assertEquals(8, photos.mTotal);

            runTasksInline();
            POIPhotoGridActivity gridActivity = Robolectric.buildActivity(POIPhotoGridActivity.class, grid).setup().get();
            GridView gridView = (GridView) gridActivity.findViewById(R.id.gridview);
            assertEquals(8, gridView.getAdapter().getCount());
            // Position 1 is the second photo, and the gallery header counts from one: "2 of 8".
            gridView.performItemClick(null, 1, 1);
            Intent gallery = shadowOf(gridActivity).getNextStartedActivity();
            assertEquals(POIPhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());

            POIPhotoGalleryActivity galleryActivity = Robolectric.buildActivity(POIPhotoGalleryActivity.class, gallery).setup().get();
            idle();
            assertEquals("2 of 8", text(galleryActivity, R.id.headerTitle));
            assertEquals("Whaling boat by gullwatcher", text(galleryActivity, R.id.caption));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theGridLoadsTheNextPageOfPhotosWhenScrolledToItsEnd() throws Exception {
        CityGuideServer server = ScreenTestSupport.startServerOnFreePort();
        try {
            // 15 photos more than the museum's 8: a first page of 20 and a second of 3
            String token = ScreenTestSupport.signIn();
            // A signed-in token is needed to upload; 15 uploads plus the museum's 8 photos make
            // 23.
            for (int i = 0; i < 15; i++) {
                ScreenTestSupport.client().addPhoto(token, 30001, new PictureUpload(ByteBuffer.wrap(ScreenTestSupport.PNG)));
            }
            runTasksInline();
            // The container passed in holds the first page only: offset 0, up to 20 photos.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), POIPhotoGridActivity.class)
                    .putExtra("POI_ID", 30001)
                    .putExtra("INTENT_PHOTOS_CONTAINER", new POIPhotoHelper().getPhotos(30001, 0, 20));
            POIPhotoGridActivity grid = Robolectric.buildActivity(POIPhotoGridActivity.class, intent).setup().get();
            GridView gridView = (GridView) grid.findViewById(R.id.gridview);
            assertEquals(20, gridView.getAdapter().getCount());
            // Index 19 is the last of the 20 loaded; after reaching it the grid holds the
            // remaining 3 too, giving 23.
            gridView.setSelection(19);
            idle();
            assertEquals(23, gridView.getAdapter().getCount());
        } finally {
            ScreenTestSupport.stopServer(server);
        }
    }

    @Test
    public void lodgingChecksRatesInTabsAndPlacesOpenTheirWebsiteOrBooking() {
        SearchFragmentActivity activity = openDetail(R.string.SAT_ta_hotels_tab_ffffffe6, "Grand Valmora Hotel");
        Button book = (Button) activity.findViewById(R.id.bookButton);
        assertEquals(activity.getString(R.string.Photowidget_button_show_prices_ffffff0c), book.getText().toString());
        book.performClick();
        Intent rates = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckRateActivity.class.getName(), rates.getComponent().getClassName());
        assertEquals(20001, rates.getIntExtra("poi_id", 0));
        CheckRateActivity rateActivity = Robolectric.buildActivity(CheckRateActivity.class, rates).setup().get();
        assertEquals("Grand Valmora Hotel", text(rateActivity, R.id.headerTitle));
        ViewGroup tabs = (ViewGroup) rateActivity.findViewById(R.id.tabsLayout);
        assertEquals(1, tabs.getChildCount());
        assertEquals("valmora.example", ((TextView) tabs.getChildAt(0).findViewById(R.id.tabText)).getText().toString());

        activity.findViewById(R.id.websiteButton).performClick();
        // The website screen is started through the application context, so the start is read from
        // the application's shadow, not the activity's.
        Intent website = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), website.getComponent().getClassName());
        assertEquals("http://valmora.example/places/20001", website.getStringExtra("url"));

        activity = openDetail(R.string.mobile_attractions_8e0, "Valmora Maritime Museum");
        book = (Button) activity.findViewById(R.id.bookButton);
        assertEquals(activity.getString(R.string.mobile_cgg107_1ad3), book.getText().toString());
        book.performClick();
        Intent booking = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://valmora.example/book/30001", booking.getStringExtra("url"));

        // a place with a second experience: its own booking opens
        MPointOfInterest museum = MPointOfInterest.getByServerId(30001);
        // The museum's existing experiences are loaded first, so the added one joins them rather
        // than standing alone.
        museum.fetchBookableExperience();
        MBookableExperience second = new MBookableExperience();
        second.url = "valmora.example/book/30001/harbour-cruise";
        museum.mBookableExperiences.add(second);
        // The helper is called directly with index 1 and the added experience.
        new BookPOIHelper(activity, museum, book).onBookButtonclicked(book, 1, second);
        booking = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://valmora.example/book/30001/harbour-cruise", booking.getStringExtra("url"));
    }

    @Test
    public void hoursOpenNowWinOverHoursThatOpenSoon() {
        // today: from an hour on, then all day
        int today = OpenHoursHelper.getCurrentDayOfWeekDbValue();
        int now = OpenHoursHelper.getCurrentTimeDbValue();
        MHours soon = new MHours();
        soon.dayOfWeek = today;
        // One hour after now: at 9:30 (930) it opens at 1030, and late in the day the value can
        // pass 2400, which still means not open yet.
        soon.open = now + 100;
        soon.closed = 2400;
        MHours allDay = new MHours();
        allDay.dayOfWeek = today;
        allDay.open = 0;
        allDay.closed = 2400;
        TextView status = new TextView(RuntimeEnvironment.getApplication());
        // The soon entry comes first, so the status must look past the first entry for today to
        // find the all-day one.
        OpenHoursHelper.setOpenHoursStatusTextView(Arrays.asList(soon, allDay), RuntimeEnvironment.getApplication(), status);
        assertTrue(status.getText().toString(), status.getText().toString()
                .startsWith(RuntimeEnvironment.getApplication().getString(R.string.mobile_cgg202_1ad3)));
    }

    @Test
    public void atmsStopsAndMyPlacesHaveTheirOwnDetail() {
        SearchFragmentActivity activity = openDetail(R.string.mobile_cg2_80_fffff8e2, "Valmora Savings Bank");
        assertTrue(topPanel(activity) instanceof ATMDetailFragment);
        assertEquals("1 Quay Street", text(activity, R.id.detailLine1));
        assertEquals("3 machines", text(activity, R.id.detailLine2));

        activity = openDetail(R.string.mobile_cg7_1ad3, "Harbour Square");
        assertTrue(topPanel(activity) instanceof TransitDetailFragment);
        assertEquals("Harbour Sq.", text(activity, R.id.detailLine1));
        assertEquals("Lines: Harbour Line, Coast Tram", text(activity, R.id.detailLine2));

        MUserPointOfInterest myPlace = new MUserPointOfInterest();
        myPlace.name = "Aunt Rosa's";
        myPlace.address = "9 Fig Lane";
        myPlace.latitude = 41.84;
        myPlace.longitude = -31.26;
        // Saved before the search runs, so it is among the user's places when that row's search
        // lists them.
        myPlace.save();
        activity = openDetail(R.string.mobile_cg2_85_fffff8e2, "Aunt Rosa's");
        assertTrue(topPanel(activity) instanceof CustomPOIDetailFragment);
        assertEquals("9 Fig Lane", text(activity, R.id.detailLine1));
    }
}
