/*
 * Fills one tour row from an MTour through a ViewHolder of its child views. initView looks the
 * children up once, and setView writes the title, rating image, vote count, proximity, bookmark
 * state and thumbnail into them. The strings and the DistanceHelper prepared in init are reused
 * for every bind. initView must run after the row's children exist, and a thumbnail is only shown
 * once setListView has been given a non-null ViewGroup. The thumbnail comes from a local lookup
 * only.
 */
package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.meta.StringsArrays;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.common.helpers.DistanceHelper;
import com.fendario.android.lib.common.helpers.RatingHelper;

/**
 * Each constructor ends in init, so the strings and the distance helper exist however the view is
 * created, including inflation from XML.
 */
public class TourMapItemView extends RelativeLayout
{
    private String mStringRating;
    private String mStringRatings;
    private String mStringOf;
    private String mStringSelfGuidedTour;
    
    private DistanceHelper mDistanceHelper;
    private String[] mTourDuration;
    
    private CGContext mAppContext;
    private ViewGroup mListView;

    public TourMapItemView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public TourMapItemView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public TourMapItemView(final Context context)
    {
        super(context);
        init(context);
    }    
    
    private void init(final Context context)
    {
        // Two strings come from the CGContext singleton's own context, while the rest come from
        // this view's context and resources.
        this.mAppContext = CGContext.getInstance();
        
        final Resources res = this.getResources();
        // The padding spaces let the text be placed between other strings without further joining.
        this.mStringOf = " " + this.mAppContext.mContext.getResources().getString(R.string.common_of) + " ";
        this.mStringSelfGuidedTour = " " + this.mAppContext.mContext.getResources().getString(R.string.mobile_cgg217_1ad3);
        this.mTourDuration = StringsArrays.getTourDuration(res);
        this.mDistanceHelper = new DistanceHelper(context);
        this.mStringRating = context.getString(R.string.cdspropertydetail_rating_ffffff0c);
        this.mStringRatings = context.getString(R.string.mobile_cgg43_1ad3);
    }
    
    public void setListView(ViewGroup view)
    {
        this.mListView = view;
    }

    public ViewHolder initView()
    {
        final ViewHolder vh = new ViewHolder();
        vh.name = (TextView) this.findViewById(R.id.title);
        vh.rating = (ImageView) this.findViewById(R.id.rating);
        vh.proximity = (TextView) this.findViewById(R.id.proximity);
        vh.thumbnail = (ImageView) this.findViewById(R.id.thumbnail);
        vh.bookmark = (ImageView) this.findViewById(R.id.bookmark);
        vh.ratingVotes = (TextView) this.findViewById(R.id.ratingVotes);
        vh.durationLayout = (LinearLayout) this.findViewById(R.id.durationLayout);
        return vh;
    }

    /**
     * Every visibility is reset before it is decided, because a holder may still carry the
     * previous tour's state. A rating of 0.0 still shows an image; only null or a negative value
     * hides it.
     */
    public void setView(MTour result, ViewHolder vh, Location userLocation, ImageManagerHelper imageLoader)
    {
        vh.name.setText(result.title);
        vh.rating.setVisibility(View.GONE);
        if (result.rating != null && result.rating >= 0.0)
        {
            vh.rating.setVisibility(View.VISIBLE);
            vh.rating.setBackgroundResource(RatingHelper.getResourceIdForRating(result.rating, true));
        }
        
        vh.ratingVotes.setVisibility(View.GONE);
        // Exactly 1 vote takes the singular string and any other count of zero or more takes the
        // plural. For example, 1 gives "1 " plus the singular, and 0 gives "0 " plus the plural.
        if(result.ratingVotes != null && result.ratingVotes >= 0)
        {
            vh.ratingVotes.setVisibility(View.VISIBLE);
            if(result.ratingVotes == 1)
            {
                vh.ratingVotes.setText(result.ratingVotes + " " + mStringRating);
            }
            else
            {
                vh.ratingVotes.setText(result.ratingVotes + " " + mStringRatings);
            }
        }

        // show proximity only when the user is in the city
        if (userLocation != null && CityLocationHelper.isUserLocationInCity())
        {
            vh.proximity.setVisibility(View.VISIBLE);
            final float distance = DistanceHelper.getDistanceBetween(userLocation.getLatitude(),
                                                                     userLocation.getLongitude(), result.latitude,
                                                                     result.longitude);
            // The helper holds a single distance, so it must be set immediately before
            // getFormattedDistance. For example, 1250 metres between the user and the tour is set
            // and then formatted into the proximity text.
            this.mDistanceHelper.setDistance(distance);
            vh.proximity.setText(this.mDistanceHelper.getFormattedDistance() + " ");
        }
        else
        {
            vh.proximity.setVisibility(View.GONE);
        }

        // The tour length goes into the same shared helper only after the proximity text has been
        // built, so the shown proximity is not affected by it.
        if (result.length != null)
        {
            this.mDistanceHelper.setDistance(result.length);
        }

        // if bookmarked, show bookmark sign
        if (result.mIsBookmarked)
        {
            vh.bookmark.setVisibility(View.VISIBLE);
            // The right padding is 50 pixels while the bookmark is visible and 12 without it.
            vh.name.setPadding(0, 0, 50, 0);
        }
        else
        {
            vh.name.setPadding(0, 0, 12, 0);
            vh.bookmark.setVisibility(View.GONE);
        }

        // The image is cleared first, so a reused row shows no picture when this tour has none or
        // no bitmap is found.
        vh.thumbnail.setImageDrawable(null);
        if (result.mPictureOverview != null && result.mPictureOverview.smallPicture != null)
        {
            if (mListView != null)
            {
                loadThumbnailForListView(result, vh, imageLoader);
            }
        }
    }
    
    /**
     * The tag is set to the tour's hash code before the lookup. A null bitmap leaves the image
     * cleared by setView.
     */
    private void loadThumbnailForListView(MTour result, ViewHolder vh, ImageManagerHelper imageLoader)
    {
        vh.thumbnail.setTag(result.hashCode());
        final Bitmap bm = imageLoader.getThumbnailLocallyForListView(result.mPictureOverview.smallPicture);
        if (bm != null)
        {
            vh.thumbnail.setImageBitmap(bm);
        }
    }
    
    /**
     * setView relies on every field being filled by initView.
     */
    public static class ViewHolder
    {
        TextView name;
        ImageView rating;
        TextView proximity;
        ImageView thumbnail;
        ImageView bookmark;
        TextView ratingVotes;
        LinearLayout durationLayout;
    }
}
