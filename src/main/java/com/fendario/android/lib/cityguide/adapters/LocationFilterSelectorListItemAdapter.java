/*
 * Builds the rows of a location filter chooser whose items are BasicListItemIO entries, taking its
 * strings and resources from the LocationFilterSelectorActivity that must be passed in as the
 * context. Items that carry an object are treated as neighbourhoods. Items without one are told
 * apart by comparing their title with three localised strings, and the match picks a special
 * layout. Rows are then greyed, checked or marked as holding the current location, and later steps
 * override the colours and subtitle text set by earlier ones.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.utils.PolygonUtils;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.LocationFilterSelectorActivity;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.io.BasicListItemIO;
import com.fendario.android.lib.cityguide.models.MNeighbourhood;

import java.util.List;

public class LocationFilterSelectorListItemAdapter extends ListItemAdapter<BasicListItemIO>{
	private LocationFilterSelectorActivity mParentActivity;

	public LocationFilterSelectorListItemAdapter(Context context, int textViewResourceId, List<BasicListItemIO> basicListItems) {
		super(context, textViewResourceId, basicListItems);
		// The cast fails with a ClassCastException unless the adapter is built from that activity.
		mParentActivity = (LocationFilterSelectorActivity)context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    // A new view is inflated on every call and convertView is ignored, so no recycled state
	    // needs resetting.
	    View view = mLayoutInflater.inflate(R.layout.location_filter_select_row, null);
		BasicListItemIO item = getItem(position);
        MNeighbourhood neighbourhood = null;

		// Any non-null mObject is cast to MNeighbourhood; another type here would throw.
		if (item.mObject != null) {
		    neighbourhood = (MNeighbourhood)item.mObject;
        } else {
			if (item.mTitle.equals(mParentActivity.getString(R.string.mobile_best_nearby_8e0))) {
			    view = mLayoutInflater.inflate(R.layout.best_nearby_select_row, null);
			    view.findViewById(R.id.currentLocationIcon).setVisibility(View.VISIBLE);
			} else if (item.mTitle.equals(mParentActivity.getString(R.string.mw_common_1ad3))) {
			    view = mLayoutInflater.inflate(R.layout.home_base_select_row, null);
			} else if (item.mTitle.equals(mParentActivity.getString(R.string.mobile_cgg58_1ad3))) {
			    // The header layout gets no holder or binding and is returned as it is.
			    view = mLayoutInflater.inflate(R.layout.neighborhood_header, null);
			    return view;
			}
		}
		ViewHolder holder = new ViewHolder();
		holder.checkMark = (ImageView)view.findViewById(R.id.checkMark);
		holder.locationText = (TextView)view.findViewById(R.id.locationText);
		holder.locationSubText = (TextView)view.findViewById(R.id.locationSubText);

		view.setTag(holder);
		holder.locationText.setText(item.mTitle);

		if (item.mTextRight != null) {
			    holder.locationSubText.setVisibility(View.VISIBLE);
			    holder.locationSubText.setText(item.mTextRight);
		}

		// The best nearby row is greyed when the user is outside the city; its subtitle explains
		// why, using one text when no location is known and another followed by the city name when
		// one is.
		if(item.mTitle.equals(mParentActivity.getString(R.string.mobile_best_nearby_8e0)) && !CityLocationHelper.isUserLocationInCity()) {
            view.setBackgroundColor(Color.WHITE);
		    holder.locationSubText.setVisibility(View.VISIBLE);
		    holder.locationSubText.setTextColor(Color.LTGRAY);
            holder.locationText.setTextColor(Color.LTGRAY);
		    if(CGContext.getInstance().mLocationListener.getLastKnownLocation() == null) {
		        holder.locationSubText.setText(mParentActivity.getString(R.string.Mobile_city4_ffffe1ad));
		    } else {
		        holder.locationSubText.setText(mParentActivity.getString(R.string.mobile_city12_ffffe1ad) + " " + CGContext.getInstance().mCityName);
		    }
		}

		// INVISIBLE keeps the check mark's space so unchecked rows stay aligned; a non-null
		// mImageRight marks the selected row, and its dark green runs after the grey above, so it
		// wins.
		holder.checkMark.setVisibility(View.INVISIBLE);
		if (item.mImageRight != null) {
			holder.checkMark.setVisibility(View.VISIBLE);
            holder.locationText.setTextColor(mParentActivity.getResources().getColor(R.color.dark_green));
            holder.locationSubText.setTextColor(mParentActivity.getResources().getColor(R.color.dark_green));
		}
		// mCurrentLocation is inherited; the GeoPoint takes microdegrees, so latitude 48.8566
		// becomes 48856600 after truncation by the int cast.
		if ((mCurrentLocation != null) && (neighbourhood != null)) {
            GeoPoint loc = new GeoPoint((int)(mCurrentLocation.getLatitude()*1E6),(int)(mCurrentLocation.getLongitude()*1E6));
		    // A location inside the neighbourhood polygon replaces any mTextRight subtitle with
		    // the current location text.
		    if (PolygonUtils.isPointInsidePolygon(neighbourhood.polygonPoints, loc)) {
		        holder.locationSubText.setVisibility(View.VISIBLE);
		        holder.locationSubText.setText(mParentActivity.getResources().getString(R.string.mobile_city3_ffffe1ad));
		    }
		}

		return view;
	}

    private static class ViewHolder {
        ImageView checkMark;
        TextView locationText;
        TextView locationSubText;
    }
}
