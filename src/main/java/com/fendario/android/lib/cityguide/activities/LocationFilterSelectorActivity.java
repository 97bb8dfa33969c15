/*
 * Lets the user pick a location filter for the shared search context and writes the choice back
 * into it. Each time the screen starts, showFilterList rebuilds the rows from the current filter
 * state and marks the active one with a check drawable. It hands that same list to the adapter, so
 * a tapped position indexes straight into mBasicListItems. onListItemClick identifies the row by
 * its title text or its neighbourhood object, may clear the filter bounds, updates sort,
 * neighbourhood and home base fields on the SearchContextHelper instance, then finishes. The home
 * base row opens a suggestion screen instead when no home base preference is stored.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.LocationFilterSelectorListItemAdapter;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.HomeBaseHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.helpers.SearchFilterLocationHelper;
import com.fendario.android.lib.cityguide.io.BasicListItemIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MNeighbourhood;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationFilterSelectorActivity extends CGListActivity {

	public final static String INTENT_SELECT_FILTER = "intent_select_filter_filter";

	private SearchContextHelper mSearchContext;
	/**
	 * Rows in display order; the adapter is built from this list, so click positions map
	 * one-to-one onto it.
	 */
	private List<BasicListItemIO> mBasicListItems;
	private Drawable mCheckItemDrawable;
	private LocationFilterSelectorListItemAdapter mLocationFilterSelectorListItemAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        mSearchContext = SearchContextHelper.getInstance();
        
        mCheckItemDrawable = getResources().getDrawable(R.drawable.icon_check);
        
        initView();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding here rather than in onCreate refreshes check marks and the home base row
		// whenever the user returns, for example from the home base suggestion screen.
		showFilterList();
	}
	
	private void initView() {
		final HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
		header.setTitle(getString(R.string.mobile_cgGK_29_fffff8e2));
	}

	private void showFilterList() {
		final List<MNeighbourhood> neighbourhoods = MNeighbourhood.getAll();
		// @formatter:off
		
		mBasicListItems = new ArrayList<BasicListItemIO>();
		
		// At most one fixed row is checked for a given code; a code matched by none of the checks
		// below leaves every fixed row unchecked.
		final int locationType = SearchFilterLocationHelper.getSearchFilterLocationType(mSearchContext);
		
		// Add "Best close to me"
		 BasicListItemIO item = new BasicListItemIO(
				 null,
				 getString(R.string.mobile_best_nearby_8e0),
				 null);
		 if (locationType == 1) {
			 item.mImageRight = mCheckItemDrawable;
		 }
		 mBasicListItems.add(item);
		 
		 // Add "Best in [City]"
		 item = new BasicListItemIO(
				 null,
				 getString(R.string.mobile_cg2_135_fffff8e2) + " " + mAppContext.mCityName,
				 null);
		 // The title above is the label, a space and mAppContext.mCityName; onListItemClick
		 // rebuilds the same concatenation to recognise this row, so both must change together.
		 if (locationType == 2) {
			 item.mImageRight = mCheckItemDrawable;
		 }
		 mBasicListItems.add(item);
		 
		// Add "My custom Home base"
		 ILocationObject poiSortableObject = HomeBaseHelper.getHomeBase(this);
		 // The home base row appears only when HomeBaseHelper returns a location, and its
		 // right-hand text shows that location's name.
		 if(poiSortableObject != null) {
			 item = new BasicListItemIO(
					 null,
					 getString(R.string.mw_common_1ad3),
					 null);
			 if (locationType == 5) {
				 item.mImageRight = mCheckItemDrawable;
			 }
			 
			 // A home base whose entity type equals this constant is read as MPointOfInterest, and
			 // any other is cast to MUserPointOfInterest, so getHomeBase must return one of those
			 // two classes here.
			 if(poiSortableObject.getSearchEntityType() == 1585167L)
			 {
				 MPointOfInterest poi = (MPointOfInterest)poiSortableObject;
				 item.mTextRight = poi.name; 
			 }
			 else
			 {
				 MUserPointOfInterest poi = (MUserPointOfInterest)poiSortableObject;
				 item.mTextRight = poi.name;
			 }
			 mBasicListItems.add(item);
		 }
		 
		 // Add "Current map view" (only when it is the active location filter)
		 if (locationType == 3) {
			 item = new BasicListItemIO(
					 null,
					 getString(R.string.mobile_cg23_1ad3),
					 null);
			 // This row is built only when it is the active filter, so whenever it is shown it is
			 // checked.
			 item.mImageRight = mCheckItemDrawable;
			 mBasicListItems.add(item);
		 }
		 
		 // Add neighbourhoods header
		 if(neighbourhoods.size() > 0) {
			 // The header row has no object, and its title matches none of the click branches, so
			 // tapping it skips clearBounds and only closes the screen.
			 item = new BasicListItemIO(
					 null,
					 getString(R.string.mobile_cgg58_1ad3),
					 null);
			 mBasicListItems.add(item);
		 }
		 
		 // Add neighbourhoods list
		 for (MNeighbourhood neighbourhood : neighbourhoods) {
			 // Neighbourhood rows carry their MNeighbourhood as the object, which is how
			 // onListItemClick tells them apart from the fixed rows.
			 item = new BasicListItemIO(
					 neighbourhood,
					 neighbourhood.name,
					 null);
			 
			 // The check goes on the row whose neighbourhoodId equals the filter's current
			 // neighbourhood; with no neighbourhood set, no neighbourhood row is checked.
			 if(mSearchContext.mSearchFilter.mNeighbourhood != null && mSearchContext.mSearchFilter.mNeighbourhood.neighbourhoodId == neighbourhood.neighbourhoodId ) {
				 item.mImageRight = mCheckItemDrawable;
			 }
			 
			 mBasicListItems.add(item);
		 }
		 
		 mLocationFilterSelectorListItemAdapter = new LocationFilterSelectorListItemAdapter(
                 this,
                 0,
                 mBasicListItems);
		 
		 setListAdapter(mLocationFilterSelectorListItemAdapter);
	}

	@Override
	protected void onListItemClick(ListView l,
                                   View v,
                                   int position,
                                   long id) {
		
		// The adapter was built from mBasicListItems, so position selects the row that was tapped.
		final BasicListItemIO item = mBasicListItems.get(position);
		
		// Bounds are kept for the current map view and for the rows that set no other filter: the
		// neighbourhood header, and best nearby outside the city
		if(!item.mTitle.equals(getString(R.string.mobile_cg23_1ad3)) && !item.mTitle.equals(getString(R.string.mobile_cgg58_1ad3))
				&& (!item.mTitle.equals(getString(R.string.mobile_best_nearby_8e0)) || CityLocationHelper.isUserLocationInCity())) {
			mSearchContext.mSearchFilter.clearBounds();
		}
		
		
		// @formatter:off
		if(item.mObject == null) {
			if(item.mTitle.equals(getString(R.string.mobile_best_nearby_8e0))) {	// Best nearby
				
				// Returns without finishing, so the screen stays open and the filter is unchanged
				// when the user is not in the city. The bounds are kept as well.
				if (!CityLocationHelper.isUserLocationInCity()) {
					return;
				}
				
				bestNearbyLayoutClicked();
			}
			else if(item.mTitle.equals(getString(R.string.mw_common_1ad3))) {	// My custom home base
				
				// The stored preference is read as an Integer. Null means no home base is saved,
				// so the suggestion screen opens and this screen stays open without finish,
				// although the bounds were already cleared above.
				Integer homeBasePoiId = (Integer) PreferenceHelper.get(this, PreferenceConst.HOME_BASE_PREFERENCE);
				if(homeBasePoiId == null) {
					openHomeBaseInstantSearch();
					return;
				}
				
				nearMyHomeBaseClicked();
			}
			else if(item.mTitle.equals(getString(R.string.mobile_cg23_1ad3))) {	// Current Map view
				currentMapViewClicked();
			}
			else if(item.mTitle.equals(getString(R.string.mobile_cg2_135_fffff8e2) + " " + mAppContext.mCityName)) {	// Best in...
				// Matches only while mAppContext.mCityName is the same as when the rows were
				// built.
				bestInCityLayoutClicked();
			}
		}
		else { // Neighbourhood is selected
			final MNeighbourhood neighbourhood = (MNeighbourhood) item.mObject;
			mSearchContext.mSearchFilter.mNeighbourhood = neighbourhood;
			mSearchContext.mUserSelectedNeighbourhood = neighbourhood;
			// Picking a neighbourhood sets ranking sort and drops any user-selected home base.
			// Like currentMapViewClicked, it leaves mUserSelectedSortTypeLocation unchanged.
			mSearchContext.mSearchFilter.sortDescriptor.type = SortType.RANKING;
			mSearchContext.mUserSelectedHomeBase = null;
		}
		// @formatter:on
		
        finish();
	}
	
	/**
	 * Sorts by best fit, records that as the user's location sort choice, and clears the
	 * neighbourhood and home base selections.
	 */
	private void bestNearbyLayoutClicked() {
		mSearchContext.mSearchFilter.sortDescriptor.type = SortType.BEST_FIT;
		mSearchContext.mUserSelectedSortTypeLocation =  SortType.BEST_FIT;
		mSearchContext.mSearchFilter.mNeighbourhood = null;
		mSearchContext.mUserSelectedNeighbourhood = null;
		mSearchContext.mUserSelectedHomeBase = null;
	}
	
	/**
	 * Sets ranking sort and clears neighbourhood and home base. Bounds stay, because the click
	 * handler skips clearBounds for this row, and the recorded location sort type is not touched.
	 */
	private void currentMapViewClicked() {
		
		mSearchContext.mSearchFilter.sortDescriptor.type = SortType.RANKING;
		mSearchContext.mSearchFilter.mNeighbourhood = null;
		mSearchContext.mUserSelectedNeighbourhood = null;
		mSearchContext.mUserSelectedHomeBase = null;
		
	}
	
	/**
	 * Uses the same best-fit sort as the nearby choice, but stores the home base HomeBaseHelper
	 * returns now instead of clearing it. If that is null, the previous mUserSelectedHomeBase
	 * stays as it was.
	 */
	private void nearMyHomeBaseClicked() {
		
		mSearchContext.mSearchFilter.sortDescriptor.type = SortType.BEST_FIT;
		mSearchContext.mUserSelectedSortTypeLocation =  SortType.BEST_FIT;
		mSearchContext.mSearchFilter.mNeighbourhood = null;
		mSearchContext.mUserSelectedNeighbourhood = null;
		
		ILocationObject poiSortableObject  = HomeBaseHelper.getHomeBase(this);
		if(poiSortableObject != null) {
			mSearchContext.mUserSelectedHomeBase = poiSortableObject;
		} 
	}
	
	/**
	 * Ranking sort for the whole city, recorded as the user's location sort choice, with
	 * neighbourhood and home base cleared.
	 */
	private void bestInCityLayoutClicked() {
		mSearchContext.mSearchFilter.sortDescriptor.type = SortType.RANKING;
		mSearchContext.mUserSelectedSortTypeLocation =  SortType.RANKING;
		mSearchContext.mSearchFilter.mNeighbourhood = null;
		mSearchContext.mUserSelectedNeighbourhood = null;
		mSearchContext.mUserSelectedHomeBase = null;
		
	}
	
	/**
	 * Passes this class name in the intent_parent extra and starts without requesting a result, so
	 * any change shows here only through onStart rebuilding the list on return.
	 */
	public void openHomeBaseInstantSearch() {
	    final Intent intent = new Intent(this, HomeBaseSuggestionListActivity.class);
	    intent.putExtra("intent_parent", getClass().getName());

	    startActivity(intent);
	}
}
