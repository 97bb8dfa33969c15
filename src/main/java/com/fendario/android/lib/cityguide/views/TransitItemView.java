/*
 * Binds one transit stop row: its name, metro icon, a line-badge image or a line list, the local
 * name, a distance line and a click handler. Each of setViewForTransit and updateProximity comes
 * in two overloads that differ only in the type of the reference place, MPointOfInterest read
 * through getters or MUserPointOfInterest read through fields. The line image is taken from the
 * stop if cached, generated asynchronously by MetroIconLoaderHelper, or built synchronously by
 * DrawableHelper, and loadTransitLineImageLayout then puts it into the holder. Clicks reach the
 * CGDetailFragmentCallbacks only if setCallbacks ran before binding. The one DistanceHelper is
 * shared across calls, so each distance is set just before it is formatted.
 */
package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.fragments.CGDetailFragmentCallbacks;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.DrawableHelper;
import com.fendario.android.lib.cityguide.helpers.MetroIconLoaderHelper;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.common.helpers.DistanceHelper;

public class TransitItemView extends LinearLayout
{
    private CGDetailFragmentCallbacks mCallbacks;
    private DistanceHelper mDistanceHelper;
    private String mStringMore;

    public TransitItemView(final Context context)
    {
        super(context);
        this.init(context);
    }

    public TransitItemView(final Context context, final AttributeSet attrSet)
    {
        super(context, attrSet);
        this.init(context);
    }

    public void setCallbacks(final CGDetailFragmentCallbacks callbacks)
    {
        this.mCallbacks = callbacks;
    }

    private void init(final Context context)
    {
        // Starts at a distance of 0, as in TransitListItemView.
        this.mDistanceHelper = new DistanceHelper(context, 0);
        this.mStringMore = this.getResources().getString(R.string.common_more_ffffe87d);
    }

    public ViewHolder initView()
    {
        final ViewHolder vh = new ViewHolder();
        vh.name = (TextView) this.findViewById(R.id.title);
        vh.proximity = (TextView) this.findViewById(R.id.proximity);
        vh.typeIcon = (ImageView) this.findViewById(R.id.utilityTypeIcon);
        vh.distanceToPoi = (TextView) this.findViewById(R.id.distanceToPoiText);
        vh.proximityToPoi = (TextView) this.findViewById(R.id.proximityToPoi);
        vh.subtitle1 = (LinearLayout) this.findViewById(R.id.subtitle1);
        vh.subtitle2 = (LinearLayout) this.findViewById(R.id.subtitle2);
        vh.transitLines = (TextView) this.findViewById(R.id.transitLines);
        vh.transitMainLayout = (ViewGroup) this.findViewById(R.id.transitMainLayout);
        vh.transitLinesImageView = (ImageView) this.findViewById(R.id.transitLinesImageView);
        vh.localName = (TextView) this.findViewById(R.id.localName);
        vh.moreLines = (TextView) this.findViewById(R.id.moreLines);
        return vh;
    }

    /**
     * The line image takes one of three paths. A bitmap already on the stop is used at once. A
     * limit above 3 generates the image asynchronously. Otherwise DrawableHelper builds it
     * synchronously and it is laid out right away. For example, a limit of 3 takes the synchronous
     * path and 4 the asynchronous one.
     */
    public void setViewForTransit(final MTransitStop transitStop, final ViewHolder vh, final Location userLocation,
                                  final MPointOfInterest currentPoi, final boolean fetchIconImmediately, final int maxLineLimitForSingleLine)
    {
        vh.name.setText(transitStop.name);
        vh.typeIcon.setImageResource(R.drawable.icon_type_ahead_metro);
        // The stop itself is the tag, and the async callback compares it by identity to detect a
        // row that has been rebound.
        vh.transitLinesImageView.setTag(transitStop);

        // Lines are fetched only when the list exists but is empty; a null list is left untouched.
        if (transitStop.mTransitLines != null && transitStop.mTransitLines.size() == 0)
        {
            transitStop.fetchTransitLines();
        }

        if(transitStop.mLinesImage != null)
        {
            this.loadTransitLineImageLayout(transitStop, vh);
        }
        else if(maxLineLimitForSingleLine > 3)
        {
            // The ViewHolder goes in as the tag and returns in the callback, so the layout is
            // filled for the holder that requested it, unless the row has since been bound to
            // another stop.
            MetroIconLoaderHelper.getIcon(transitStop, vh, true, maxLineLimitForSingleLine, new MetroIconLoaderHelper.IMetroIconGenerator() 
            {
                public void onIconLoaded(Bitmap b, int moreLines, Object tag)
                {
                    System.out.println("Loaded Bitmap" + b);
                    // A null bitmap leaves the row as it was.
                    if(b != null && ((ViewHolder) tag).transitLinesImageView.getTag() == transitStop)
                    {
                        loadTransitLineImageLayout(transitStop, tag);
                    }
                }
            });
        }
        else
        {
            DrawableHelper.setTransitLinesImage(getContext(), transitStop, 0, 0, true);
            loadTransitLineImageLayout(transitStop, vh);
        }
        
        vh.localName.setVisibility(View.GONE);
        if(transitStop.localName != null && transitStop.localName.length() > 0)
        {
            vh.localName.setText(transitStop.localName);
            vh.localName.setVisibility(View.VISIBLE);
            
        }

        this.updateProximity(vh, userLocation, transitStop, currentPoi);

        // The listener is attached only if callbacks are set at bind time. The inner check reads
        // mCallbacks again at click time, so clearing the callbacks later stops the click from
        // being forwarded.
        if (this.mCallbacks != null)
        {
            vh.transitMainLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    if (mCallbacks != null)
                    {
                        mCallbacks.onDetailFragmentTransitClick(transitStop);
                    }
                }
            });
        }
    }

    /**
     * Same binding as the MPointOfInterest overload; it passes the MUserPointOfInterest to the
     * matching updateProximity.
     */
    public void setViewForTransit(final MTransitStop transitStop, final ViewHolder vh, final Location userLocation,
            final MUserPointOfInterest currentPoi, final boolean fetchIconImmediately, final int maxLineLimitForSingleLine)
        {
            vh.name.setText(transitStop.name);
            vh.typeIcon.setImageResource(R.drawable.icon_type_ahead_metro);
            vh.transitLinesImageView.setTag(transitStop);

            if (transitStop.mTransitLines != null && transitStop.mTransitLines.size() == 0)
            {
                transitStop.fetchTransitLines();
            }

            if(transitStop.mLinesImage != null)
            {
                this.loadTransitLineImageLayout(transitStop, vh);
            }
            else if(maxLineLimitForSingleLine > 3)
            {
                // The holder is passed as the tag here too, and the callback drops results for a
                // row now showing another stop.
                MetroIconLoaderHelper.getIcon(transitStop, vh, true, maxLineLimitForSingleLine, new MetroIconLoaderHelper.IMetroIconGenerator() 
                {
                    public void onIconLoaded(Bitmap b, int moreLines, Object tag)
                    {
                        System.out.println("Loaded Bitmap" + b);
                        if(b != null && ((ViewHolder) tag).transitLinesImageView.getTag() == transitStop)
                        {
                            loadTransitLineImageLayout(transitStop, tag);
                        }
                    }
                });
            }
            else
            {
                DrawableHelper.setTransitLinesImage(getContext(), transitStop, 0, 0, true);
                loadTransitLineImageLayout(transitStop, vh);
            }
            
            vh.localName.setVisibility(View.GONE);
            if(transitStop.localName != null && transitStop.localName.length() > 0)
            {
                vh.localName.setText(transitStop.localName);
                vh.localName.setVisibility(View.VISIBLE);
                
            }

            this.updateProximity(vh, userLocation, transitStop, currentPoi);

            if (this.mCallbacks != null)
            {
                vh.transitMainLayout.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        if (mCallbacks != null)
                        {
                            mCallbacks.onDetailFragmentTransitClick(transitStop);
                        }
                    }
                });
            }
        }

    /**
     * With a reference point of interest the distance to it goes in subtitle2 and the user
     * proximity is hidden; otherwise the distance to the user is shown in proximity, or blank when
     * there is no location or the user is outside the city.
     */
    public void updateProximity(final ViewHolder vh, final Location userLocation, final MTransitStop stop,
                                final MPointOfInterest currentPoi)
    {
        // subtitle2 is hidden first, so a reused row does not keep a previous reference line when
        // there is no point of interest.
        vh.subtitle2.setVisibility(View.GONE);
        if (currentPoi != null)
        {
            final float distance = DistanceHelper.getDistanceBetween(currentPoi.getLatitude(),
                                                                     currentPoi.getLongitude(), stop.latitude,
                                                                     stop.longitude);
            this.mDistanceHelper.setDistance(distance);
            vh.subtitle2.setVisibility(View.VISIBLE);
            vh.distanceToPoi.setVisibility(View.VISIBLE);
            // The format string receives the point of interest's name, and the formatted distance
            // goes separately into proximityToPoi.
            vh.distanceToPoi.setText(this.getResources().getString(R.string.mobile_cgGK_60_fffff8e2, currentPoi.name));

            // proximity is null-checked because the layout may lack that id, in which case
            // initView stores null.
            if(vh.proximity != null)
            {
            	vh.proximity.setVisibility(View.GONE);
            }
            vh.proximityToPoi.setText(mDistanceHelper.getFormattedDistance());
        }
        else
        {
            vh.distanceToPoi.setVisibility(View.GONE);
            if(vh.proximity != null)
            {
	            vh.proximity.setVisibility(View.VISIBLE);
	            // With a null location the proximity text is blank, as for a user outside the city.
	            if (userLocation == null || !CityLocationHelper.isUserLocationInCity())
	            {
	                vh.proximity.setText("");
	            }
	            else if (userLocation != null)
	            {
	                final float distance = DistanceHelper.getDistanceBetween(userLocation.getLatitude(),
	                                                                         userLocation.getLongitude(), stop.latitude,
	                                                                         stop.longitude);
	                this.mDistanceHelper.setDistance(distance);
	                vh.proximity.setText(mDistanceHelper.getFormattedDistance());
	            }
            }
        }
    }

    /**
     * Works like the MPointOfInterest overload, but reads latitude and longitude as fields of the
     * MUserPointOfInterest.
     */
    public void updateProximity(final ViewHolder vh, final Location userLocation, final MTransitStop stop,
                                final MUserPointOfInterest referencePOI)
    {
        vh.subtitle2.setVisibility(View.GONE);
        if (referencePOI != null)
        {
            final float distance = DistanceHelper.getDistanceBetween(referencePOI.latitude,
                                                                     referencePOI.longitude, stop.latitude,
                                                                     stop.longitude);
            this.mDistanceHelper.setDistance(distance);
            vh.subtitle2.setVisibility(View.VISIBLE);
            vh.distanceToPoi.setVisibility(View.VISIBLE);
            vh.distanceToPoi.setText(this.getResources().getString(R.string.mobile_cgGK_60_fffff8e2, referencePOI.name));

            if(vh.proximity != null)
            {
            	vh.proximity.setVisibility(View.GONE);
            }
            vh.proximityToPoi.setText(mDistanceHelper.getFormattedDistance());
        }
        else
        {
            vh.distanceToPoi.setVisibility(View.GONE);
            if(vh.proximity != null)
            {
	            vh.proximity.setVisibility(View.VISIBLE);
	            // A null location gives blank proximity text, the same as a user outside the city.
	            if (userLocation == null || !CityLocationHelper.isUserLocationInCity())
	            {
	                vh.proximity.setText("");
	            }
	            else if (userLocation != null)
	            {
	                final float distance = DistanceHelper.getDistanceBetween(userLocation.getLatitude(),
	                                                                         userLocation.getLongitude(), stop.latitude,
	                                                                         stop.longitude);
	                this.mDistanceHelper.setDistance(distance);
	                vh.proximity.setText(mDistanceHelper.getFormattedDistance());
	            }
            }
        }
    }

    /**
     * Acts only when the stop has a lines bitmap and the holder has subtitle1. It then shows the
     * bitmap, hides the text list and sets the "more" label. The tag must be a ViewHolder of this
     * class, since it is cast without checking.
     */
    private void loadTransitLineImageLayout(final MTransitStop transitStop, final Object tag)
    {
        if(transitStop.mLinesImage != null)
        {
            final ViewHolder vh = (ViewHolder)tag;
            if (vh.subtitle1 != null)
            {
                final StringBuffer buf = new StringBuffer();
                vh.transitLinesImageView.setVisibility(View.VISIBLE);
                vh.transitLines.setVisibility(View.GONE);
                
                if (transitStop.mLinesImage != null)
                {
                    vh.transitLinesImageView.setVisibility(View.VISIBLE);
                    vh.transitLinesImageView.setImageBitmap(transitStop.mLinesImage);
                    if(vh.moreLines != null)
                    {
                    	// A count of 0 hides the label. Otherwise it shows " +" followed by the
                    	// list size minus mMoreLinesCount and then the "more" string; for example,
                    	// 7 lines with a count of 4 give " +3 " and the string.
                    	if(transitStop.mMoreLinesCount != 0)
                    	{
	                        vh.moreLines.setText(" +" + (transitStop.mTransitLines.size() - transitStop.mMoreLinesCount) + " " + mStringMore);
	                        vh.moreLines.setVisibility(View.VISIBLE);
                    	}
                    	else
                    	{
                    		vh.moreLines.setVisibility(View.GONE);
                    	}
                    }
                }
                else
                {
                    for (int i = 0; i < transitStop.mTransitLines.size(); i++)
                    {
                        buf.append(transitStop.mTransitLines.get(i).name + ", ");
                    }

                    if (buf.length() > 0)
                    {
                        buf.replace(buf.length() - 2, buf.length() - 1, "");
                        vh.transitLines.setText(buf.toString());
                        vh.transitLines.setVisibility(View.VISIBLE);
                        vh.transitLinesImageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

        /**
         * initView fills these fields. Any of them is null if the layout lacks its id, and only
         * proximity, subtitle1 and moreLines are checked before use.
         */
        public static class ViewHolder
        {
            TextView name;
            TextView proximity;
            ImageView typeIcon;

            TextView distanceToPoi;
            TextView proximityToPoi;

            LinearLayout subtitle1;
            LinearLayout subtitle2;

            TextView transitLines;
            ImageView transitLinesImageView;
            TextView moreLines;
            TextView localName;
            ViewGroup transitMainLayout;
        }
}
