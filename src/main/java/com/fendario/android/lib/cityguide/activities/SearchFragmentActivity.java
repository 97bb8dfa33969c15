/*
 * Ties together three parts. SearchContextHelper is a shared instance that runs the search and
 * reports back through onPreExcecutePlaces and onPostExcecutePlaces. SearchFragmentManager owns
 * the map and list fragments and the stack of panels. The drawer and filter bar have text that
 * follows whether the list or the map is showing. Every search goes through startNewSearch, which
 * records whether the map should zoom to the results and that a search has happened; that second
 * flag later decides what Back does on the filter panel. Results always go to the list, and go to
 * the map only once its view exists.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.android.lib.map.osm.overlay.MapMarker;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.fragments.ATMDetailFragment;
import com.fendario.android.lib.cityguide.fragments.CGDetailFragmentCallbacks;
import com.fendario.android.lib.cityguide.fragments.CustomPOIDetailFragment;
import com.fendario.android.lib.cityguide.fragments.POIDetailFragment;
import com.fendario.android.lib.cityguide.fragments.SearchFilterFragment;
import com.fendario.android.lib.cityguide.fragments.SearchFragmentManager;
import com.fendario.android.lib.cityguide.fragments.SearchMapFragment;
import com.fendario.android.lib.cityguide.fragments.TransitDetailFragment;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.SearchResultContainerIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.views.SearchFilterCalloutView;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.views.SlidingDrawerView;

/**
 * The search screen: the results on a map with the list in a drawer over it, the filter bar above,
 * and the filter and detail panels stacked on top. What it searches is the shared search filter
 * of SearchContextHelper; the extras only choose how it opens: with the filter panel, on the map,
 * on the list (none), or on the detail of one place (entity_type and entity_type_id).
 */
public class SearchFragmentActivity extends CGFragmentActivity implements SearchMapFragment.SearchMapFragmentCallbacks,
        CGDetailFragmentCallbacks, SearchContextHelper.SearchPlacesListener {
    public static final String INTENT_FILTER_FRAGMENT = "filter_fragment";
    public static final String INTENT_SHOW_MAP = "show_map";
    /**
     * entity_type is read as a long bit set in showSingleLocation; entity_type_id is the int id
     * within that type.
     */
    public static final String INTENT_ENTITY_TYPE = "entity_type";
    public static final String INTENT_ENTITY_TYPE_ID = "entity_type_id";
    /**
     * Results for this request code are forwarded to the map fragment in onActivityResult.
     */
    public static final int REQUEST_CODE_CUSTOM_LOCATION = 6;

    private SearchContextHelper mSearchContext;
    private SearchFragmentManager mFragmentManager;
    private SlidingDrawerView mSlidingDrawer;
    private SearchFilterCalloutView mFilterBar;
    /**
     * Set by each startNewSearch and read when its results arrive, so the latest search decides
     * the zoom.
     */
    private boolean mZoomOnResult;
    /**
     * False until the first search; while false, Back on the filter panel closes the whole screen
     * because no results lie behind it.
     */
    private boolean mHasSearched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_fragment_activity);
        // Shared instance, so this screen searches with the filter state held in
        // SearchContextHelper.
        mSearchContext = SearchContextHelper.getInstance();

        mSlidingDrawer = (SlidingDrawerView) findViewById(R.id.slidingDrawer);
        final TextView handle = (TextView) findViewById(R.id.slidingDrawerHandle);
        mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                handle.setText(R.string.search_show_map);
                // false while the list is shown and true while the map is; onResume and
                // onPostExcecutePlaces use the same !isOpened rule.
                mFilterBar.updateFilterBarContent(false);
            }
        });
        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                handle.setText(R.string.search_show_list);
                mFilterBar.updateFilterBarContent(true);
            }
        });

        mFilterBar = (SearchFilterCalloutView) findViewById(R.id.searchFilterBar);
        mFilterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bar while the filter panel is already on top does not stack a second
                // one.
                if (!(mFragmentManager.getFragmentAtTopOfStack() instanceof SearchFilterFragment)) {
                    mFragmentManager.addFragment(new SearchFilterFragment(), true);
                }
            }
        });

        // Given the saved state so it can restore its panels; the map and list are set up in the
        // drawer before any search starts, because the search callbacks update both.
        mFragmentManager = new SearchFragmentManager(this, savedInstanceState);
        mFragmentManager.initMapListFragments(mSlidingDrawer);
        // The return skips the intent extras, so a recreated screen does not open its starting
        // panel a second time.
        if (savedInstanceState != null) {
            // Recreated (a rotation): the panels come back by themselves, the results are searched again.
            startNewSearch(false);
            return;
        }

        Intent intent = getIntent();
        if (intent.hasExtra(INTENT_ENTITY_TYPE)) {
            // The type extra is checked first, so it wins over filter_fragment and show_map when
            // several are present.
            showSingleLocation(intent.getLongExtra(INTENT_ENTITY_TYPE, 0), intent.getIntExtra(INTENT_ENTITY_TYPE_ID, 0));
        } else if (intent.getBooleanExtra(INTENT_FILTER_FRAGMENT, false)) {
            mSlidingDrawer.open();
            mFragmentManager.addFragment(new SearchFilterFragment(), false);
        } else if (intent.getBooleanExtra(INTENT_SHOW_MAP, false)) {
            // The map opens at the view the user left (MapFragment restores it); a first map zooms on the results.
            startNewSearch(PreferenceHelper.get(this, PreferenceConst.MAP_ZOOM_LEVEL) == null);
        } else {
            mSlidingDrawer.open();
            // Opening on the list: the drawer is open and the map zooms to the results once they
            // arrive.
            startNewSearch(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the filter bar for the drawer's current state each time the screen comes back.
        mFilterBar.updateFilterBarContent(!mSlidingDrawer.isOpened());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager adds its own state, which onCreate hands back to it on recreation.
        mFragmentManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CUSTOM_LOCATION) {
            // Only this request code is passed to the map fragment; the rest are left to the base
            // class.
            mFragmentManager.mSearchMapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back closes the top panel first, then brings back a panel put aside, then the list. */
    @Override
    public void onBackPressed() {
        // For example, when opened with filter_fragment and no search yet, Back on the filter
        // panel leaves the screen; after any search, the same Back only removes the panel.
        Fragment top = mFragmentManager.getFragmentAtTopOfStack();
        if (top instanceof SearchFilterFragment && !mHasSearched) {
            finish();
        } else if (top != null) {
            mFragmentManager.removeFragment(top, true);
        } else if (mFragmentManager.onBackButtonClicked()) {
            return;
        } else if (mSlidingDrawer.isOpened() && getIntent().getBooleanExtra(INTENT_SHOW_MAP, false)) {
            mSlidingDrawer.close();
        } else {
            super.onBackPressed();
        }
    }

    /** One place from another screen: its detail over the map, and its marker among the results. */
    private void showSingleLocation(long entityType, int entityTypeId) {
        ILocationObject location;
        // The bits are tested in this order, so a value with several bits set takes the first
        // match; a value matching none is looked up as a place by server id.
        if ((entityType & 0x100L) == 0x100L) {
            location = MTransitStop.getById(entityTypeId);
        } else if ((entityType & 0x200000L) == 0x200000L) {
            location = MAtm.getById(entityTypeId);
        } else if ((entityType & 0x20000L) == 0x20000L) {
            location = MUserPointOfInterest.getById(entityTypeId);
        } else {
            location = MPointOfInterest.getByServerId(entityTypeId);
        }
        // An id with no stored record closes the screen instead of showing an empty detail.
        if (location == null) {
            finish();
            return;
        }
        // Written into the shared filter and not reset here, so the key stays for later searches
        // that use SearchContextHelper.
        mSearchContext.mSearchFilter.objectURI = location.getUniqueEntityKey();
        startNewSearch(true);
        showLocationDetail(location);
    }

    /** The detail panel of a result, or the tour screen for a tour. */
    public void showLocationDetail(ILocationObject location) {
        Fragment detail;
        // Each type gets its own detail fragment keyed by its own id field; an unknown type does
        // nothing.
        if (location instanceof MPointOfInterest) {
            detail = POIDetailFragment.newInstance(((MPointOfInterest) location).pointOfInterestServerId);
        } else if (location instanceof MAtm) {
            detail = ATMDetailFragment.newInstance(((MAtm) location).atmId);
        } else if (location instanceof MTransitStop) {
            detail = TransitDetailFragment.newInstance(((MTransitStop) location).stopId);
        } else if (location instanceof MUserPointOfInterest) {
            detail = CustomPOIDetailFragment.newInstance(((MUserPointOfInterest) location).userPointOfInterestId);
        } else if (location instanceof MTour) {
            Intent intent = new Intent(this, TourMapActivity.class);
            intent.putExtra(TourMapActivity.INTENT_TOUR_ID, ((MTour) location).tourId);
            startActivity(intent);
            // A tour leaves this screen for TourMapActivity and adds no panel here.
            return;
        } else {
            return;
        }
        mFragmentManager.addFragment(detail, true);
    }

    /** The filter panel's search button: close it and search with the new filter. */
    public void onSearchFilterSearchButtonClick(Fragment filterFragment) {
        // In order: the filter panel closes, the list opens, the bar switches to list text, and
        // the map is told, all before the new search starts.
        mFragmentManager.removeFragment(filterFragment, true);
        mSlidingDrawer.open();
        mFilterBar.updateFilterBarContent(false);
        mFragmentManager.mSearchMapFragment.onSearchFilterSearchButtonClick();
        startNewSearch(true);
    }

    // SearchMapFragmentCallbacks

    @Override
    public void startNewSearch(boolean isPlaceActionTrigger) {
        // Stored for onPostExcecutePlaces, which passes it to the map as the zoom choice.
        mZoomOnResult = isPlaceActionTrigger;
        mHasSearched = true;
        // Runs asynchronously; progress and results come back to this activity as the listener.
        mSearchContext.searchPlacesAsync(this);
    }

    @Override
    public void onMapCalloutClick(MapMarker marker) {
        // Marker tags are cast to ILocationObject; showLocationDetail ignores types it does not
        // handle.
        showLocationDetail((ILocationObject) marker.getTag());
    }

    @Override
    public void onDetailFragmentPointMeThereClick(ILocationObject locationObject) {
        Fragment top = mFragmentManager.getFragmentAtTopOfStack();
        if (top != null) {
            // The top panel is set aside before all panels are cleared, so it can be brought back
            // later.
            mFragmentManager.saveFragment(top);
        }
        mFragmentManager.removeAllFragments(true);
        // The drawer closes so the map is in view when it centers on the object.
        mSlidingDrawer.close();
        mFragmentManager.mSearchMapFragment.setCenterAndFocusOnMarker(locationObject, true);
    }

    // CGDetailFragmentCallbacks

    @Override
    public void onDetailFragmentTransitClick(MTransitStop transitStop) {
        // Stacks the stop's detail on top of the current panel instead of replacing it.
        mFragmentManager.addFragment(TransitDetailFragment.newInstance(transitStop.stopId), true);
    }

    @Override
    public void onDetailFragmentCloseClick(Fragment fragment) {
        mFragmentManager.removeFragment(fragment, true);
    }

    // SearchPlacesListener

    @Override
    public void onPreExcecutePlaces() {
        findViewById(R.id.searchProgress).setVisibility(View.VISIBLE);
        mFragmentManager.mSearchMapFragment.onStartSearch();
    }

    @Override
    public void onPostExcecutePlaces(SearchResultContainerIO result) {
        findViewById(R.id.searchProgress).setVisibility(View.GONE);
        mFragmentManager.mSearchListFragment.update(result);
        mFilterBar.updateFilterBarContent(!mSlidingDrawer.isOpened());
        try {
            // The map fragment's view may not exist; the results are then shown only in the list.
            if (mFragmentManager.mSearchMapFragment.getView() != null) {
                mFragmentManager.mSearchMapFragment.onFinishSearch(result, mZoomOnResult);
            }
        } catch (Exception e) {
            // A failure in the map update is only logged; the list and filter bar are already
            // updated by then.
            e.printStackTrace();
        }
    }
}
