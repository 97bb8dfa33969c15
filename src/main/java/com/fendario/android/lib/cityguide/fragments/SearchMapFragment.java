/*
 * Shows search results as markers on a map and keeps them in step with each new result set,
 * holding at most one selected marker with its callout. Panning far enough, zooming, recentring
 * and changing overlays all end in startNewSearch, which writes the visible bounds into the shared
 * search filter and asks the host activity to search. The activity then calls onFinishSearch,
 * which compares the new results with mSearchResultMarkersOnMap by unique entity key and updates
 * the map. The host activity must implement SearchMapFragmentCallbacks, and the helper modules
 * exist only after onViewCreated.
 */
package com.fendario.android.lib.cityguide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.overlay.MapMarker;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.SearchFragmentActivity;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.DrawableHelper;
import com.fendario.android.lib.cityguide.helpers.MapOverlayPopupHelper;
import com.fendario.android.lib.cityguide.helpers.MoveMapMarkerHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.SearchResultContainerIO;
import com.fendario.android.lib.cityguide.map.CGMapMarker;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.map.MapCallout;
import com.fendario.android.lib.cityguide.map.modules.CustomLocationModule;
import com.fendario.android.lib.cityguide.map.modules.HomeBaseModule;
import com.fendario.android.lib.cityguide.map.modules.NeighborhoodModule;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;
import com.fendario.android.lib.cityguide.views.MapCalloutView;
import com.fendario.android.lib.common.helpers.DebugHelper;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.utils.DrawUtils;
import com.fendario.android.lib.common.views.SlidingDrawerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMapFragment extends MapFragment implements MapOverlayPopupHelper.IMapOverlayController, MoveMapMarkerHelper.MoveMapMarkerListener{
	
	
	//start callback
	
	public interface SearchMapFragmentCallbacks {
		/**
		 * Every search this fragment starts calls this with false, after the current map bounds
		 * have been stored in the shared search filter.
		 */
		public void startNewSearch(boolean isPlaceActionTrigger);
		
		/**
		 * Called by onCalloutClicked when a callout tap lands outside the point-me-there strip. It
		 * receives the selected marker.
		 */
		public void onMapCalloutClick(MapMarker tag);
		
		/**
		 * Called when a callout tap lands in the point-me-there strip at the callout's left edge.
		 * It receives the marker's tag.
		 */
		public void onDetailFragmentPointMeThereClick(ILocationObject locationObject);
	}
	
	
	/**
	 * Shared singleton whose mSearchFilter is read and changed by most methods here, including
	 * paging, sorting, bounds and the merge flag.
	 */
	private SearchContextHelper mSearchContext;

	public SlidingDrawerView mSlidingDrawer = null;

	/**
	 * Null after onDestroy; startNewSearch and onCalloutClicked skip the callback in that case.
	 */
	private SearchMapFragmentCallbacks mCallbacks = null;

	/**
	 * Map centre at the last search started here, or at the first touch. While it is null,
	 * onMapStopPanning searches at once.
	 */
	private GeoPoint mLastSearchMapCenter = null;
	
	/**
	 * At most one marker is selected. setFocusOnMarker and unfocusMarker keep this field, the
	 * marker's focused flag and the callout overlay in step.
	 */
	private MapMarker mMarkerSelected;
	/**
	 * Inflated once in initMapCallout and reused for every later callout.
	 */
	private MapCalloutView mMapCalloutView;
	/**
	 * Created once. It is removed and added again as an overlay each time a marker is focused.
	 */
	private MapCallout mMapCallout;
	/**
	 * Search-result markers on the map, keyed by unique entity key. The comparison in
	 * onFinishSearch relies on this map matching what mOsmMapView shows.
	 */
	private final Map<String, MapMarker> mSearchResultMarkersOnMap = new HashMap<String, MapMarker>();
	
	/**
	 * Created in onViewCreated because each module takes the map view or this fragment.
	 */
	private NeighborhoodModule mNeighborhoodModule;
	private HomeBaseModule mHomeBaseModule;
	private CustomLocationModule mCustomLocationModule;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fails early, so the cast below and every later use of mCallbacks rely on the host type.
		if (!(getActivity() instanceof SearchMapFragmentCallbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		mSearchContext = SearchContextHelper.getInstance();
		mCallbacks = (SearchMapFragmentCallbacks) getActivity();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The overlayController image must exist in the layout built by the superclass, or
		// findViewById returns null.
		initOverlayButton(view);
		
		return view;
	}

	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		mNeighborhoodModule = new NeighborhoodModule(this, mOsmMapView);
		mHomeBaseModule = new HomeBaseModule(getActivity(), mOsmMapView);
		// Initialised here so that refreshHomeBase in onStart can use it.
		mHomeBaseModule.init();
		mCustomLocationModule = new CustomLocationModule(this);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start so the home base marker is current and a selection that pointed at
		// it moves to its new marker.
		refreshHomeBase();		
	}
	
	@Override
	public void onDestroy() {
		// store previous state of Utility SearchEntityType filter
		long filterUtility = mSearchContext.mSearchFilter.getSearchEntityTypeUtilities();
		// Saved while the activity is still attached, before mCallbacks is cleared and
		// super.onDestroy runs.
		PreferenceHelper.set(getActivity().getApplicationContext(), 
				PreferenceConst.PREVIOUS_MAP_STATE_FOR_UTILITIES, filterUtility);

		mCallbacks = null;			
		super.onDestroy();
	}
	
	

	/**
	 * Rules in order. A neighbourhood with polygon points frames the polygon. Otherwise, when
	 * trueIfOnPOIOnly is set and POIs are selected, it frames only plain hits: POIs that are not
	 * home base, not bookmarked and not recently checked in, plus tours that are not bookmarked;
	 * with none of these it frames all tracks and markers. Otherwise it frames tracks and markers,
	 * and when that returns false it falls back to the user location or the whole city.
	 */
	public void setCenterAndZoomOnOverlays(boolean trueIfOnPOIOnly) {
		
		// zoom on Neighborhood area
		if (mSearchContext.mSearchFilter.mNeighbourhood != null && mSearchContext.mSearchFilter.mNeighbourhood.polygonPoints != null && mSearchContext.mSearchFilter.mNeighbourhood.polygonPoints.size() > 0) {
			mOsmMapView.setCenterAndZoomOnPolygons();
		} else if(trueIfOnPOIOnly && mSearchContext.mSearchFilter.getPOISelectedCount() > 0) {
			List<MapMarker> markersToCenterOn = new ArrayList<MapMarker>();
			for(MapMarker marker: mOsmMapView.getMarkers()) {
				if(marker.getTag() instanceof MPointOfInterest && !mHomeBaseModule.isHomeBase((ILocationObject)marker.getTag())) {
					 MPointOfInterest poi = ((MPointOfInterest)marker.getTag());
					if(poi.mIsBookmarked==false && poi.mRecentCheckIn==null) 
						markersToCenterOn.add(marker);
				} else if (marker.getTag() instanceof MTour) {
					MTour tour = ((MTour) marker.getTag());
					if(tour.mIsBookmarked==false)
						markersToCenterOn.add(marker);
				}
			}
			if (markersToCenterOn.size()>0)	{
				mOsmMapView.setCenterAndZoomOnMarkers(markersToCenterOn);
			} else {
				// zoom on POI's and/or Search result
				mOsmMapView.setCenterAndZoomOnTracksAndMarkers();
			}
			
		} else if (mOsmMapView.setCenterAndZoomOnTracksAndMarkers() == false) {
			// nothing to zoom on: fall back to user location or entire city
			if (CityLocationHelper.isUserLocationInCity()) {
				setCenterAndZoomOnUserLocation();
			} else {
				setCenterAndZoomOnEntireCity();
			}
		}
	}
	
		
	/**
	 * Looks up the marker by unique entity key, which needs every map marker's tag to be an
	 * ILocationObject. A marker created here is added to the map but not to
	 * mSearchResultMarkersOnMap, so a later non-merging search does not remove it.
	 */
	public void setCenterAndFocusOnMarker(ILocationObject fromObject, boolean isWithUserLocation) {
		MapMarker markerToFocus = null;
		
		for (MapMarker item : mOsmMapView.getMarkers())  {
		    if (fromObject.getUniqueEntityKey().equals(((ILocationObject) item.getTag()).getUniqueEntityKey())) {
		    	markerToFocus = item;
		    	break;
		    }
		}
		
		if (markerToFocus == null) {
			markerToFocus = new CGMapMarker(fromObject);
			mOsmMapView.addMarker(markerToFocus);
		}
				
		if (CityLocationHelper.isUserLocationInCity() && isWithUserLocation) {
			// With no last known location this call moves nothing, and the map keeps its current
			// view.
			setCenterAndZoomMapOnMarkerAndLocation(markerToFocus, 0, 0);
		} else {
			mOsmMapView.setCenter(markerToFocus.getCoordinate());
		}
		
		setFocusOnMarker(markerToFocus);
		
	}
	
	
	// Called when start search is called
	public void onStartSearch() {		
	}

	// Called when end search is called
	public void onFinishSearch(SearchResultContainerIO result, boolean zoomOnContentResult) throws Exception {				
		// Holds every result by key; when a key appears in several lists, the later list
		// overwrites the earlier entry.
		Map<String, ILocationObject> markerKeys = new HashMap<String, ILocationObject>();
		// Holds a rank only for place, custom location and check-in results, and each list counts
		// from 0. For example, places A and B get 0 and 1, custom location C gets 0, and an ATM
		// gets no entry, so its marker gets a null position.
		Map<ILocationObject, Integer> markerPositions = new HashMap<ILocationObject, Integer>();
		List<MapMarker> newMarkersSearch = new ArrayList<MapMarker>();
		List<MapMarker> markersToRemove = new ArrayList<MapMarker>();
		MapMarker markerCurrent;
		int position = 0;

		for (ILocationObject place : result.mPlaceResult) {
			markerKeys.put(place.getUniqueEntityKey(), place);
			markerPositions.put(place, position++);
		}
		for (ILocationObject save : result.mSavedResult) {
			markerKeys.put(save.getUniqueEntityKey(), save);
		}
		for (ILocationObject atm:  result.mAtmResult) {
			markerKeys.put(atm.getUniqueEntityKey(), atm);
		}
		for (ILocationObject transit:  result.mTransitResult) {
			markerKeys.put(transit.getUniqueEntityKey(), transit);
		}
		
		position=0;
		for (ILocationObject loc: result.mCustomLocationResult) {
			markerKeys.put(loc.getUniqueEntityKey(), loc);
			markerPositions.put(loc, position++);
		} 

		position=0;
		for (ILocationObject chkin: result.mCheckInResult) {
			markerKeys.put(chkin.getUniqueEntityKey(), chkin);
			markerPositions.put(chkin, position++);
		} 

		// Remove markers not present in new search
		if (mSearchContext.mSearchFilter.mergePreviousSearch == false) {
			for (Map.Entry<String, MapMarker> entry : mSearchResultMarkersOnMap.entrySet()) {
				String key = entry.getKey();
				MapMarker marker = entry.getValue();
				if (markerKeys.containsKey(key) == false) {
					markersToRemove.add(marker);
				}
			}			
		}

		// And add new markers not already present
		for (Map.Entry<String, ILocationObject> entry : markerKeys.entrySet()) {
			String key = entry.getKey();			
			ILocationObject location = entry.getValue();			
			Integer pos = markerPositions.get(location); // returns null if position not available
			if (mSearchResultMarkersOnMap.containsKey(key) == false) { 
				// An object with a missing or zero latitude gets no marker and is not tracked, so
				// the next search tries it again. Only latitude is checked.
				if (location.getLatitude()==null || location.getLatitude().doubleValue() == 0){
					//do nothing
				} else if (!mHomeBaseModule.isHomeBase(location)){
					markerCurrent = new CGMapMarker(location, pos);
					newMarkersSearch.add(markerCurrent);

				}
			} else if (pos != null && !mSearchContext.mSearchFilter.mergePreviousSearch) {
				markerCurrent = mSearchResultMarkersOnMap.get(key);
				markerCurrent.setPosition(pos);
			} 
		}

		// Remove markers already on map but not in the new search
		mOsmMapView.removeMarkers(markersToRemove);

		// Add new markers just computed
		if (mSearchContext.mSearchFilter.mergePreviousSearch == true) {
			mOsmMapView.addMarkersFadeIn(newMarkersSearch);
		} else {
			mOsmMapView.addMarkers(newMarkersSearch);
		}

		// Remove map markers from list
		for (MapMarker marker : markersToRemove) { 
			mSearchResultMarkersOnMap.remove(((ILocationObject) marker.getTag()).getUniqueEntityKey());
		}

		// Add map markers to list
		for (MapMarker marker : newMarkersSearch) {			
			mSearchResultMarkersOnMap.put(((ILocationObject) marker.getTag()).getUniqueEntityKey(), marker);
		}
		
		// Keeps the selection across the update. A custom location or home base marker is focused
		// again, which rebuilds its callout. A regular marker that is no longer tracked, because
		// it was removed above or was never a result, is put back on the map and tracked.
		// Otherwise the tracked marker for that key, which may be a different object, becomes the
		// selection.
		if (mMarkerSelected != null){
			// Handle the selected marker 
			
			ILocationObject selectedLocationObj = (ILocationObject)mMarkerSelected.getTag();
			
			if (mCustomLocationModule.isCustomLocation(selectedLocationObj)
					|| mHomeBaseModule.isHomeBase(selectedLocationObj)
			) {
				setFocusOnMarker(mMarkerSelected);
			} else {
				// for regular pois
				MapMarker selectedMapMarker = mSearchResultMarkersOnMap.get(selectedLocationObj.getUniqueEntityKey());				
				if (selectedMapMarker == null) {
					// the marker was not in search results, add it
					mOsmMapView.addMarker(mMarkerSelected);					
					mSearchResultMarkersOnMap.put(selectedLocationObj.getUniqueEntityKey(), mMarkerSelected);
				} else {
					// set the marker selected in the search result list
					// this marker has the new position in ranking list					
					setFocusOnMarker(selectedMapMarker);
				}
			}		
			
		}
		
		//reset this flag
		mSearchContext.mSearchFilter.mergePreviousSearch = false;
		
		// Display boundary and button if it's a neighborhood search; the button looks at the map's
		// centre, so the map zooms on the results first
		mNeighborhoodModule.showNeighborhoodBoundary();
		if (zoomOnContentResult) {
			setCenterAndZoomOnOverlays(true);
		}
		mNeighborhoodModule.showRedoSearchButtonIfNeeded(new NeighborhoodModule.NeighborhoodModuleListener() {
			@Override
			public void onRedoSearchButtonClick() {
				startNewSearch();										
			}
		});		
		
		// Icons for every tracked marker are recomputed, because transit and ATM icons depend on
		// the current zoom level.
		updateMarkersDrawable(new ArrayList<MapMarker>(mSearchResultMarkersOnMap.values()));
	}
	
	
	/**
	 * Notes whether the selection is the home base, comparing keys without regard to case, before
	 * the module replaces its marker. If the home base key has changed, the selection is dropped.
	 * If the key is the same, the new home base marker is focused. If no home base marker remains,
	 * the selection is left as it is.
	 */
	public void refreshHomeBase() {
		boolean isHomeBaseSelected = false;
		
		ILocationObject markerSelected = null;
		MapMarker homeBaseMarker = mHomeBaseModule.getHomeBaseMarker();
		
		if (mMarkerSelected != null) {
			markerSelected  = (ILocationObject) mMarkerSelected.getTag();
		}		
		if (markerSelected != null && homeBaseMarker != null && markerSelected.getUniqueEntityKey().equalsIgnoreCase(((ILocationObject) mHomeBaseModule.getHomeBaseMarker().getTag()).getUniqueEntityKey())) {
			isHomeBaseSelected = true;
		}
		
		// refresh
		mHomeBaseModule.refreshHomeBase();
	
		// selection management
		homeBaseMarker = mHomeBaseModule.getHomeBaseMarker();
		if (isHomeBaseSelected && markerSelected != null 
				&& homeBaseMarker != null 
				&& !markerSelected.getUniqueEntityKey().equals(
						((ILocationObject) homeBaseMarker.getTag()).getUniqueEntityKey())){
			
			unfocusMarker();
		} else {
			if (homeBaseMarker != null && isHomeBaseSelected) {
				unfocusMarker();
				setFocusOnMarker(homeBaseMarker);
			}
		}
		
	}
	

	
	// MapView interface 
	
	
	@Override
	public void onMapStopPanning() {
		super.onMapStopPanning();
		
		// Sorting and paging are reset even when no search follows.
		mSearchContext.mSearchFilter.sortDescriptor.type = SortType.RANKING;
		mSearchContext.mSearchFilter.sortDescriptor.orderASC = true;
		mSearchContext.mSearchFilter.limitStart=0;
		
		if (mLastSearchMapCenter == null){
			startNewSearch();
		} else {
			// if center has moved for X% of the map size, launch a new search
			GeoPoint gCenter = mOsmMapView.getCenter();			
			Point oldPoint= mOsmMapView.geopointToPixelProjection(mLastSearchMapCenter);			
			Point newPoint = mOsmMapView.geopointToPixelProjection(gCenter);		
			// Half of 20% of the view size. On a 1080x1920 map this gives 108 and 192 pixels, so a
			// new search starts only when the centre moves more than 108 px sideways or 192 px
			// vertically from the last search centre.
			int width = (int) (mOsmMapView.getWidth() * 0.2)/2;
			int height = (int) (mOsmMapView.getHeight() * 0.2)/2;									
			
			if (newPoint.x < oldPoint.x - width || newPoint.x > oldPoint.x + width ||		
			newPoint.y < oldPoint.y - height || newPoint.y > oldPoint.y + height
			) {
				startNewSearch();
				
			}
		}
	}
	
	@Override
	public void onMapLongClick(MotionEvent event) {
		super.onMapLongClick(event);
		// The selection is cleared before the custom location module handles the long press.
		unfocusMarker();
		mCustomLocationModule.onMapLongClick(event, mOsmMapView);
	}
	
	@Override
	public void onMapDraw(Canvas canvas) {
		super.onMapDraw(canvas);
		mCustomLocationModule.onMapDraw(canvas);
	}

	@Override
	public boolean onMapTouchEvent(MotionEvent event) {
		//initSearchMapCenter.
		if (mLastSearchMapCenter == null){
			// Records a reference centre on the first touch, so the pan that follows is measured
			// against it instead of searching at once.
			mLastSearchMapCenter = mOsmMapView.getCenter();
		}
		// The custom location module sees the event first. If it consumes the event, the
		// short-circuit skips the superclass.
		return (mCustomLocationModule.onMapTouchEvent(event) || super.onMapTouchEvent(event));
	}
	
	@Override
	public void onMapZoomChanged(int zoom) {
		super.onMapZoomChanged(zoom);		
		// Every zoom change starts a search, with no distance check.
		startNewSearch();
		DebugHelper.LogMemoryUsed();
	}
	
	
	/**
	 * Order matters here. The activity reads the bounds from the shared filter, so they are
	 * written before the callback fires.
	 */
	private void startNewSearch(){
		mLastSearchMapCenter = mOsmMapView.getCenter();			
		setMapBoundInSearchContext();
		if (mCallbacks != null) {
			mCallbacks.startNewSearch(false);
		}
	}

	private void setMapBoundInSearchContext(){
		// The array order is [0] max latitude, [1] max longitude, [2] min latitude, [3] min
		// longitude, the same order getBBoxFocusMarker returns.
		Double[] points = getMapBounds();
		SearchContextHelper searchContext = SearchContextHelper.getInstance();
		searchContext.mSearchFilter.setMinLat(points[2]);
		searchContext.mSearchFilter.setMaxLat(points[0]);	
		searchContext.mSearchFilter.setMinLon(points[3]);
		searchContext.mSearchFilter.setMaxLon(points[1]);
	}

	/**
	 * Widens the marker's box to include the last known location, then zooms and centres on the
	 * box. For example, a marker at 48.85, 2.35 and a location at 48.86, 2.30 give [48.86, 2.35,
	 * 48.85, 2.30].
	 */
	protected void setCenterAndZoomMapOnMarkerAndLocation(MapMarker markerToFocus, int viewPaddingWidthInPixel, int viewPaddingHeightInPixel) {
		Double[] bbox = getBBoxFocusMarker(markerToFocus);	
		Location currentLocation = mAppContext.mLocationListener.getLastKnownLocation();		

		if (currentLocation != null && bbox != null) {
			// Set max and min lat and lon from the pois and current location
			if (bbox[0] == null || bbox[0] < currentLocation.getLatitude()) bbox[0] = currentLocation.getLatitude();
			if (bbox[1] == null || bbox[1] < currentLocation.getLongitude()) bbox[1] = currentLocation.getLongitude();
			if (bbox[2] == null || bbox[2] > currentLocation.getLatitude()) bbox[2] = currentLocation.getLatitude();
			if (bbox[3] == null || bbox[3] > currentLocation.getLongitude()) bbox[3] = currentLocation.getLongitude();

			mOsmMapView.setZoom(bbox[0], bbox[1], bbox[2], bbox[3], viewPaddingWidthInPixel, viewPaddingHeightInPixel);
			mOsmMapView.setCenter(bbox[0], bbox[1], bbox[2], bbox[3]);

		} 
	}
	
	/**
	 * Each init flag is false, so each condition holds and all four bounds take the focused
	 * marker's coordinate. Dividing by 1E6 turns microdegrees into degrees, so 48856600 becomes
	 * 48.8566.
	 */
	private Double[] getBBoxFocusMarker(MapMarker markerToFocus) {
		
		Integer maxLat = null;
		boolean maxLatInit = false;
		Integer maxLon = null;
		boolean maxLonInit = false;
		Integer minLat = null;
		boolean minLatInit = false;
		Integer minLon = null;
		boolean minLonInit = false;
		
		Integer lat;
		Integer lon;
		
		// set focused marker coordinates
		GeoPoint geoPoint = markerToFocus.getCoordinate();
		lat = geoPoint.getLatitudeE6();
		lon = geoPoint.getLongitudeE6();
		
		// Set max and min lat and lon from markers		
		if (maxLatInit == false || maxLat < lat) { maxLat = lat;}
		if (maxLonInit == false || maxLon < lon) { maxLon = lon;}
		if (minLatInit == false || minLat > lat) { minLat = lat;}
		if (minLonInit == false || minLon > lon) { minLon = lon;} 
			
		// Return double value bbox		
		if (maxLat == null || maxLon == null || minLat == null || minLon == null) {
			return null;
		} else {
			return new Double[]{ maxLat / 1E6, maxLon / 1E6, minLat / 1E6, minLon / 1E6}; 
		}
	}
	
	
	// Map Overlay management
	
	private void initOverlayButton(View rootView) {
		mMapToolbarView.setOverlayControllerButtonVisibility(true);
		final ImageView overlayController = (ImageView) rootView.findViewById(R.id.overlayController);
		overlayController.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup reports back through onMapOverlayOKButtonClick on this fragment.
				MapOverlayPopupHelper.showPopup(getActivity(), SearchMapFragment.this);
			}
		});
	}

	
	// MapOverlayPopupHelper.IMapOverlayController interface
	@Override
	public void onMapOverlayOKButtonClick(boolean contentHasChanged) {
		// update the map
		if (mCallbacks != null && contentHasChanged) {			
			// With more than one POI type selected the whole filter is cleared; otherwise only the
			// search text is removed.
			if (mSearchContext.mSearchFilter.isMoreThanOnePOISelected()) {
				mSearchContext.mSearchFilter.clearFilter();
			} else {
				mSearchContext.mSearchFilter.unsetText();
			}
			
			// Sets the priority type from utilities when no POI type is selected, and from the
			// selected POI types otherwise.
			if (mSearchContext.mSearchFilter.getPOISelectedCount() == 0) {
				mSearchContext.mSearchFilter.prioritySearchEntityType = mSearchContext.mSearchFilter.getSearchEntityTypeUtilities();
			} else {
				mSearchContext.mSearchFilter.prioritySearchEntityType = mSearchContext.mSearchFilter.getSearchEntityTypePOISelected();
			}
			startNewSearch();			
		}
		
	}
	
	
	/**
	 * Only shows the boundary here; no search is started.
	 */
	public void onSearchFilterSearchButtonClick() {
		// display boundary and button if it's a neighborhood search
		if (mSearchContext.mSearchFilter.mNeighbourhood != null) {
			mNeighborhoodModule.showNeighborhoodBoundary();
		}
		
	}
	
	
	

	/**
	 * Markers whose tag matches none of these types keep their current drawable.
	 */
	private void updateMarkersDrawable(List<MapMarker> markers) {
		Object objectTag;
		int mapZoomLevel;
		
		mapZoomLevel = mOsmMapView.getZoomLevel();
		for (MapMarker marker : markers) {
			objectTag = marker.getTag();
			if (objectTag instanceof MPointOfInterest) {
				DrawableHelper.setDrawableMarkerForPoi((MPointOfInterest) objectTag, marker);
			} else if (objectTag instanceof MTransitStop) {
				DrawableHelper.setTransitMarker((MTransitStop) objectTag, marker, mapZoomLevel);
			} else if (objectTag instanceof MAtm) {
				DrawableHelper.setAtmMarker(marker, mapZoomLevel);
			} else if	(objectTag instanceof MTour) {
				DrawableHelper.setDrawableMarkerForTour((MTour) objectTag, marker);
			} else if	(objectTag instanceof MUserPointOfInterest) {
				DrawableHelper.setDrawableMarkerForUserPOI((MUserPointOfInterest) objectTag, marker);
			}
		}
	}
	
	@Override
	public void onCurrentLocationButtonClicked() {			
		super.onCurrentLocationButtonClicked();
		// After the map recentres on the user, the new area is searched.
		startNewSearch();
	}
	
	
	
	//MAP MARKERS AND CALLOUT MANAGEMENT
	
	private void initMapCallout(MapMarker marker) {		
		// Errors, including running out of memory, are printed and swallowed, which can leave a
		// focused marker with no callout.
		try {			
			if (mMapCalloutView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mMapCalloutView = (MapCalloutView) inflater.inflate(R.layout.map_callout, null);			
			}
			
			// the callout view is set up according to the type of the location object
			mMapCalloutView.initViewForLocationObject(marker.getTag());
				
			if (mMapCallout == null) {
				mMapCallout = new MapCallout(mOsmMapView);
			} else {
				// An existing callout is taken off the map before it is built again for the new
				// marker.
				hideMapCallout();
			}	
		
			mMapCallout.initCallout(mMapCalloutView, marker);
			mOsmMapView.addOverlay(mMapCallout);
		} catch (Exception e) {
			e.printStackTrace();
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
	}
	
	private void hideMapCallout() {
		try {	
			if (mMapCallout != null) {
				((BitmapDrawable) mMapCallout.getDrawable()).getBitmap().recycle();
				mOsmMapView.removeOverlay(mMapCallout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no marker is selected.
	 */
	private void unfocusMarker() {
		if (mMarkerSelected != null) {
			mMarkerSelected.setFocused(false);
			hideMapCallout();
			mMarkerSelected = null;
		}
	}
	
	
	@Override
	public void onMapSingleTapConfirmed(MotionEvent event) {
		super.onMapSingleTapConfirmed(event);
		
		// A tap on the callout keeps the selection, while any other tap clears it.
		if (mMapCallout == null || !mMapCallout.isCalloutTapped(event)) {
			hideMapCallout();
			unfocusMarker();
			System.out.println(" unfocusMarker ");
		}
	}

	@Override
	public void onMapMarkerTap(MapMarker overlayItem) {
		try {
			
			setFocusOnMarker(overlayItem);							
			// Runs after focusing, because it measures the callout view that initMapCallout has
			// just set up.
			moveMapIfCalloutIsNotVisible(overlayItem);

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	private void setFocusOnMarker(MapMarker markerToFocus) {
		// The previous marker is unfocused first, which also removes its callout. Focusing the
		// same marker again rebuilds its callout.
		unfocusMarker();		
		mMarkerSelected = markerToFocus;
		mMarkerSelected.setFocused(true);
		initMapCallout(markerToFocus);
	}
	
	
	private void moveMapIfCalloutIsNotVisible(MapMarker markerToFocus) {
		if (mMapCalloutView==null){
			return;
		}
		
		final int topEdge;
		final int bottomEdge;
		final int leftEdge;
		final int rightEdge;	
		int offsetX;
		int offsetY;
		final int offset;
		final GeoPoint g;
		Point p;
		
		if (mMapCalloutView != null) {			
			g = markerToFocus.getCoordinate(); 
			p = mOsmMapView.geopointToPixelProjection(g);
			
			// The callout sits centred above the marker's focused icon. For example, with
			// p=(100,300), a 400x200 callout and a 50 px icon, the edges are left -100, right 300,
			// top 50 and bottom 250.
			topEdge = p.y - mMapCalloutView.getHeight() - markerToFocus.getDrawableFocused().getIntrinsicHeight();
			leftEdge = p.x - mMapCalloutView.getWidth()/2;
			rightEdge = p.x + mMapCalloutView.getWidth()/2;
			bottomEdge = p.y - markerToFocus.getDrawableFocused().getIntrinsicHeight();
			offset = (int) DrawUtils.getPixelsFromDip(50, getResources());
		
			offsetX = 0 ;
			offsetY = 0 ;
			
			// Continuing the example, a left edge of -100 gives offsetX 100. If both horizontal
			// edges overflow, the right-edge check runs last and wins.
			if (leftEdge<0) {
				offsetX = -leftEdge;						
			}
			
			if (rightEdge > mOsmMapView.getRight()) {
				offsetX = mOsmMapView.getRight() - rightEdge;
			}
				
				
			if (bottomEdge > mOsmMapView.getBottom() - offset) {
				offsetY = mOsmMapView.getBottom() - bottomEdge - offset; 								
			}
			
			// The top check runs after the bottom check, so it wins when both fail. With a 150 px
			// margin, a top edge of 50 gives offsetY 100.
			if (topEdge < mOsmMapView.getTop() + offset) {
				offsetY = - topEdge + offset; 								
			}
			
			if (offsetX != 0 || offsetY != 0 ) {
				System.out.println("moving map");				
				
				mOsmMapView.animateTranslation(offsetX, offsetY, 1200, new OsmMapView.OnAnimateTranslationListener() {				 
					@Override
					public void onAnimateTranslationEnds() {  
						// After the pan, the new results merge with the markers already shown, so
						// the selected marker and its callout stay in place.
						mSearchContext.mSearchFilter.mergePreviousSearch = true;
						startNewSearch();										
						
					}
				});							
			}
		}
	}
	
	
	private void onCalloutPointMeThereClicked(MapMarker marker) {
		try {
			ILocationObject item = (ILocationObject) marker.getTag();
			mCallbacks.onDetailFragmentPointMeThereClick(item);			
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
		
	@Override
	public void onMapCalloutTap(MotionEvent event) {
		if ((event != null) && (mMapCallout!= null)) {
			
			int xMin;
			int xMax;									
			
			// Only the x coordinate is tested, against a callout width of intrinsic width times
			// screen density centred on the callout's point. For example, p.x=500, width 200 and
			// density 2 give xMin 300 and xMax 700. With a 120 px strip, taps at 300 to 420 go to
			// point-me-there and the rest up to 700 open the callout.
			int pointMeThereLayoutWidth = mMapCalloutView.findViewById(R.id.pointMeThereLayout).getWidth();
			Point p = mOsmMapView.geopointToPixelProjection(mMapCallout.getCoordinate());
			
			xMin = (p.x - (Math.round(mMapCallout.getDrawable().getIntrinsicWidth() * getResources().getDisplayMetrics().density ))/2);
			xMax = (p.x + (Math.round(mMapCallout.getDrawable().getIntrinsicWidth() * getResources().getDisplayMetrics().density ))/2);
			
			if (	(xMin + pointMeThereLayoutWidth >= event.getX()) && 
					(xMin <= event.getX())
			) {
				onCalloutPointMeThereClicked(mMarkerSelected);
				
			} else if (
					(xMax >= event.getX()) && 
					(xMin <= event.getX())
			) {
				onCalloutClicked(mMarkerSelected);
			}
		}	
	}
	
	
	private void onCalloutClicked(MapMarker marker) {		
		if (mCallbacks != null) {
			mCallbacks.onMapCalloutClick(marker); 
		}
	}
	
	@Override
	public void onMapMarkerMoved(MapMarker marker) {
		// Selecting the moved marker rebuilds its callout at the new position.
		setFocusOnMarker(marker);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Acts only on a successful custom location request. The selection is cleared before the
		// module runs.
		if (requestCode == SearchFragmentActivity.REQUEST_CODE_CUSTOM_LOCATION && resultCode == Activity.RESULT_OK) {
			unfocusMarker();
			mCustomLocationModule.onActivityResult(data, mOsmMapView, new CustomLocationModule.CustomLocationModuleListener() {				
				@Override
				public void onCustomLocationCreated(MapMarker newUserPoiMarker) {
					List<MapMarker> markersToAdd = new ArrayList<MapMarker>();
					markersToAdd.add(newUserPoiMarker);
					mOsmMapView.addMarkersFadeIn(markersToAdd);
					// Once tracked, the new marker is treated like a search result, so a later
					// non-merging search removes it if its key is missing from the results.
					mSearchResultMarkersOnMap.put(((ILocationObject) newUserPoiMarker.getTag()).getUniqueEntityKey(), newUserPoiMarker);
				}
			});
		}		
	}
	

}
