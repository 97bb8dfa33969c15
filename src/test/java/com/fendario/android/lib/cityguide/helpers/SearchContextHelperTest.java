/*
 * Tests the SearchContextHelper singleton: searchPlaces fills place, transit and ATM results from
 * its filter, and static helpers sort results by ranking, best fit and distance. Because the
 * singleton keeps its state between tests, resetTheSearch restores defaults before each one. The
 * tests show that entity bits 1 and 2 fill mPlaceResult, 256 fills mTransitResult and 2097152
 * fills mAtmResult. Expected counts and names depend on the app's bundled content.
 */
package com.fendario.android.lib.cityguide.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MKeywordContext;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class SearchContextHelperTest {

    /**
     * The shared instance, so any setting left by one test would carry into the next without the
     * reset.
     */
    private SearchContextHelper mSearch;
    private SearchFilterIO mFilter;

    @Before
    public void resetTheSearch() {
        mSearch = SearchContextHelper.getInstance();
        mSearch.setSearchToDefaultValues();
        mSearch.mUserSelectedHomeBase = null;
        // mFilter is the singleton's own filter, so every change made through it changes what
        // searchPlaces reads.
        mFilter = mSearch.mSearchFilter;
        // Home base and neighbourhood are cleared as well so that neither narrows any test's
        // search.
        mFilter.mNeighbourhood = null;
    }

    /**
     * Sets only name and ranking, which is all the ranking sort reads.
     */
    private static MPointOfInterest place(String name, Integer ranking) {
        MPointOfInterest poi = new MPointOfInterest();
        poi.name = name;
        poi.ranking = ranking;
        return poi;
    }

    /**
     * Casts every element to MPointOfInterest, so it is used only on lists that hold points of
     * interest.
     */
    private static List<String> names(List<ILocationObject> places) {
        List<String> names = new ArrayList<String>();
        for (ILocationObject place : places) {
            names.add(((MPointOfInterest) place).name);
        }
        return names;
    }

    @Test
    public void theEntityMaskChoosesWhichKindsAreSearched() throws Exception {
        // 2 | 256 = 258 asks for restaurants and transit stops.
        mFilter.setSearchEntityType(2L | 256L);
        mSearch.searchPlaces();
        assertEquals(8, mSearch.mPlaceResult.size());
        assertEquals(8, mSearch.mTransitResult.size());
        assertTrue(mSearch.mAtmResult.isEmpty());

        // utilities alone: no places at all, whatever the other settings
        mFilter.setSearchEntityType(2097152L);
        mSearch.searchPlaces();
        // A second search replaces all three lists, so the earlier restaurant and transit results
        // are gone.
        assertTrue(mSearch.mPlaceResult.isEmpty());
        assertTrue(mSearch.mTransitResult.isEmpty());
        assertEquals(5, mSearch.mAtmResult.size());
    }

    @Test
    public void theBoundsKeepEveryKindInsideTheBox() throws Exception {
        // the Old Harbour
        mFilter.setSearchEntityType(2L | 256L | 2097152L);
        // The bounds form the box that each result is then checked to lie strictly inside.
        mFilter.setMinLat(41.830);
        mFilter.setMaxLat(41.845);
        mFilter.setMinLon(-31.280);
        mFilter.setMaxLon(-31.255);
        mSearch.searchPlaces();
        List<ILocationObject> all = new ArrayList<ILocationObject>(mSearch.mPlaceResult);
        all.addAll(mSearch.mTransitResult);
        all.addAll(mSearch.mAtmResult);
        // Three places, three stops and two ATMs fall inside the box.
        assertEquals(3 + 3 + 2, all.size());
        for (ILocationObject place : all) {
            assertTrue(place.getLatitude() > 41.830 && place.getLatitude() < 41.845);
            assertTrue(place.getLongitude() > -31.280 && place.getLongitude() < -31.255);
        }
        // Each kind's list holds that kind's model type.
        assertTrue(mSearch.mAtmResult.get(0) instanceof MAtm && mSearch.mTransitResult.get(0) instanceof MTransitStop);

        // a name as well: the banks outside the box stay out
        mFilter.text = "bank";
        // The name filter combines with the box, so only one matching bank is left.
        mSearch.searchPlaces();
        assertEquals(1, mSearch.mAtmResult.size());
        assertEquals("Valmora Savings Bank", ((MAtm) mSearch.mAtmResult.get(0)).name);
    }

    @Test
    public void pricesFilterRestaurantsByRangeAndLodgingByAnOpenEnd() throws Exception {
        mFilter.setSearchEntityType(2L);
        // "$$$$": an average over $60
        mFilter.mRestaurantPriceRangeSelectionList.add(PreferenceConst.RESTAURANT_PRICE_RANGE[3]);
        // A maximum of −1 leaves the top of the range open, so this reads as 60 and up.
        mFilter.locationFilter.setMinPrice(60);
        mFilter.locationFilter.setMaxPrice(-1);
        mSearch.searchPlaces();
        assertEquals(Arrays.asList("Lantern Grill"), names(mSearch.mPlaceResult));

        // Calling the reset directly clears the price selection and the mask before the lodging
        // half of the test.
        resetTheSearch();
        mFilter.setSearchEntityType(1L);
        // A minimum of −1 leaves the bottom open, so this reads as anything up to 100.
        mFilter.locationFilter.setMinPrice(-1);
        mFilter.locationFilter.setMaxPrice(100);
        mSearch.searchPlaces();
        List<String> cheap = names(mSearch.mPlaceResult);
        assertEquals(2, cheap.size());
        // containsAll is used because the order of the two results is not checked.
        assertTrue(cheap.containsAll(Arrays.asList("Seafarer Hostel", "Northgate Business Hotel")));
    }

    @Test
    public void rankingPutsUnrankedLastAndBestFitWeighsRankAgainstDistance() {
        List<ILocationObject> places = new ArrayList<ILocationObject>(Arrays.<ILocationObject>asList(
                place("unranked", null), place("third", 3), place("zero", 0), place("first", 1), place("unranked too", null)));
        // Rankings 1 and 3 come first in ascending order, rank 0 sorts after them, and unranked
        // places go last in their input order.
        SearchContextHelper.sortSortableModelObjectByRanking(places);
        assertEquals(Arrays.asList("first", "third", "zero", "unranked", "unranked too"), names(places));

        // from the Saltmarsh Noodle House (6th of 8): being there outweighs the better ranks
        mFilter.setSearchEntityType(2L);
        // With a ranking sort, the search returns the restaurants in rank order.
        mFilter.sortDescriptor.type = SortType.RANKING;
        List<ILocationObject> restaurants = new ArrayList<ILocationObject>(MPointOfInterest.search(mFilter));
        mFilter.sortDescriptor.type = SortType.BEST_FIT;
        // The search point is set on the Noodle House's location.
        mFilter.lat = 41.8223;
        mFilter.lon = -31.2704;
        List<String> bestFit = names(SearchContextHelper.sortAccordingToSearchFilter(restaurants, mFilter));
        // Best fit puts the place at the search point first despite its rank, while a pure ranking
        // sort puts the top-ranked Gull & Anchor first.
        assertEquals("Saltmarsh Noodle House", bestFit.get(0));
        assertEquals("The Gull & Anchor", bestFit.get(1));
        mFilter.sortDescriptor.type = SortType.RANKING;
        assertEquals("The Gull & Anchor", names(SearchContextHelper.sortAccordingToSearchFilter(restaurants, mFilter)).get(0));
    }

    /**
     * Adds kind and coordinates to place; null coordinates mark a place with no location.
     */
    private static MPointOfInterest placeAt(String name, Integer ranking, long type, Double latitude, Double longitude) {
        MPointOfInterest poi = place(name, ranking);
        poi.pointOfInterestType = type;
        poi.latitude = latitude;
        poi.longitude = longitude;
        return poi;
    }

    @Test
    public void bestFitScoresUnrankedPlacesAndKindsWithoutATotalByDistance() {
        // a B&B (no total of its own) at the search point, the best restaurant 10 km off, an unranked one 1 km off
        mFilter.sortDescriptor.type = SortType.BEST_FIT;
        // One degree of latitude is about 111 km, so 0.009° north is about 1 km and 0.09° north
        // about 10 km.
        mFilter.lat = 41.8223;
        mFilter.lon = -31.2704;
        List<ILocationObject> places = new ArrayList<ILocationObject>(Arrays.<ILocationObject>asList(
                placeAt("unranked", null, 2L, 41.8313, -31.2704), placeAt("first", 1, 2L, 41.9123, -31.2704),
                placeAt("bed and breakfast", 1, 0x80000L, 41.8223, -31.2704)));
        // The B&B at the search point wins, and the top-ranked restaurant 10 km away beats the
        // unranked one 1 km away.
        assertEquals(Arrays.asList("bed and breakfast", "first", "unranked"),
                names(SearchContextHelper.sortAccordingToSearchFilter(places, mFilter)));
    }

    @Test
    public void distanceSortsPutPlacesWithoutCoordinatesApart() {
        List<MPointOfInterest> pois = new ArrayList<MPointOfInterest>(Arrays.asList(placeAt("far", 1, 2L, 41.9, -31.27),
                placeAt("nowhere", 2, 2L, null, null), placeAt("near", 3, 2L, 41.83, -31.27)));
        // Near is 0.01° from the point and far is 0.08°, and the place with no coordinates goes
        // after both.
        SearchContextHelper.sortPOIsByDistance(pois, 41.82, -31.27);
        assertEquals(Arrays.asList("near", "far", "nowhere"), names(new ArrayList<ILocationObject>(pois)));

        MAtm unplaced = new MAtm();
        unplaced.name = "unplaced";
        MAtm bank = new MAtm();
        bank.name = "bank";
        bank.latitude = 41.83;
        bank.longitude = -31.27;
        List<ILocationObject> atms = new ArrayList<ILocationObject>(Arrays.<ILocationObject>asList(unplaced, bank));
        // The model-object sort likewise puts the ATM that has a location before the one without.
        SearchContextHelper.sortSortableModelObjectByDistance(atms, 41.82, -31.27);
        assertEquals(Arrays.<ILocationObject>asList(bank, unplaced), atms);

        // categories first as they came, then keywords without a place, then by distance
        List<MKeywordContext> keywords = new ArrayList<MKeywordContext>(Arrays.asList(keyword("Hotels", 1, 41.82),
                keyword("Far Inn", 0, 41.9), keyword("Valmora", 0, null), keyword("Near Cafe", 0, 41.83),
                keyword("Restaurants", 2, null)));
        // Hotels and Restaurants (levels 1 and 2) stay first in input order even though Hotels has
        // a location, then Valmora without one, then Near Cafe at 0.01° before Far Inn at 0.08°.
        SearchContextHelper.sortKeywordsByDistance(keywords, 41.82, -31.27);
        List<String> texts = new ArrayList<String>();
        for (MKeywordContext keyword : keywords) {
            texts.add(keyword.fulltext);
        }
        assertEquals(Arrays.asList("Hotels", "Restaurants", "Valmora", "Near Cafe", "Far Inn"), texts);
    }

    private static MKeywordContext keyword(String text, int level, Double latitude) {
        MKeywordContext keyword = new MKeywordContext();
        keyword.fulltext = text;
        keyword.level = level;
        keyword.latitude = latitude;
        // Longitude is set only when latitude is, so every keyword is either fully placed or not
        // placed at all.
        keyword.longitude = latitude == null ? null : -31.27;
        return keyword;
    }

    @Test
    public void aSearchThatMatchesNothingLeavesEveryListEmpty() throws Exception {
        // All four entity bits are set, so an empty result cannot come from a kind being left out.
        mFilter.setSearchEntityType(1L | 2L | 256L | 2097152L);
        // The text matches nothing in the content, so every result list must come back empty.
        mFilter.text = "Zanzibar";
        mSearch.searchPlaces();
        assertTrue(mSearch.mPlaceResult.isEmpty());
        assertTrue(mSearch.mTransitResult.isEmpty());
        assertTrue(mSearch.mAtmResult.isEmpty());
    }
}
