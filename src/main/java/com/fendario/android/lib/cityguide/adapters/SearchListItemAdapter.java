/*
 * Builds list rows for mixed search results. Each item's search entity type code chooses one of
 * four row views. Codes 1585167 and 131072 give POI rows, 256 transit rows, 2097152 ATM rows, and
 * every other code tour rows. Rows are inflated once per view type and reused through tags holding
 * each row class's ViewHolder. Binding is handed to that row class along with mCurrentLocation.
 * Binding the last ATM row reports an analytics event when a parent activity has been set, and
 * update replaces the whole result list.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.views.AtmItemView;
import com.fendario.android.lib.cityguide.views.POIListItemView;
import com.fendario.android.lib.cityguide.views.TourListItemView;
import com.fendario.android.lib.cityguide.views.TransitItemView;

import java.util.List;

public class SearchListItemAdapter extends ListItemAdapter<ILocationObject>
{
    private static final int TYPE_POI = 0;
    private static final int TYPE_TOUR = 1;
    private static final int TYPE_TRANSIT = 2;
    private static final int TYPE_ATM = 3;
    /**
     * getViewTypeCount subtracts one from this, so the adapter reports four view types, one for
     * each TYPE_ constant above.
     */
    private static final int TYPE_COUNT = 5;

    /**
     * Null until setParentActivity; while null the ATM analytics event is skipped.
     */
    private Activity mParentActivity;
    /**
     * Given to tour rows, and its current child count is passed to transit rows.
     */
    private ViewGroup mListView;
    private ImageManagerHelper mImageLoader = new ImageManagerHelper();
    private boolean mIsAttractionSearch;
    private boolean mIsRestaurantSearch;


    public SearchListItemAdapter(Context context, int textViewResourceId, List<ILocationObject> objects, ViewGroup listView)
    {
        super(context, textViewResourceId, objects);
        mListView = listView;
        // Both flags are read from the shared search filter once, at construction; a type of 4
        // sets the attraction flag and 2 the restaurant flag, and only getItem reads them.
        mIsAttractionSearch = SearchContextHelper.getInstance().mSearchFilter.searchEntityType == 4L;
        mIsRestaurantSearch = SearchContextHelper.getInstance().mSearchFilter.searchEntityType == 2L;
    }

    /**
     * For example, a code of 256 returns TYPE_TRANSIT, while an unlisted code such as 42 falls
     * through to TYPE_TOUR; getView's casts of recycled rows depend on this staying in step with
     * its binding chain.
     */
    @Override
    public int getItemViewType(int position)
    {
        return (getItem(position).getSearchEntityType() == 1585167L || getItem(position).getSearchEntityType() == 131072L) ? TYPE_POI : (
                getItem(position).getSearchEntityType() == 256L) ? TYPE_TRANSIT : (
                getItem(position).getSearchEntityType() == 2097152L) ? TYPE_ATM : TYPE_TOUR;
    }

    @Override
    public int getViewTypeCount()
    {
        // Gives 4, so the returned types 0 to 3 stay within the range Android requires, 0 to count
        // minus one.
        return TYPE_COUNT-1;
    }

    public Activity getParentActivity()
    {
        return mParentActivity;
    }

    public void setParentActivity(Activity aParentActivity)
    {
        mParentActivity = aParentActivity;
    }

    @Override
    public ILocationObject getItem(int position)
    {
        ILocationObject item;
        if (mIsRestaurantSearch || mIsAttractionSearch)
        {
            item =  super.getItem(position);
        }
        else
            item = super.getItem(position);
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        POIListItemView.ViewHolder pVHolder = null;
        TourListItemView.ViewHolder tVHolder = null;
        POIListItemView pv = null;
        TourListItemView tv = null;
        TransitItemView tranv = null;
        TransitItemView.ViewHolder tranVHolder = null;
        AtmItemView atmV = null;
        AtmItemView.ViewHolder atmVHolder = null;

        if (convertView == null)
        {
            // set view holder from xml
            if (getItemViewType(position) == TYPE_POI)
            {
                pv = (POIListItemView) mLayoutInflater.inflate(R.layout.poi_list_item, null, false);
                pVHolder = pv.initView();
                convertView = pv;
                convertView.setTag(pVHolder);
            } else if (getItemViewType(position) == TYPE_TRANSIT)
            {
                tranv = (TransitItemView) mLayoutInflater.inflate(R.layout.transit_list_item, null, false);
                tranVHolder = tranv.initView();
                convertView = tranv;
                convertView.setTag(tranVHolder);
            }
            else if (getItemViewType(position) == TYPE_ATM)
            {
                atmV = (AtmItemView) mLayoutInflater.inflate(R.layout.atm_item, null, false);
                atmVHolder = atmV.initView();
                convertView = atmV;
                convertView.setTag(atmVHolder);
            }
            else
            {
                // The tour row receives the list view before initView builds its holder.
                tv = (TourListItemView) mLayoutInflater.inflate(R.layout.tour_list_item, null, false);
                tv.setListView(mListView);
                tVHolder = tv.initView();
                convertView = tv;
                convertView.setTag(tVHolder);
            }
        } else
        {
            // These casts rely on ListView only recycling rows of the same view type for this
            // position.
            if (getItemViewType(position) == TYPE_POI)
            {
                pv = (POIListItemView) convertView;
                pVHolder = (POIListItemView.ViewHolder) convertView.getTag();

            } else if (getItemViewType(position) == TYPE_TRANSIT)
            {
                tranv = (TransitItemView) convertView;
                tranVHolder = (TransitItemView.ViewHolder) convertView.getTag();
            }
            else if (getItemViewType(position) == TYPE_ATM)
            {
                atmV = (AtmItemView) convertView;
                atmVHolder = (AtmItemView.ViewHolder) convertView.getTag();
            }
            else
            {
                tv = (TourListItemView) convertView;
                tVHolder = (TourListItemView.ViewHolder) convertView.getTag();
            }
        }

        // A failure while binding is logged, and the row is still returned, possibly only partly
        // filled.
        try
        {
            ILocationObject aObject = getItem(position);
            // Tests codes in the same order as getItemViewType, so the row view set above for that
            // type is the one used here.
            if (aObject.getSearchEntityType() == 1585167L)
            {
                pv.setViewForPOI((MPointOfInterest) aObject, pVHolder, mCurrentLocation);
            }
            else if(getItem(position).getSearchEntityType() == 131072L)
            {
                pv.setViewForCustomPOI((MUserPointOfInterest) aObject, pVHolder, mCurrentLocation);
            }
            else if (aObject.getSearchEntityType() == 256L)
            {
                MPointOfInterest poi = null;
                // Passes a null POI, true and the number of rows currently attached to mListView.
                tranv.setViewForTransit((MTransitStop) aObject, tranVHolder, mCurrentLocation, poi, true, mListView.getChildCount());
            }
            else if(aObject.getSearchEntityType() == 2097152L)
            {
                atmV.setViewForAtm((MAtm) aObject, atmVHolder, mCurrentLocation, null);
                // Check if last view and if so track the event
                if((position + 1) >= getCount() && mParentActivity != null)
                    AnalyticsHelper.trackEvent(mParentActivity, "VisaBannerShowed", "");
            }
            else
                tv.setView((MTour) aObject, tVHolder, mCurrentLocation, mImageLoader);
        } catch (Exception e)
        {
            Log.e(SearchListItemAdapter.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        return convertView;
    }

    /**
     * Clears the adapter, adds each item in order, then refreshes the list once; an empty list
     * leaves the adapter empty.
     */
    public void update(List<ILocationObject> items)
    {
        clear();

        for (ILocationObject item : items)
        {
            add(item);
        }

        notifyDataSetChanged();
    }
}
