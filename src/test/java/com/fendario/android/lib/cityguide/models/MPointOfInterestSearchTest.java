/*
 * Runs MPointOfInterest.search over the bundled content and compares the returned server ids, in
 * order, with the expected rows. Each case builds a SearchFilterIO through filter, adds one kind
 * of restriction and reads the ids through search. The best-fit case also sets a home base on the
 * shared SearchContextHelper, and the @After method clears it.
 */
package com.fendario.android.lib.cityguide.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortDescriptor;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * MPointOfInterest.search over the bundled content database, which the app imports on start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class MPointOfInterestSearchTest {

    /**
     * Base filter for one entity type: ranking sort, an empty location filter and a batch size of
     * 100, well above the eight ids any case here expects.
     */
    private static SearchFilterIO filter(long searchEntityType) {
        SearchFilterIO filter = new SearchFilterIO();
        filter.setSearchEntityType(searchEntityType);
        filter.sortDescriptor = new SortDescriptor(SortType.RANKING, true);
        filter.locationFilter = new TALocation();
        filter.setBatchSize(100);
        return filter;
    }

    /**
     * Keeps the order search returned, since the assertions check order as well as membership.
     */
    private static List<Integer> search(SearchFilterIO filter) {
        List<Integer> ids = new ArrayList<Integer>();
        for (MPointOfInterest poi : MPointOfInterest.search(filter)) {
            ids.add(poi.pointOfInterestServerId);
        }
        return ids;
    }

    @After
    public void clearHomeBase() {
        // The home base sits on a singleton and outlives a test, so it is reset here to keep it
        // from reaching the other cases.
        SearchContextHelper.getInstance().mUserSelectedHomeBase = null;
    }

    @Test
    public void searchesByEntityTypeAndBoundsInRankingOrder() {
        // Ranking order is not server-id order here (10003 comes before 10002); type 524288L gives
        // a separate set of two rows.
        assertEquals(Arrays.asList(10001, 10003, 10002, 10004, 10006, 10005, 10007, 10008), search(filter(2L)));
        assertEquals(Arrays.asList(21001, 21002), search(filter(524288L)));

        SearchFilterIO oldHarbour = filter(2L);
        // This box keeps three of the eight restaurants, led by 10001, whose cuisines come back
        // with it.
        oldHarbour.setMinLat(41.830).setMaxLat(41.845).setMinLon(-31.280).setMaxLon(-31.255);
        List<MPointOfInterest> pois = MPointOfInterest.search(oldHarbour);
        assertEquals(3, pois.size());
        assertEquals(10001, pois.get(0).pointOfInterestServerId);
        assertEquals("Seafood", pois.get(0).mCuisines.get(0).name);
    }

    @Test
    public void filtersByNameCuisinePriceAndAmenities() {
        SearchFilterIO byName = filter(2L);
        byName.setText("harbour");
        assertEquals(Arrays.asList(10007), search(byName));

        SearchFilterIO byCuisine = filter(2L);
        for (MCuisine cuisine : MCuisine.getAll()) {
            if (cuisine.name.equals("Seafood")) {
                byCuisine.mRestaurantCuisines.add(cuisine);
            }
        }
        assertEquals(Arrays.asList(10001, 10007), search(byCuisine));

        SearchFilterIO byPrice = filter(2L);
        // Price bounds of 10 to 30 together with the second RESTAURANT_PRICE_RANGE entry leave
        // five rows, which drops 10001, 10002 and 10004.
        byPrice.locationFilter.setMinPrice(10).setMaxPrice(30);
        byPrice.mRestaurantPriceRangeSelectionList.add(PreferenceConst.RESTAURANT_PRICE_RANGE[1]);
        assertEquals(Arrays.asList(10003, 10006, 10005, 10007, 10008), search(byPrice));

        SearchFilterIO byAmenities = filter(1L);
        for (MAmenity amenity : MAmenity.getAll()) {
            if (amenity.name.equals("fitness_center") || amenity.name.equals("free_parking")) {
                byAmenities.mHotelAmenities.add(amenity);
            }
        }
        assertEquals(Arrays.asList(20003, 20005), search(byAmenities));

        // the amenities chosen for hotels don't apply to restaurants
        byAmenities.setSearchEntityType(2L);
        // This is the same filter object, so its hotel amenities are still set, yet the result
        // equals the unfiltered restaurant list above.
        assertEquals(Arrays.asList(10001, 10003, 10002, 10004, 10006, 10005, 10007, 10008), search(byAmenities));
    }

    @Test
    public void bestFitSortsByDistanceFromTheHomeBase() {
        // The home base must be set before searching; here it is the point with server id 33001.
        SearchContextHelper.getInstance().mUserSelectedHomeBase = MPointOfInterest.getByServerId(33001);
        SearchFilterIO nearby = filter(2L);
        nearby.sortDescriptor.setType(SortType.BEST_FIT);
        List<Integer> ids = search(nearby);
        assertEquals(8, ids.size());
        assertEquals(Arrays.asList(10007, 10001), ids.subList(0, 2));
        // Only the first two ids and one later pair are pinned; the rest of the order isn't
        // checked.
        assertTrue(ids.indexOf(10004) > ids.indexOf(10003));
    }
}
