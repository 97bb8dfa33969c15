/*
 * Binds a simpler transit stop row: the stop name, the metro icon, its lines shown either as a
 * bitmap or as a comma-separated list of names, the local name, and a distance followed by a
 * localized suffix. initView collects the child views into a ViewHolder, setViewForTransit fills
 * them, and updateProximity writes the distance line. The one DistanceHelper, created at distance
 * 0, is set and then formatted on each call. The parent activity is only stored and returned for
 * callers.
 */
package com.fendario.android.lib.cityguide.views;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.common.helpers.DistanceHelper;
import com.fendario.android.lib.common.utils.DrawUtils;

public class TransitListItemView extends LinearLayout
{
    private DistanceHelper mDistanceHelper;
    private String mStringAway;
    private Activity mParentActivity;
    
    public TransitListItemView(final Context context)
    {
        super(context);
        this.init(context);
    }

    public TransitListItemView(final Context context, final AttributeSet attrSet)
    {
        super(context, attrSet);
        this.init(context);
    }
    
    public Activity getParentActivity()
    {
        return mParentActivity;
    }
    
    public void setParentActivity(final Activity parent)
    {
        mParentActivity = parent;
    }
    
    private void init(final Context context)
    {
        mDistanceHelper = new DistanceHelper(context, 0);
        mStringAway = getResources().getString(R.string.mobile_cgem10_ffffe1ad);
    }
    
    public ViewHolder initView()
    {
        final ViewHolder vh = new ViewHolder();
        vh.name = (TextView)findViewById(R.id.title);
        vh.proximity = (TextView)findViewById(R.id.proximity);
        vh.typeIcon = (ImageView)findViewById(R.id.utilityTypeIcon);

        vh.transitLines = (TextView)findViewById(R.id.transitLines);
        vh.subtitle1 = (LinearLayout)findViewById(R.id.subtitle1);
                
        vh.transitLinesImageView = (ImageView)findViewById(R.id.transitLinesImageView);
        vh.localName = (TextView)findViewById(R.id.localName);
        return vh;
    }
    
    /**
     * Each shown view is reset before binding because rows are reused. The bitmap path is taken
     * only for a non-null bitmap wider than 0 pixels. Otherwise the line names are read, so the
     * stop's mTransitLines must not be null in that case.
     */
    public void setViewForTransit(final MTransitStop transitStop, final ViewHolder vh, final Location userLocation)
    {
        vh.name.setText(transitStop.name);
        vh.typeIcon.setImageResource(R.drawable.icon_type_ahead_metro);
        
        final StringBuffer buf = new StringBuffer();
        int w = (int)DrawUtils.getPixelsFromDip(20f, getResources());
        final LinearLayout.LayoutParams params = new LayoutParams(w, w);
        int m = (int) DrawUtils.getPixelsFromDip(5f, getResources());
        params.setMargins(m, 0, 0, 0);
        vh.transitLinesImageView.setVisibility(View.VISIBLE);
        vh.transitLinesImageView.setImageDrawable(null);
        vh.transitLines.setVisibility(View.GONE);
        
        if (transitStop.mLinesImage != null && transitStop.mLinesImage.getWidth() > 0)
        {
            vh.transitLinesImageView.setVisibility(View.VISIBLE);
            vh.transitLinesImageView.setImageBitmap(transitStop.mLinesImage);
        }
        else
        {
            for (int i = 0; i < transitStop.mTransitLines.size(); i++)
            {
                buf.append(transitStop.mTransitLines.get(i).name + ", ");
            }

            // An empty line list leaves the buffer empty, so the text stays hidden and the image
            // view stays visible with no drawable.
            if (buf.length() > 0)
            {
                // Removes the final ", "; for the names "A" and "B" the text becomes "A, B".
                buf.replace(buf.length() - 2, buf.length(), "");
                vh.transitLines.setText(buf.toString());
                vh.transitLines.setVisibility(View.VISIBLE);
                vh.transitLinesImageView.setVisibility(View.GONE);
            }
        }
        
        vh.localName.setVisibility(View.GONE);
        // The local name shows only when it is non-null and non-empty.
        if(transitStop.localName != null && transitStop.localName.length() > 0)
        {
            vh.localName.setText(transitStop.localName);
            vh.localName.setVisibility(View.VISIBLE);
        }
        
        updateProximity(vh, userLocation,transitStop);
    }

    /**
     * There are three cases. A null location shows "--", a location outside the city shows blank
     * text, and otherwise the formatted distance is followed by a space and the localized suffix.
     * For example, a user 300 metres from the stop sees the formatted 300 metres, then the suffix.
     * Visibility is not changed here.
     */
    public void updateProximity(ViewHolder vh, Location userLocation, MTransitStop stop)
    {
        if (userLocation == null)
        {
            vh.proximity.setText("--");
        }
        else if (userLocation != null && !CityLocationHelper.isUserLocationInCity())
        {
            vh.proximity.setText("");
        }
        else if (userLocation != null)
        {
            final float distance = DistanceHelper.getDistanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), stop.latitude, stop.longitude);
            mDistanceHelper.setDistance(distance);
            vh.proximity.setText(mDistanceHelper.getFormattedDistance() + " " + mStringAway);
        }
    }
    
    /**
     * initView fills these fields, and setViewForTransit uses every one except subtitle1 without
     * checking for null.
     */
    public static class ViewHolder
    {
        TextView name;
        TextView proximity;
        ImageView typeIcon;

        LinearLayout subtitle1;
        
        TextView transitLines;
        ImageView transitLinesImageView;
        TextView localName;
    }
}
