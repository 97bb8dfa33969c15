/*
 * Keeps one shared map-search state: a SearchFilterIO whose defaults come from saved preferences
 * and whether the user is in the city, plus six result lists, one per kind of location.
 * searchPlaces runs the queries on the calling thread and searchPlacesAsync runs them in an
 * AsyncTask. Each query getter returns an empty list unless its entity-type bit is set in the
 * filter. Both paths end in onSearchPlacesFinished, which merges the new results into the shared
 * lists by unique entity key and then removes saved places and check-ins that are already shown.
 * The static helpers order lists by ranking, by distance or by a best-fit score.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.location.Location;
import android.os.AsyncTask;
import android.util.FloatMath;
import android.util.Log;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.io.SearchResultContainerIO;
import com.fendario.android.lib.cityguide.io.SortableModelIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MKeywordContext;
import com.fendario.android.lib.cityguide.models.MNeighbourhood;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.SearchEntityType;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortDescriptor;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;
import com.fendario.android.lib.common.helpers.DistanceHelper;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Singleton that contains the list of places that are selected in the map view.
 */
public class SearchContextHelper {

  /**
   * Created on the first getInstance call and also set by the constructor once the default filter
   * is built.
   */
  private static SearchContextHelper mSearchContextHelper = null;
  /**
   * Page size that getDefaultSearch puts on every default filter as its limit.
   */
  public static final int SEARCH_PAGINATION_LIMIT = 20;
  /**
   * Batch size for default filters, and also the most results sortAccordingToSearchFilter keeps
   * when it sorts by ranking.
   */
  private static final int SEARCH_BATCH_SIZE_DEFAULT = 100;
  /**
   * Set true by searchPlaces and by the async task's onPreExecute; set false by getDefaultSearch
   * and onSearchPlacesFinished.
   */
  public boolean mIsSearching = false; // true during search. false when search is done.
  /**
   * getDefaultSearch sets this true and onSearchPlacesFinished clears it once results are merged.
   */
  public boolean mNeedNewSearch = false; // need new search or not

  /*
   * User Selected Parameters
   */
  public SortType mUserSelectedSortTypeLocation = null;
  public MNeighbourhood mUserSelectedNeighbourhood = null;
  public ILocationObject mUserSelectedHomeBase = null;
  /**
   * Has no initial value in this class, so it stays null until a caller assigns a map.
   */
  public Map<Integer, Boolean> mMapOverlaySelectionMap;
  //================================================================================
  // Properties
  //================================================================================

  /**
   * The search filter containing the criteria selected by the user
   */
  public SearchFilterIO mSearchFilter;
  /**
   * The last task that searchPlacesAsync started, kept so that a later call can cancel it while it
   * is still running.
   */
  private AsyncTask<Void, Void, SearchResultContainerIO> mSearchPlacesAsyncTask = null;

  /**
   * These lists are final and are refilled in place by onSearchPlacesFinished, so any caller
   * holding a reference sees each new result without fetching it again.
   */
  public final List<ILocationObject> mPlaceResult = new ArrayList<ILocationObject>();
  public final List<ILocationObject> mTransitResult = new ArrayList<ILocationObject>();
  public final List<ILocationObject> mSavedResult = new ArrayList<ILocationObject>();
  public final List<ILocationObject> mCheckInResult = new ArrayList<ILocationObject>();
  public final List<ILocationObject> mCustomLocationResult = new ArrayList<ILocationObject>();
  public final List<ILocationObject> mAtmResult = new ArrayList<ILocationObject>();


  //================================================================================
  // Constructor
  //================================================================================

  private SearchContextHelper() {
    // Initialise all the fields with their default values
  
    mSearchFilter = getDefaultSearch();
    // Recorded only after getDefaultSearch returns; the default filter does not read the
    // singleton, so the order is harmless.
    mSearchContextHelper = this;
  }

  /**
   * The first call builds the default filter, which reads preferences through CGContext's context
   * and asks CityLocationHelper whether the user is in the city, so both must be ready before this
   * is first called.
   */
  public static SearchContextHelper getInstance() {
    if (mSearchContextHelper == null){
      mSearchContextHelper = new SearchContextHelper();
     }
    return mSearchContextHelper;
  }

  /**
   * Builds a fresh filter and, as a side effect, empties every result list and sets the flags so
   * that the map redraws and a new search runs. The previous mUserSelectedSortTypeLocation is
   * kept.
   */
  private SearchFilterIO getDefaultSearch() {
    // Read as a Long bit mask; a null or 0 value leaves the filter's own default entity type
    // unchanged.
    Long cachedSearchEntityType = (Long) PreferenceHelper.get(CGContext.getInstance().mContext,
        PreferenceConst.PREVIOUS_MAP_STATE_FOR_UTILITIES);
    
    SearchFilterIO searchFilter = new SearchFilterIO();
    // hide the markers on the map
    mPlaceResult.clear();
    mSavedResult.clear();
    mTransitResult.clear();
    mCheckInResult.clear();
    mCustomLocationResult.clear();
    mAtmResult.clear();

    mMapViewNeedToBeRefreshed = true;
    mNeedNewSearch = true;
    mIsSearching = false;

    SortDescriptor sortDescriptor = new SortDescriptor();
    sortDescriptor.setOrderASC(true);
    // use best fit if user is in city, otherwise use ranking
    boolean isUserInCity = CityLocationHelper.isUserLocationInCity();
    // BEST_FIT makes sortAccordingToSearchFilter score results by rank and distance; RANKING sorts
    // them by rank and caps the count.
    sortDescriptor.type = isUserInCity ? SortType.BEST_FIT : SortType.RANKING;

    // set user seleted sort type based on default
    if (mUserSelectedSortTypeLocation == null) mUserSelectedSortTypeLocation = sortDescriptor.type;

    searchFilter.sortDescriptor = sortDescriptor;
    searchFilter.setLimit(SEARCH_PAGINATION_LIMIT);
    searchFilter.setBatchSize(SEARCH_BATCH_SIZE_DEFAULT);
    // Paging starts again at 0, and with merging off each new search replaces the old lists
    // instead of adding to them (see setPreviousReferenceForSearchResult).
    searchFilter.setLimitStart(0);
    searchFilter.mergePreviousSearch = false;
    if (cachedSearchEntityType != null && cachedSearchEntityType != 0) {
      // OR adds the cached bits to the default type without clearing any of them.
      searchFilter.setSearchEntityType(searchFilter.getSearchEntityType() | cachedSearchEntityType);
    }

    searchFilter.locationFilter = new TALocation();
    return searchFilter;

  }

  public void setSearchToDefaultValues() {
    mSearchFilter = getDefaultSearch();
  }

  //================================================================================
  // Search methods
  //================================================================================

  /**
   * Load from the local DB the list of places that corresponds the search criteria
   */
  private List<ILocationObject> getPOIsAndTours(SearchFilterIO searchFilter) {
    // The entity-type checks below read mSearchFilter while the queries use the parameter; the
    // only caller passes mSearchFilter, so both refer to the same filter.
    List<ILocationObject> result = new ArrayList<ILocationObject>();

    // Fetch the result
    if (mSearchFilter.getSearchEntityType() != SearchEntityType.TOUR.getValue()
        && mSearchFilter.getSearchEntityType() != SearchEntityType.TRANSIT.getValue()) {
      // POIs are queried unless the type is exactly TOUR or exactly TRANSIT, so a mask that
      // combines TOUR with other bits still loads POIs.
      List<MPointOfInterest> poisList = MPointOfInterest.search(searchFilter);
      result.addAll(poisList);
    }

    // Tours load when bit 0x80 is set or the type equals ALL, but never while a neighbourhood is
    // selected.
    if ((mSearchFilter.getSearchEntityType() & 0x80L) == 0x80L
        || mSearchFilter.getSearchEntityType() == SearchEntityType.ALL.getValue()) {

      // Only search for tours if not querying by neighbourhood
      if (mSearchFilter.mNeighbourhood == null) { 
        List<MTour> tours = MTour.search(searchFilter);
        MTour.fetchPictureOverview(tours);
        MTour.fetchBookmarks(tours);
        result.addAll(tours);
      }
    }

    
    // The merged POI and tour list is sorted as one list, so tours and POIs are ordered against
    // each other.
    return sortAccordingToSearchFilter(result, searchFilter);
  }

  /**
   * BEST_FIT returns a newly built, scored list with no size cap. Any other type sorts the list in
   * place by ranking and keeps the first 100. For example, 250 ranked results come back as entries
   * 0 to 99. subList returns a view backed by the sorted list, not a copy.
   */
  public static List<ILocationObject> sortAccordingToSearchFilter(List<ILocationObject> result, SearchFilterIO filter){

   // sort results if it's best match
    if (filter.getSortDescriptor().getType() == SortType.BEST_FIT) {
      result = sortByBestMatch(result, filter);
    } else {
      sortSortableModelObjectByRanking(result);
      // return only at most 100 results
      if (result.size() > SearchContextHelper.SEARCH_BATCH_SIZE_DEFAULT) {
        result = result.subList(0, SearchContextHelper.SEARCH_BATCH_SIZE_DEFAULT);
      }
    }
    return result;
  }

  
  /**
   * Sorts in place. Null rankings go last, and a ranking of 0 goes after any positive ranking.
   * Other pairs are ordered by CompareToBuilder.reflectionCompare of the two boxed values. For
   * example, the rankings [0, null, 3] end up as [3, 0, null].
   */
  public static void sortSortableModelObjectByRanking(List<ILocationObject> listToSort) {
    Collections.sort(listToSort, new Comparator<ILocationObject>() {
      @Override
      public int compare(ILocationObject arg0, ILocationObject arg1) {
        int rank = 1;
        Integer rankingObj1 = arg0.getRanking();
        Integer rankingObj2 = arg1.getRanking();

        if (rankingObj1 == null && rankingObj2 != null) {
          rank = 1;
        } else if (rankingObj2 == null && rankingObj1 != null) {
          rank = -1;
        } else if (rankingObj2 == null && rankingObj1 == null) {
          rank = 0;
        } else if (rankingObj1 == 0 && rankingObj2 > 0) {
          rank = 1;
        } else if (rankingObj2 == 0 && rankingObj1 > 0) {
          rank = -1;
        } else {
          rank = CompareToBuilder.reflectionCompare(rankingObj1, rankingObj2);
        }
        return rank;
      }
    });
  }
  
  
  /**
   * Sorts in place by distance in metres from (lat, lon), computed by DistanceHelper for each
   * comparison. A null distance goes after a non-null one.
   */
  public static void sortSortableModelObjectByDistance(List<ILocationObject> listToSort, final double lat,
      final double lon) {
    Collections.sort(listToSort, new Comparator<ILocationObject>() {
      @Override
      public int compare(ILocationObject arg0, ILocationObject arg1) {
        int rank = 1;
        // Items without a latitude go last and are not compared by distance.
        if (arg0.getLatitude() == null || arg1.getLatitude() == null) {
          // Boolean.compare(false, true) is negative, so an item with a latitude sorts before one
          // without, and two items without a latitude compare equal.
          return Boolean.compare(arg0.getLatitude() == null, arg1.getLatitude() == null);
        }
        Float distanceObj1 = DistanceHelper.getDistanceBetween(lat, lon, arg0.getLatitude(),
            arg0.getLongitude());
        Float distanceObj2 = DistanceHelper.getDistanceBetween(lat, lon, arg1.getLatitude(),
            arg1.getLongitude());

        if (distanceObj1 == null && distanceObj2 != null) {
          rank = 1;
        } else if (distanceObj2 == null && distanceObj1 != null) {
          rank = -1;
        } else if (distanceObj1 == 0 && distanceObj2 > 0) {
          rank = 1;
        } else if (distanceObj2 == 0 && distanceObj1 > 0) {
          rank = -1;
        } else {
          rank = CompareToBuilder.reflectionCompare(distanceObj1, distanceObj2);
        }
        return rank;
      }
    });
  }

  /**
   * Same ordering as sortSortableModelObjectByDistance. A Comparator of ILocationObject can sort
   * MPointOfInterest because Collections.sort accepts a comparator of any supertype of the element
   * type.
   */
  public static void sortPOIsByDistance(List<MPointOfInterest> listToSort, final double lat,
      final double lon) {
    Collections.sort(listToSort, new Comparator<ILocationObject>() {

      @Override
      public int compare(ILocationObject arg0, ILocationObject arg1) {
        // Items without a latitude go last and are not compared by distance.
        int rank = -1;
        if (arg0.getLatitude() == null || arg1.getLatitude() == null) {
          return Boolean.compare(arg0.getLatitude() == null, arg1.getLatitude() == null);
        }
        Float distanceObj1 = DistanceHelper.getDistanceBetween(lat, lon, arg0.getLatitude(),
            arg0.getLongitude());
        Float distanceObj2 = DistanceHelper.getDistanceBetween(lat, lon, arg1.getLatitude(),
            arg1.getLongitude());

        if (distanceObj1 == null && distanceObj2 != null) {
          rank = 1;
        } else if (distanceObj2 == null && distanceObj1 != null) {
          rank = -1;
        } else if (distanceObj1 == 0 && distanceObj2 > 0) {
          rank = 1;
        } else if (distanceObj2 == 0 && distanceObj1 > 0) {
          rank = -1;
        } else {
          rank = CompareToBuilder.reflectionCompare(distanceObj1, distanceObj2);
        }
        return rank;
      }
    });
  }

  /**
   * Sorts keywords in three tiers: non-zero level first, then those with a missing latitude or
   * longitude, then the rest by distance from (lat, lon). Because Collections.sort is stable,
   * items in the same tier that compare equal keep their input order.
   */
  public static void sortKeywordsByDistance(List<MKeywordContext> listToSort, final double lat,
      final double lon) {
    Collections.sort(listToSort, new Comparator<MKeywordContext>() {

      @Override
      public int compare(MKeywordContext arg0, MKeywordContext arg1) {
        int rank = 1;
        // keywords with a non-zero level go first, in the order they came
        if (arg0.level != 0 || arg1.level != 0) {
          return Boolean.compare(arg1.level != 0, arg0.level != 0);
        }
        // Keywords with missing coordinates go first, before any distance is computed.
        if (arg0.latitude == null || arg0.longitude == null) {
          // Two keywords that both lack coordinates compare equal; otherwise the one without
          // coordinates goes first.
          return (arg1.latitude == null || arg1.longitude == null) ? 0 : -1;
        }
        if (arg1.latitude == null || arg1.longitude == null) {
          return 1;
        }
        Float distanceObj1 = DistanceHelper.getDistanceBetween(lat, lon, arg0.latitude,
            arg0.longitude);
        Float distanceObj2 = DistanceHelper.getDistanceBetween(lat, lon, arg1.latitude,
            arg1.longitude);

        if (distanceObj1 == null && distanceObj2 != null) {
          rank = 1;
        } else if (distanceObj2 == null && distanceObj1 != null) {
          rank = -1;
        } else if (distanceObj1 == 0 && distanceObj2 > 0) {
          rank = 1;
        } else if (distanceObj2 == 0 && distanceObj1 > 0) {
          rank = -1;
        } else {
          rank = CompareToBuilder.reflectionCompare(distanceObj1, distanceObj2);
        }
        return rank;
      }
    });
  }

  /**
   * Runs every query on the calling thread. Places are always queried (empty when no POI type is
   * selected); each other kind is queried only when its entity-type bit is set, otherwise its
   * container field stays as SearchResultContainerIO created it. The results are then merged into
   * the shared lists.
   */
  public void searchPlaces() throws Exception {
    mIsSearching = true;
    SearchResultContainerIO searchResult = new SearchResultContainerIO();

    searchResult.mPlaceResult = getPOIsAndTours();

    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.SAVE.getValue())) {
      searchResult.mSavedResult = getSavedPlaces();
    }

    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.CHECK_IN.getValue())) {
      searchResult.mCheckInResult = getCheckIns();
    }

    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.CUSTOM_LOCATION.getValue())) {
      searchResult.mCustomLocationResult = getCustomLocations();
    }

    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.TRANSIT.getValue())) {
      searchResult.mTransitResult = getTransit();
    }

    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.ATM.getValue())) {
      searchResult.mAtmResult = getAtms();
    }

    onSearchPlacesFinished(searchResult);

  }

  /**
   * Only a task in the RUNNING state is cancelled. cancel(true) may interrupt its thread, and a
   * cancelled AsyncTask does not call onPostExecute, so a stale search never overwrites the lists.
   */
  public void searchPlacesAsync(SearchPlacesListener listener) {
    if (mSearchPlacesAsyncTask != null
        && mSearchPlacesAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
      mSearchPlacesAsyncTask.cancel(true);
    }

    mSearchPlacesAsyncTask = new SearchPlaces(listener).execute();
  }

  /**
   * Both callbacks come from AsyncTask's onPreExecute and onPostExecute, which run on the main
   * thread.
   */
  public interface SearchPlacesListener {
    public void onPreExcecutePlaces();

    public void onPostExcecutePlaces(SearchResultContainerIO result);
  }

  /**
   * Non-static inner class, so it reads and writes the outer helper's filter, flags and lists
   * directly.
   */
  private class SearchPlaces extends AsyncTask<Void, Void, SearchResultContainerIO> {
    private SearchPlacesListener mListener;

    public SearchPlaces(SearchPlacesListener listener) {
      mListener = listener;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mListener != null) mListener.onPreExcecutePlaces();

      mIsSearching = true;
      // Each new async search starts from the first page.
      mSearchFilter.limitStart = 0;
    }

    @Override
    protected SearchResultContainerIO doInBackground(Void... params) {
      // Runs on a worker thread. Every getter is called without checking bits here; each one
      // returns an empty list when its type is not selected, so the result matches searchPlaces.
      SearchResultContainerIO searchResult = new SearchResultContainerIO();

      searchResult.mSavedResult = getSavedPlaces();
      searchResult.mCheckInResult = getCheckIns();
      searchResult.mCustomLocationResult = getCustomLocations();
      searchResult.mTransitResult = getTransit();
      searchResult.mAtmResult = getAtms();

      // Note: Only the POIs based on the selections are fetch now
      searchResult.mPlaceResult = getPOIsAndTours();
      // Runs after all queries, so the item named by the filter's object URI is added only when no
      // query already returned it.
      addSingleLocationToResultsWithSearchEntityType(searchResult);
      return searchResult;
    }

    /**
     * Adds the place referenced by the search filter's object URI to the matching result list,
     * unless it is already in that list.
     */
    private void addSingleLocationToResultsWithSearchEntityType(SearchResultContainerIO result) {
      SearchContextHelper searchContext = SearchContextHelper.getInstance();

      // The item is looked up only when the filter has a non-empty object URI; its id and entity
      // type are both parsed from that URI.
      if (searchContext.mSearchFilter.getObjectURI() != null
          && searchContext.mSearchFilter.getObjectURI().length() > 0) {
        int locationId = searchContext.mSearchFilter.getLocationIdFromObjectURI();
        long entityType = searchContext.mSearchFilter.getSearchEntityTypeFromObjectURI();
        // Pick the result list matching the entity type of the object URI
        if ((entityType & 0x100L) == 0x100L) {
          if (result.mTransitResult == null) result.mTransitResult = new ArrayList<ILocationObject>();
          boolean alreadyinList = false;
          // The URI is compared, ignoring case, to each item's unique entity key. The whole list
          // is scanned even after a match is found.
          for (ILocationObject place : result.mTransitResult) {
            if (place.getUniqueEntityKey()
                .equalsIgnoreCase(searchContext.mSearchFilter.getObjectURI())) alreadyinList = true;
          }
          if (!alreadyinList) {
            MTransitStop transitStop = MTransitStop.getById(locationId);
            result.mTransitResult.add(transitStop);
          }

        } else if ((entityType & 0x20000L) == 0x20000L) {
          if (result.mCustomLocationResult == null) {
            result.mCustomLocationResult = new ArrayList<ILocationObject>();
          }
          boolean alreadyinList = false;
          for (ILocationObject place : result.mCustomLocationResult) {
            if (place.getUniqueEntityKey()
                .equalsIgnoreCase(searchContext.mSearchFilter.getObjectURI())) alreadyinList = true;
          }
          if (!alreadyinList) {
            MUserPointOfInterest userPoi = MUserPointOfInterest.getById(locationId);
            result.mCustomLocationResult.add(userPoi);
          }
        }

        else if ((entityType & 0x200000L) == 0x200000L) {
          if (result.mAtmResult == null) result.mAtmResult = new ArrayList<ILocationObject>();
          boolean alreadyinList = false;
          for (ILocationObject place : result.mAtmResult) {
            if (place.getUniqueEntityKey()
                .equalsIgnoreCase(searchContext.mSearchFilter.getObjectURI())) alreadyinList = true;
          }
          if (!alreadyinList) {
            MAtm atm = MAtm.getById(locationId);
            result.mAtmResult.add(atm);
          }

        } else {
          if (result.mPlaceResult == null) result.mPlaceResult = new ArrayList<ILocationObject>();

          boolean alreadyinList = false;
          for (ILocationObject place : result.mPlaceResult) {
            if (place.getUniqueEntityKey()
                .equalsIgnoreCase(searchContext.mSearchFilter.getObjectURI())) alreadyinList = true;
          }
          if (!alreadyinList) {
            // Places are looked up by server id, while the other kinds use getById.
            MPointOfInterest poi = MPointOfInterest.getByServerId(locationId);
            result.mPlaceResult.add(poi);
          }

        }
      }
    }

    @Override
    protected void onPostExecute(SearchResultContainerIO result) {
      super.onPostExecute(result);

      // The shared lists are merged on the main thread before the listener runs, so the listener
      // already sees the updated lists.
      onSearchPlacesFinished(result);

      if (mListener != null) mListener.onPostExcecutePlaces(result);
    }

  }

  /**
   * Controls whether the map shall be refreshed.
   */
  public boolean mMapViewNeedToBeRefreshed = true;

  /**
   * Does the same old/new merge for each of the six kinds, then deduplicates and clears both
   * flags. Each newResult list must be non-null, because createHashMapFromSearchResult iterates
   * over it.
   */
  private void onSearchPlacesFinished(SearchResultContainerIO newResult) {
    Map<String, ILocationObject> placesOldResult = createHashMapFromSearchResult(mPlaceResult);
    Map<String, ILocationObject> placesNewResult = createHashMapFromSearchResult(newResult.mPlaceResult);
    setPreviousReferenceForSearchResult(placesOldResult, placesNewResult, mPlaceResult);

    Map<String, ILocationObject> savesOldResult = createHashMapFromSearchResult(mSavedResult);
    Map<String, ILocationObject> savesNewResult = createHashMapFromSearchResult(newResult.mSavedResult);
    setPreviousReferenceForSearchResult(savesOldResult, savesNewResult, mSavedResult);

    Map<String, ILocationObject> checkInsOldResult = createHashMapFromSearchResult(mCheckInResult);
    Map<String, ILocationObject> checkInsNewResult = createHashMapFromSearchResult(newResult.mCheckInResult);
    setPreviousReferenceForSearchResult(checkInsOldResult, checkInsNewResult, mCheckInResult);

    Map<String, ILocationObject> customLocationsOldResult = createHashMapFromSearchResult(mCustomLocationResult);
    Map<String, ILocationObject> customLocationsNewResult = createHashMapFromSearchResult(newResult.mCustomLocationResult);
    setPreviousReferenceForSearchResult(customLocationsOldResult, customLocationsNewResult, mCustomLocationResult);

    Map<String, ILocationObject> transitOldResult = createHashMapFromSearchResult(mTransitResult);
    Map<String, ILocationObject> transitNewResult = createHashMapFromSearchResult(newResult.mTransitResult);
    setPreviousReferenceForSearchResult(transitOldResult, transitNewResult, mTransitResult);

    Map<String, ILocationObject> atmsOldResult = createHashMapFromSearchResult(mAtmResult);
    Map<String, ILocationObject> atmsNewResult = createHashMapFromSearchResult(newResult.mAtmResult);
    setPreviousReferenceForSearchResult(atmsOldResult, atmsNewResult, mAtmResult);

    // Deduplicate in case there are new saves which are also in places
    removeDuplicatePlaces();

    mIsSearching = false;
    mNeedNewSearch = false;
  }

  /**
   * New entries go in first and old ones second, so for a shared key the old object is kept and
   * existing references stay valid. Without merging, keys missing from the new result are dropped.
   * For example, old {A, B} and new {B', C} give {B, C} with the old B; with merging they give {A,
   * B, C}. The list is refilled from HashMap values, so any order from sorting is lost.
   */
  private List<ILocationObject> setPreviousReferenceForSearchResult(Map<String, ILocationObject> oldResultMap,
      Map<String, ILocationObject> newResultMap, List<ILocationObject> result) {

    Map<String, ILocationObject> resultMap = new HashMap<String, ILocationObject>();
    resultMap.putAll(newResultMap);
    resultMap.putAll(oldResultMap);

    if (!mSearchFilter.isMergePreviousSearch()) {
      Iterator<Map.Entry<String, ILocationObject>> iterator = resultMap.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, ILocationObject> entry = iterator.next();
        if (!newResultMap.containsKey(entry.getKey())) {
          iterator.remove();
        }
      }
    }
    result.clear();
    result.addAll(resultMap.values());

    return result;
  }

  /**
   * Keys are unique entity keys; when two items share a key, the later one replaces the earlier. A
   * null list throws NullPointerException in the for-each loop.
   */
  private Map<String, ILocationObject> createHashMapFromSearchResult(List<ILocationObject> list) {
    Map<String, ILocationObject> newResultHashMap = new HashMap<String, ILocationObject>();
    for (ILocationObject placeObj : list) {
      newResultHashMap.put(placeObj.getUniqueEntityKey(), placeObj);
    }
    return newResultHashMap;
  }

  private List<ILocationObject> getPOIsAndTours() {
    List<ILocationObject> result;

    // Returns an empty list when no POI type is selected, without touching the database.
    if (mSearchFilter.getPOISelectedCount() > 0) result = getPOIsAndTours(mSearchFilter);
    else
      result = new ArrayList<ILocationObject>();

    return result;
  }

  private List<ILocationObject> getSavedPlaces() {
    List<ILocationObject> result;
    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.SAVE.getValue())) {

      // The bounds are used only when both minimum latitude and minimum longitude are set; the
      // maximum values are not checked.
      boolean searchWithCurrentLocation = mSearchFilter.isSetMinLat() && mSearchFilter.isSetMinLon();

      if (searchWithCurrentLocation) {
        Double[] locationBoundary = getSearchFilterBounds();
        result = MBookmark.getBookmarkList(locationBoundary);
      } else {
        result = MBookmark.getBookmarkList();
      }
    } else {
      result = new ArrayList<ILocationObject>();
    }
    return result;
  }

  private List<ILocationObject> getCheckIns() {
    List<ILocationObject> result;
    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.CHECK_IN.getValue())) {
      boolean searchWithCurrentLocation = mSearchFilter.isSetMinLat()
          && mSearchFilter.isSetMinLon();
      if (searchWithCurrentLocation) {
        Double[] locationBoundary = getSearchFilterBounds();
        result = MCheckIn.getListCheckIns(locationBoundary);
      } else {
        // A null boundary is passed here where getSavedPlaces calls the no-argument overload
        // instead.
        result = MCheckIn.getListCheckIns(null);
      }
    } else {
      result = new ArrayList<ILocationObject>();
    }
    return result;
  }

  private List<ILocationObject> getCustomLocations() {
    List<ILocationObject> result;
    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.CUSTOM_LOCATION.getValue())) {
      boolean searchWithCurrentLocation = mSearchFilter.isSetMinLat()
          && mSearchFilter.isSetMinLon();
      if (searchWithCurrentLocation) {
        Double[] locationBoundary = getSearchFilterBounds();
        // Custom locations are requested with a fixed limit of 100, with or without bounds.
        result = MUserPointOfInterest.getListUserPointOfInterests(locationBoundary, 100l);
      } else {
        result = MUserPointOfInterest.getListUserPointOfInterests(null, 100l);
      }
    } else {
      result = new ArrayList<ILocationObject>();
    }
    return result;
  }

  private List<ILocationObject> getTransit() {
    List<ILocationObject> result;
    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.TRANSIT.getValue())) {
      boolean searchWithCurrentLocation = mSearchFilter.isSetMinLat()
          && mSearchFilter.isSetMinLon();
      if (searchWithCurrentLocation) {
        Double[] locationBoundary = getSearchFilterBounds();
        result = MTransitStop.search(mSearchFilter, false, 0, locationBoundary);
      } else {
        result = MTransitStop.search(mSearchFilter, false, 0, null);
      }
    } else {
      result = new ArrayList<ILocationObject>();
    }
    return result;
  }

  private List<ILocationObject> getAtms() {
    List<ILocationObject> result = new ArrayList<ILocationObject>();
    if (mSearchFilter.isSearchEntityTypeContains(SearchEntityType.ATM.getValue())) {

      Location currentUserLocation = null;
      boolean isUserInCity = CityLocationHelper.isUserLocationInCity();
      // A last known location is read only while the user is in the city; otherwise it stays null.
      if (isUserInCity) currentUserLocation = CGContext.getInstance().mLocationListener.getLastKnownLocation();

      boolean searchWithCurrentLocation = mSearchFilter.isSetMinLat()
          && mSearchFilter.isSetMinLon();

      // we prefer the current location boundary, if provided
      if (searchWithCurrentLocation) {
        Double[] locationBoundary = getSearchFilterBounds();
        result = MAtm.search(locationBoundary, mSearchFilter.text, null, null);
      } else {
        if (isUserInCity && currentUserLocation != null) {
          result = MAtm.search(null, mSearchFilter.text, currentUserLocation.getLatitude(), currentUserLocation.getLongitude());
        } else {
          result = MAtm.search(null, mSearchFilter.text, null, null);
        }
      }

      // Re-sort by distance if user in city.
      if (isUserInCity && currentUserLocation != null) {
        // Re-sorts by distance whenever the user is in the city with a known location, even when
        // the bounds were used for the query.
        sortSortableModelObjectByDistance(result, currentUserLocation.getLatitude(), currentUserLocation.getLongitude());
      }
    }

    return result;
  }

  /**
   * The array order is [maxLat, maxLon, minLat, minLon], and every bounded query here receives it
   * in that order.
   */
  private Double[] getSearchFilterBounds() {
    Double[] searchFilterBoundaryLatLong = new Double[4];
    searchFilterBoundaryLatLong[2] = mSearchFilter.getMinLat();
    searchFilterBoundaryLatLong[0] = mSearchFilter.getMaxLat();
    searchFilterBoundaryLatLong[3] = mSearchFilter.getMinLon();
    searchFilterBoundaryLatLong[1] = mSearchFilter.getMaxLon();
    return searchFilterBoundaryLatLong;
  }

  // Only de-duplicates when there are saved places in the result
  private void removeDuplicatePlaces() {
    // SAVE PLACE search populated
    if (mSavedResult.size() > 0) {
      removeDuplicatesFromSavedAndCheckInPlaceList(mPlaceResult);
    }
  }

  /**
   * First drops saved items that match a place, then drops check-ins that match either a place or
   * a saved item that was kept. Keys are built here as entity type, an underscore and the primary
   * key cut to int: type 4 and key 15 give "4_15". A duplicate is found only when this form equals
   * the key getUniqueEntityKey produced for the place.
   */
  private void removeDuplicatesFromSavedAndCheckInPlaceList(List<ILocationObject> list) {
    List<ILocationObject> duplicateObjectsList = new ArrayList<ILocationObject>();

    Map<String, ILocationObject> placeResultHashMap = createHashMapFromSearchResult(list);
    for (ILocationObject objInSaveList : mSavedResult) {
      String uniqueEntityKeyInSaveList = objInSaveList.getSearchEntityType() + "_"
          + objInSaveList.getPrimaryKeyValue().intValue();
      if (placeResultHashMap.containsKey(uniqueEntityKeyInSaveList)) {
        // save's array item is in placeResult, remove the save, keep the place item
        duplicateObjectsList.add(objInSaveList);
      }
    }
    // The list is filtered before it is hashed for the check-in pass, so only check-ins that match
    // a kept saved item are dropped.
    mSavedResult.removeAll(duplicateObjectsList);
    duplicateObjectsList.clear();

    // remove checkIn if its also a POI or a saved place
    Map<String, ILocationObject> savedResultHashMap = createHashMapFromSearchResult(mSavedResult);
    for (ILocationObject objInCheckInList : mCheckInResult) {
      String uniqueEntityKeyInCheckInList = objInCheckInList.getSearchEntityType() + "_"
          + objInCheckInList.getPrimaryKeyValue().intValue();
      if (placeResultHashMap.containsKey(uniqueEntityKeyInCheckInList)) {
        // checkin is in placeResult, remove checkIn, keep the other
        duplicateObjectsList.add(objInCheckInList);
      } else if (savedResultHashMap.containsKey(uniqueEntityKeyInCheckInList)) {
        // checkIn is in savedResult, remove checkIn, keep the other
        duplicateObjectsList.add(objInCheckInList);
      }
    }
    mCheckInResult.removeAll(duplicateObjectsList);

    duplicateObjectsList.clear();
    placeResultHashMap.clear();

  }

  /**
   * Sets whether a new search is needed.
   */
  public void doNewSearch(boolean doNewSearch) {
    mNeedNewSearch = doNewSearch;
  }


  /**
   * Scores each item as A + 1.2 * B and returns a new list ordered by SortableModelIO's compareTo.
   * A = 1 - (rank / typeTotal)^2 rewards a good rank. B = sqrt(0.1 / max(miles, 0.1)) is 1 within
   * 0.1 mile and falls with distance. Example: rank 50 of 1000 at 1 mile gives A = 0.9975 and B ≈
   * 0.316, a score of about 1.377.
   */
  private static List<ILocationObject> sortByBestMatch(List<ILocationObject> listToSort, SearchFilterIO searchFilter) {
    long time = System.currentTimeMillis();

    List<SortableModelIO> sortableModelObjects = new ArrayList<SortableModelIO>();
    CGContext appContext = CGContext.getInstance();
    for (ILocationObject modelObject : listToSort) {
      long totalTypeCount = 0; // the total POIs or Tours count

      SortableModelIO sortableModelObject = new SortableModelIO();

      if (modelObject.getSearchEntityType() == SearchEntityType.POINT_OF_INTEREST.getValue()) { // POI
        MPointOfInterest poi = (MPointOfInterest) modelObject;
        // The bit tests run in order 2, then 1, then the 0x388c mask; the first match picks the
        // city total. A POI that matches none keeps a total of 0.
        if ((poi.pointOfInterestType.longValue() & 2L) == 2L) {
          totalTypeCount = appContext.mCityStats.numRestaurants;
        } else if ((poi.pointOfInterestType & 1L) == 1L) {
          totalTypeCount = appContext.mCityStats.numHotels;
        } else if ((poi.pointOfInterestType & 0x388cL) != 0) {
          totalTypeCount = appContext.mCityStats.numAttractions;
        }
      } else {
        // Every non-POI entity, tours included, is measured against the self-guided tour total.
        totalTypeCount = appContext.mCityStats.numSelfGuidedTours;
      }

      Long rank = modelObject.getRanking() == null ? null : Long.valueOf(modelObject.getRanking());
      // A missing or non-positive rank is set to the type total, so ror becomes 1 and A becomes 0,
      // leaving the item to compete on distance alone.
      if (rank == null || rank <= 0) {
        rank = totalTypeCount;
      }

      // Score combines popularity (relative ranking) and weighted proximity
      float distance = DistanceHelper.getDistanceBetween(searchFilter.getLat(),
          searchFilter.getLon(), modelObject.getLatitude(), modelObject.getLongitude());
      // Divides by 1609 metres per mile, so the 0.1 floor below means 0.1 mile.
      distance = distance / 1609; // convert meter to miles
      // A type total of 0 gives ror 1, as for an unranked item, so such items compete on distance alone.
      double ror = totalTypeCount > 0 ? (double) rank / totalTypeCount : 1d;
      double A = 1d - ror * ror;
      // Dividing by 1/sqrt(0.1) scales B so that it reaches exactly 1 at the 0.1-mile floor; at 10
      // miles B is 0.1.
      double B = 1f / FloatMath.sqrt(Math.max(distance, 0.1F))
          / (1 / Math.sqrt(0.1));

      double sortValue = A + 1.2 * B;
      sortableModelObject.mSortNumber = sortValue;
      sortableModelObject.mItem = modelObject;
      sortableModelObjects.add(sortableModelObject);
    }
    // sort it using Collections.sort()
    Collections.sort(sortableModelObjects);

    // Get back the sorted list of location objects
    List<ILocationObject> sortedList = new ArrayList<ILocationObject>();
    for (SortableModelIO sortedModelObject : sortableModelObjects) {
      sortedList.add(sortedModelObject.mItem);
    }

    // Logs how long the scoring and sort took, in milliseconds.
    Log.i("search", "List<MPointOfInterest> sortByBestMatch time = "
        + (System.currentTimeMillis() - time) + "ms");
    return sortedList;
  }
}
