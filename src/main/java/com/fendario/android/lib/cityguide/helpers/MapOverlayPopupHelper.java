/*
 * Builds a list of map overlay categories and shows it as a single-choice dialog; each row is a
 * MapOverlayListItemIO pairing a SearchEntityType value with a label, an icon and normal and
 * pressed background drawables. The transit and ATM rows appear only when CGContext's city stats
 * count at least one transit line or ATM. The search filter's entity type is read when the dialog
 * opens and again on OK, and the IMapOverlayController is told whether the two differ; nothing in
 * this class writes that value.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.MapOverlayListItemAdapter;
import com.fendario.android.lib.cityguide.io.MapOverlayListItemIO;
import com.fendario.android.lib.cityguide.services.thrift.gen.SearchEntityType;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.util.ArrayList;

/**
 * Helper class to show the map overlay popup.
 *
 */
public class MapOverlayPopupHelper {
	/**
	 * Callback for the dialog's OK button; changed is true when the search filter's entity type
	 * differs from the value read when the dialog opened.
	 */
	public interface IMapOverlayController {
		void onMapOverlayOKButtonClick(boolean changed);
	}

	public static void showPopup(Activity activity, final IMapOverlayController mapController) {
		// This snapshot of the current type is kept final so the OK listener can compare it with
		// the type at click time.
		final long searchEntityTypeSaved = SearchContextHelper.getInstance().mSearchFilter.searchEntityType;

		// Now build the list of overlay options
		ArrayList<MapOverlayListItemIO> list = new ArrayList<MapOverlayListItemIO>();

		Resources res = activity.getResources();
		// Strings, the adapter and preferences use the application context, and the listeners
		// capture only that context; the activity just supplies resources and hosts the dialog.
		final Context context = activity.getApplicationContext();
		// Saved places
		MapOverlayListItemIO savedPlacesListItemIO = new MapOverlayListItemIO(
				SearchEntityType.SAVE.getValue(),
				context.getString(R.string.mobile_cg8_1ad3),
				res.getDrawable(R.drawable.map_overlay_menu_poi_icon_saved),
				R.drawable.map_overlay_menu_cell_background_group_top,
				R.drawable.map_overlay_menu_cell_background_group_top_down);
		// Rows form visual groups through their background pairs: saved places take the group's
		// top style, check-ins the middle one and custom locations the bottom one, which closes
		// the first group.
		list.add(savedPlacesListItemIO);

		// Check-ins
		MapOverlayListItemIO checkInListItemIO = new MapOverlayListItemIO(SearchEntityType.CHECK_IN.getValue(),
				context.getString(R.string.common_9ba),
				res.getDrawable(R.drawable.icon_checkin_on_list),
				R.drawable.map_overlay_menu_cell_background_group_medium,
				R.drawable.map_overlay_menu_cell_background_group_medium_down);
	    list.add(checkInListItemIO);

		// Custom locations
		MapOverlayListItemIO customLocationListItemIO = new MapOverlayListItemIO(SearchEntityType.CUSTOM_LOCATION.getValue(),
				context.getString(R.string.mobile_cg2_85_fffff8e2),
				res.getDrawable(R.drawable.icon_type_ahead_custom),
				R.drawable.map_overlay_menu_cell_background_group_bottom,
				R.drawable.map_overlay_menu_cell_background_group_bottom_down);
	    list.add(customLocationListItemIO);

	    // Transit and ATM make a second group styled top and bottom, and each keeps its own style
	    // when the other is left out. For example, a city with ATMs but zero transit lines shows
	    // the ATM row alone with bottom backgrounds.
	    if (CGContext.getInstance().mCityStats.numTransitLines > 0) {
	    	// Subway
	    	MapOverlayListItemIO subwayListItemIO = new MapOverlayListItemIO(
					SearchEntityType.TRANSIT.getValue(),
					context.getString(R.string.mobile_cg7_1ad3),
					res.getDrawable(R.drawable.map_overlay_menu_poi_icon_metro),
					R.drawable.map_overlay_menu_cell_background_group_top,
					R.drawable.map_overlay_menu_cell_background_group_top_down);
			list.add(subwayListItemIO);
	    }

	    if (CGContext.getInstance().mCityStats.numAtms > 0) {
	    	// ATMs
	    	MapOverlayListItemIO atmListItemIO = new MapOverlayListItemIO(
					SearchEntityType.ATM.getValue(),
					context.getString(R.string.mobile_cg2_80_fffff8e2),
					res.getDrawable(R.drawable.icon_map_overlay_menu_atm),
					R.drawable.map_overlay_menu_cell_background_group_bottom,
					R.drawable.map_overlay_menu_cell_background_group_bottom_down);
	    	list.add(atmListItemIO);

	    }
	    // Restaurants
	    MapOverlayListItemIO restaurantsListItemIO = new MapOverlayListItemIO(
				SearchEntityType.RESTAURANT.getValue(),
				context.getString(R.string.mobile_cg2_138_fffff8e2),
				res.getDrawable(R.drawable.map_overlay_menu_poi_icon_restaurants),
				R.drawable.map_overlay_menu_cell_background_group_top,
				R.drawable.map_overlay_menu_cell_background_group_top_down);
		// Opens the third group: seven rows that are always shown, from restaurants (top) through
		// five middle rows to bookable attractions (bottom).
		list.add(restaurantsListItemIO);

	    // Hotels
	    MapOverlayListItemIO hotelsListItemIO = new MapOverlayListItemIO(
				SearchEntityType.HOTEL.getValue(),
				context.getString(R.string.SAT_ta_hotels_tab_ffffffe6),
				res.getDrawable(R.drawable.map_overlay_menu_poi_icon_hotels),
				R.drawable.map_overlay_menu_cell_background_group_medium,
				R.drawable.map_overlay_menu_cell_background_group_medium_down);
	    list.add(hotelsListItemIO);

	    // Attractions
	    MapOverlayListItemIO attractionsListItemIO = new MapOverlayListItemIO(
				SearchEntityType.ATTRACTION.getValue(),
				context.getString(R.string.mobile_attractions_8e0),
				res.getDrawable(R.drawable.map_overlay_menu_poi_icon_attractions),
				R.drawable.map_overlay_menu_cell_background_group_medium,
				R.drawable.map_overlay_menu_cell_background_group_medium_down);
		list.add(attractionsListItemIO);

	    // Tours
	    MapOverlayListItemIO tourListItemIO = new MapOverlayListItemIO(
				SearchEntityType.TOUR.getValue(),
				context.getString(R.string.mobile_cgg216_1ad3),
				res.getDrawable(R.drawable.map_overlay_menu_poi_icon_tours),
				R.drawable.map_overlay_menu_cell_background_group_medium,
				R.drawable.map_overlay_menu_cell_background_group_medium_down);
		list.add(tourListItemIO);

	    // Nightlife
	    MapOverlayListItemIO nightLifeListItemIO = new MapOverlayListItemIO(
				SearchEntityType.NIGHTLIFE.getValue(),
				context.getString(R.string.Mobile_CGEm3_ffffe1ad),
				res.getDrawable(R.drawable.map_overlay_menu_poi_icon_nightlives),
				R.drawable.map_overlay_menu_cell_background_group_medium,
				R.drawable.map_overlay_menu_cell_background_group_medium_down);
		list.add(nightLifeListItemIO);

	    // Shopping
	    MapOverlayListItemIO shoppingListItemIO = new MapOverlayListItemIO(
				SearchEntityType.SHOPPING.getValue(),
				context.getString(R.string.prodp13n_war_shopping_341),
				res.getDrawable(R.drawable.map_overlay_menu_poi_icon_shopping),
				R.drawable.map_overlay_menu_cell_background_group_medium,
				R.drawable.map_overlay_menu_cell_background_group_medium_down);
		list.add(shoppingListItemIO);

		// Bookable Attractions
		MapOverlayListItemIO bookableAttractionListItemIO = new MapOverlayListItemIO(
				SearchEntityType.TICKET_TOUR.getValue(),
				context.getString(R.string.mobile_cgg56_1ad3),
				res.getDrawable(R.drawable.map_overlay_menu_poi_icon_ticket_tours),
				R.drawable.map_overlay_menu_cell_background_group_bottom,
				R.drawable.map_overlay_menu_cell_background_group_bottom_down);
		list.add(bookableAttractionListItemIO);

		// The list order is the display order, 10 to 12 rows. The dialog preselects position 0,
		// the saved places row, and registers no click listener of its own.
		final MapOverlayListItemAdapter mapOverlayListAdapter = new MapOverlayListItemAdapter(context, R.layout.overlay_list_item, list);

		// Display it in a dialog
		new AlertDialog.Builder(activity)
            .setTitle(R.string.mobile_display_on_map_26e8)
           .setSingleChoiceItems(mapOverlayListAdapter, 0, null)
            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Every row layout must contain a CheckBox with id checkBoxButton, or this
					// line throws. This listener only ever checks the box and ignores position and
					// id.
					CheckBox checkBoxButton = (CheckBox )(view.findViewById(R.id.checkBoxButton));
					parent.invalidate();
					checkBoxButton.setChecked(true);
				}

				// Required by the interface; a cleared selection changes nothing.
				public void onNothingSelected(AdapterView<?> parent) {
				}
            }
           )
            .setNeutralButton(R.string.OVwhitelist_ok_ffffea3f, new DialogInterface.OnClickListener() {
            	// Only this neutral button reports to the controller; closing the dialog by back
            	// or by an outside touch calls nothing.
            	public void onClick(DialogInterface dialog, int which) {
					// If the mapping type has changed, tell the listener
					if (searchEntityTypeSaved == SearchContextHelper.getInstance().mSearchFilter.searchEntityType) {
						// Equal types mean the overlay choice was left unchanged.
						mapController.onMapOverlayOKButtonClick(false);
					} else {
						mapController.onMapOverlayOKButtonClick(true);
					}

					// Mark the map overlay tooltip as already shown, if needed
					Boolean tooltipShown = (Boolean)PreferenceHelper.get(context, PreferenceConst.OVERLAY_TOOLTIP_SHOWN_ALREADY);
					// A null result counts as not shown. The write happens only until the flag is
					// true, so later OK presses skip it.
					if (tooltipShown == null || !tooltipShown) {
						PreferenceHelper.set(context, PreferenceConst.OVERLAY_TOOLTIP_SHOWN_ALREADY, true);
					}
            	}
           })

           .create()
           .show();

	}
}
