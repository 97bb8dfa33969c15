/*
 * Builds the rows of an instant search suggestion list from MKeywordContext items: each row shows
 * the item's full text, an icon or a subtitle picked from its entityType bits, an optional
 * address, and a distance label. getView recycles row views through a ViewHolder stored in the
 * view tag, so every field it touches is reset or overwritten on each call. The query used for
 * highlighting is held in mQuery, which the constructor sets and update replaces along with the
 * whole item list. Distance text is produced by one DistanceHelper that is shared across all rows
 * and reused for each one.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.models.MKeywordContext;
import com.fendario.android.lib.common.helpers.DistanceHelper;
import com.fendario.android.lib.common.utils.StringUtils;

import java.util.List;

public class InstantSearchListItemAdapter extends ListItemAdapter<MKeywordContext> {
	/**
	 * Search text used to highlight matches in each name; when it is null the name text and colour
	 * are not set at all.
	 */
	private String mQuery;
	private int mCategoriesTextColor;
	private int mDefaultTextcolor;
	private String mStringSeeAll;
	private String mStringSearchFor;
	private String mStringRestaurants;
	private DistanceHelper mDistanceHelper;

	public InstantSearchListItemAdapter(Context context, int textViewResourceId, List<MKeywordContext> keywordContexts, String query) {
		super(context, textViewResourceId, keywordContexts);
		mQuery = query;
		// Colour for rows matched by the category mask in getView; the other rows are reset to
		// mDefaultTextcolor.
		mCategoriesTextColor = context.getResources().getColor(R.color.ta_green);
        mDefaultTextcolor = Color.BLACK;
        // Localised prefixes are loaded once here so getView only joins strings with spaces.
        mStringSeeAll = getContext().getString(R.string.comm_si_ffffe958);
        mStringRestaurants = getContext().getString(R.string.mobile_cg2_138_fffff8e2);
        mStringSearchFor = getContext().getString(R.string.homepage_1ad3);
        // One helper for the whole adapter: updateProximity stores a distance in it and reads the
        // formatted text back right away, so the two calls must stay together.
        mDistanceHelper = new DistanceHelper(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is given; the holder caches the four
		// child views so they are not looked up again.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.instant_search_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.title);
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			holder.subtitle = (TextView)convertView.findViewById(R.id.title2);
			holder.proximity = (TextView)convertView.findViewById(R.id.proximity);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		// the icon and subtitle are chosen by the entity type bit flags
		MKeywordContext keywordContext = getItem(position);
		SearchContextHelper searchContextHelper = SearchContextHelper.getInstance();

		if (mQuery != null) {
		    // Mask 0x470 is bits 0x10, 0x20, 0x40 and 0x400, so an entityType of 0x40 shows the
		    // whole text in bold green, while 0x2 falls to the highlighted branch.
		    if ((keywordContext.entityType & 0x470L) > 0L) {
                holder.name.setTextColor(mCategoriesTextColor);
                holder.name.setText(Html.fromHtml("<b>" + keywordContext.fulltext + "</b>"));

            }
            else {
                // The colour is set in both branches because a recycled row may still carry the
                // green of an earlier category row.
                holder.name.setText(Html.fromHtml(StringUtils.replaceQueryText(keywordContext.fulltext, mQuery)));
                holder.name.setTextColor(mDefaultTextcolor);
            }
		}

        // defaults: image visible and empty, subtitle hidden
        holder.image.setVisibility(View.VISIBLE);
        // These resets are needed because a recycled row may keep the icon, hidden image or
        // subtitle of the item it showed before.
        holder.image.setImageDrawable(null);
        holder.subtitle.setVisibility(View.GONE);

		// Only the first matching branch applies, so order decides ties: entityType 0x12 has both
		// 0x10 and 0x2 and gets the subtitle row, not the restaurant icon.
		if ((keywordContext.entityType & 0x10L) == 0x10L) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(mStringSeeAll + " " + keywordContext.fulltext + " " + mStringRestaurants);
            holder.image.setVisibility(View.GONE);
		}
		else if ((keywordContext.entityType & 0x2L) == 0x2L) {
		    holder.image.setImageResource(R.drawable.icon_type_ahead_restaurant);
		}
		else if ((keywordContext.entityType & 0x40L) == 0x40L) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(mStringSeeAll + " " + keywordContext.fulltext);
            holder.image.setVisibility(View.GONE);
		}
		else if ((keywordContext.entityType & 0x180001L) != 0L) {
		    holder.image.setImageResource(R.drawable.icon_type_ahead_hotel);
		}
		else if ((keywordContext.entityType & 0x4L) == 0x4L &&
		        (searchContextHelper.mSearchFilter.searchEntityType == 0x4L)) {
		    holder.image.setImageResource(R.drawable.icon_type_ahead_attraction);
		}
		else if ((keywordContext.entityType & 0x8L) == 0x8L &&
		        (searchContextHelper.mSearchFilter.searchEntityType == 0x8L)) {
		    holder.image.setImageResource(R.drawable.icon_type_ahead_guided_tour);
		}
		else if ((keywordContext.entityType & 0x2000L) == 0x2000L &&
		        (searchContextHelper.mSearchFilter.searchEntityType == 0x2000L)) {
		    holder.image.setImageResource(R.drawable.icon_type_ahead_nightlife);
		}
		else if ((keywordContext.entityType & 0x1000L) == 0x1000L &&
		        (searchContextHelper.mSearchFilter.searchEntityType == 0x1000L)) {
		    holder.image.setImageResource(R.drawable.icon_type_ahead_shopping);
		}
		else if ((keywordContext.entityType & 0x4L) == 0x4L) {
            holder.image.setImageResource(R.drawable.icon_type_ahead_attraction);
		}
		else if ((keywordContext.entityType & 0x8L) == 0x8L) {
		    holder.image.setImageResource(R.drawable.icon_type_ahead_guided_tour);
		}
		else if ((keywordContext.entityType & 0x2000L) == 0x2000L) {
		    holder.image.setImageResource(R.drawable.icon_type_ahead_nightlife);
		}
		else if ((keywordContext.entityType & 0x1000L) == 0x1000L) {
		    holder.image.setImageResource(R.drawable.icon_type_ahead_shopping);
		}
		else if ((keywordContext.entityType & 0x80L) == 0x80L) {
            holder.image.setImageResource(R.drawable.icon_type_ahead_tour);
        }
        else if ((keywordContext.entityType & 0x100L) == 0x100L) {
            holder.image.setImageResource(R.drawable.icon_type_ahead_metro);
        }
        else if ((keywordContext.entityType & 0x400L) == 0x400L) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(mStringSearchFor + " " + keywordContext.fulltext);
            holder.image.setVisibility(View.GONE);
        }
        else if ((keywordContext.entityType & 0x20000L) == 0x20000L) {
            holder.image.setImageResource(R.drawable.icon_type_ahead_custom);
        }
        else if ((keywordContext.entityType & 0x200000L) == 0x200000L) {
            holder.image.setImageResource(R.drawable.icon_atm_poi_details);
        }
		// A non-empty address replaces any subtitle text set above, including the prefixed texts,
		// and shows the subtitle.
		if (keywordContext.address != null && keywordContext.address.length() >0) {
			holder.subtitle.setText(keywordContext.address);
			holder.subtitle.setVisibility(View.VISIBLE);
		}

        // Hidden first so that a recycled row does not keep an old distance; updateProximity only
        // ever turns it visible.
        holder.proximity.setVisibility(View.GONE);
        updateProximity(holder, keywordContext);

		return convertView;
	}

    /**
     * Shows the distance from the last known device location to the item, but only when that
     * location exists, the user is in the city, and both coordinates are non-null and non-zero; in
     * every other case the label keeps its current visibility.
     */
    public void updateProximity(ViewHolder holder, MKeywordContext poiItem) {
      if (holder.proximity != null) {
          Location location = CGContext.getInstance().mLocationListener.getLastKnownLocation();
          // A known location outside the city hides the label and skips the distance entirely.
          if(location != null && !CityLocationHelper.isUserLocationInCity()) {
              holder.proximity.setVisibility(View.GONE);
              return;
          }
          if ((location != null) && (poiItem.latitude != null) && (poiItem.longitude != null) && (poiItem.latitude != 0) && (poiItem.longitude != 0)) {
              float distance = DistanceHelper.getDistanceBetween(
                      location.getLatitude(),
                      location.getLongitude(),
                      poiItem.latitude,
                      poiItem.longitude);

              mDistanceHelper.setDistance(distance);
              holder.proximity.setText(mDistanceHelper.getFormattedDistance() + " ");
              holder.proximity.setVisibility(View.VISIBLE);
          }
      }
    }

	/**
	 * Replaces all items and the highlight query together, then triggers a single redraw after the
	 * loop.
	 */
	public void update(List<MKeywordContext> keywordContexts, String query) {
		clear();
		mQuery = query;
		for (MKeywordContext keywordContext : keywordContexts) {
			add(keywordContext);
		}
		notifyDataSetChanged();
	}

    private static class ViewHolder {
        TextView name;
        TextView subtitle;
        ImageView image;
        TextView proximity;
    }
}
