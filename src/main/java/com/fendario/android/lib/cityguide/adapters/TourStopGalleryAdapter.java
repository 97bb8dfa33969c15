/*
 * Binds a tour's stops into a horizontal gallery of cards, with a start card in the first slot and
 * an end card in the last. getView sends the first and last positions to getHeaderForGallery and
 * getFooterForGallery, which inflate new cards on every call. Every middle position is bound
 * through a cached ViewHolder, with a locally cached thumbnail sized by setThumbnail and a
 * distance read from the inherited mCurrentLocation. Both end cards carry a save toggle wired by
 * initSaveButton, and only the start card has a directions button, which opens a route from the
 * last known location to the tour. Callers must fill mBitmapDrawableStates for every stop and set
 * mParentActivity before cards are shown or clicked.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTourStop;
import com.fendario.android.lib.cityguide.views.TourStopGalleryView;
import com.fendario.android.lib.common.helpers.DistanceHelper;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.location.TALocationClient;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.util.Map;

/**
 * A custom adapter, it reuses views.
 */
public class TourStopGalleryAdapter extends ListItemAdapter<MTourStop> {

    /**
     * Thumbnail bounds in dp. setThumbnail multiplies them by the scaled density before comparing
     * them with bitmap pixels, so a landscape image fits 160 x 130 dp and a portrait one fits 80 x
     * 130 dp.
     */
    private static final int MAX_IMAGE_WIDTH = 160;
    private static final int MIN_IMAGE_WIDTH = 80;
    private static final int MAX_IMAGE_HEIGHT = 130;

    private Context mContext;

    private ImageManagerHelper mImageLoader;

    /**
     * Layout inflated for each middle card; the start and end cards always use the fixed
     * tour_stop_gallery_startend_item layout instead.
     */
    private int mLayoutResId;
    //for computing distance to Point Of Interests (POI)
    private DistanceHelper mDistanceHelper;

    /**
     * Supplies the stop list to the superclass, the destination and distance for the start card,
     * and the bookmark flag that both save toggles read and write.
     */
    private MTour mTour;
    private LayoutInflater mLayoutInflater;

    /**
     * Serves as the context for network checks, content sync and analytics in the click handlers.
     * It is not set here, so it must be assigned before any save or directions click.
     */
    public Activity mParentActivity;
    /**
     * Holds the slider marker images for each stop: index 0 goes to the before marker, 1 to the
     * now marker and 2 to the after marker. Each entry therefore needs at least three drawables,
     * and every stop shown needs an entry.
     */
    public Map<MTourStop, BitmapDrawable[]> mBitmapDrawableStates;

    public TourStopGalleryAdapter(Context context, LayoutInflater layoutInflater, int resource, MTour pTour,
            TourStopGalleryView tsgView, LinearLayout tourStopCallout) {
        // The tour's stop list is handed to the superclass, and getView reads stops back with
        // getItem at the same gallery position.
        super(context, resource, pTour.mTourStops);
        mLayoutInflater = layoutInflater;
        mLayoutResId = resource;
        mImageLoader = new ImageManagerHelper();
        mDistanceHelper = new DistanceHelper(context);
        mTour = pTour;
        mContext = context;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a stop only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // regular tour stop slots; the first and last slots are header and footer
        if (position > 0 && position < getCount() - 1) {
            ViewHolder viewHolder = null;
            // check if the view already exists
            if (convertView == null) {
                // no view found, create a new one from xml layout
                convertView = mLayoutInflater.inflate(mLayoutResId, null);

                // Each child is looked up once per inflated card; later binds of a recycled card
                // take the holder back from the tag.
                viewHolder = new ViewHolder();
                viewHolder.detail = (TextView) convertView.findViewById(R.id.tourStopDetailTextView);
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.tourStopImageView);
                viewHolder.proximity = (TextView) convertView.findViewById(R.id.proximity);
                viewHolder.overview = (TextView) convertView.findViewById(R.id.tourStopOverviewTextView);
                viewHolder.sliderMarkerNow = (ImageView) convertView.findViewById(R.id.tourStopIndexImageViewNow);
                viewHolder.sliderMarkerAfter = (ImageView) convertView.findViewById(R.id.tourStopIndexImageViewAfter);
                viewHolder.sliderMarkerBefore = (ImageView) convertView.findViewById(R.id.tourStopIndexImageViewBefore);

                // cache the view to avoid expensive findViewById() calls
                convertView.setTag(viewHolder);

            } else {
                // a view has been found, retrieve the holder
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // update the view
            MTourStop tourStop = getItem(position);
            // The title is parsed as HTML, so entities and tags in it render instead of showing
            // literally.
            viewHolder.detail.setText(Html.fromHtml(tourStop.title));
            // Tags the thumbnail with the hash code of the stop it now shows, replacing the stop a
            // recycled card showed before.
            viewHolder.thumbnail.setTag(tourStop.hashCode());
            viewHolder.sliderMarkerNow.setImageDrawable(mBitmapDrawableStates.get(tourStop)[1]);
            viewHolder.sliderMarkerAfter.setImageDrawable(mBitmapDrawableStates.get(tourStop)[2]);
            viewHolder.sliderMarkerBefore.setImageDrawable(mBitmapDrawableStates.get(tourStop)[0]);
            // Scale type, image and visibility are reset first because the card may be recycled
            // from another stop. Without this reset, a stop with no media or no cached thumbnail
            // would show the previous stop's picture.
            viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.thumbnail.setImageDrawable(null);
            viewHolder.thumbnail.setVisibility(View.GONE);
            // Only the small picture of the first media item is used as the thumbnail.
            if (tourStop.mMedias.size() > 0) {
                MMedia media = tourStop.mMedias.get(0);
                viewHolder.thumbnail.setVisibility(View.VISIBLE);

                //only the locally cached thumbnail is used
                Bitmap thumBitmap = mImageLoader.getThumbnailLocallyForListView(media.smallPicture);

                // If no cached thumbnail exists the view stays empty; its bitmap was cleared above.
                if (thumBitmap != null) {
                    // setThumbnail also replaces the layout params, so each call resizes the image
                    // view to fit this bitmap.
                    setThumbnail(viewHolder, thumBitmap);
                }
            }

            // The text is cleared first so that a recycled card never keeps an older distance when
            // no location is available.
            viewHolder.proximity.setText("");
            //assign distance to POI - only if location is available
            if (mCurrentLocation != null) {
                float distance = DistanceHelper.getDistanceBetween(mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude(), tourStop.latitude, tourStop.longitude);
                // The single DistanceHelper holds the distance as state shared by all cards, so
                // setDistance must be followed directly by getFormattedDistance for the same stop.
                mDistanceHelper.setDistance(distance);
                viewHolder.proximity.setText(mDistanceHelper.getFormattedDistance()
                    + " "
                    + getContext().getString(R.string.mobile_cgem10_ffffe1ad));
            }

        } else {
            // Start and end cards are inflated anew instead of reused, so their save toggles
            // always show the tour's current bookmark flag.
            if (position == 0) {
                convertView = getHeaderForGallery();
            }

            if (position == getCount() - 1) {
                convertView = getFooterForGallery();
            }
        }

        // keep the image layout drawn on top
        RelativeLayout tourStopImageLayout = (RelativeLayout) convertView.findViewById(R.id.tourStopImageLayout);
        // Runs for every card type, so both the stop layout and the start/end layout must contain
        // tourStopImageLayout.
        tourStopImageLayout.bringToFront();

        return convertView;
    }

    /** This is to get header with Start button to gallery view */
    private View getHeaderForGallery() {
        View convertView;
        convertView = mLayoutInflater.inflate(R.layout.tour_stop_gallery_startend_item, null);
        ImageView imgView = ((ImageView) convertView.findViewById(R.id.tourStopImageView));
        imgView.setBackgroundResource(R.drawable.tourbar_marker_go);
        TextView textView = (TextView) convertView.findViewById(R.id.tourStopText);
        textView.setText(mContext.getResources().getString(R.string.mobile_go_8e0));

        // Listeners are attached on each inflation, so every new start card gets fresh listeners
        // bound to mTour.
        initSaveButton(convertView);
        initDirectionButton(convertView);

        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(R.string.mob_city15_ffffe1ad);

        TextView proxyView = (TextView) convertView.findViewById(R.id.proximity);

        //proximity is distance to POI 
        if (mCurrentLocation != null && mTour.latitude != null && mTour.longitude != null) {
            float distance = DistanceHelper.getDistanceBetween(mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude(), mTour.latitude, mTour.longitude);
            mDistanceHelper.setDistance(distance);
            proxyView.setText(mDistanceHelper.getFormattedDistance() + " "
                + getContext().getString(R.string.mobile_cgem10_ffffe1ad));
        }

        return convertView;
    }

    /** This is to get footer with end button */
    private View getFooterForGallery() {
        View convertView;
        convertView = mLayoutInflater.inflate(R.layout.tour_stop_gallery_startend_item, null);
        ImageView imgView = ((ImageView) convertView.findViewById(R.id.tourStopImageView));
        imgView.setBackgroundResource(R.drawable.tourbar_marker_end);
        TextView textView = (TextView) convertView.findViewById(R.id.tourStopText);
        textView.setText(mContext.getResources().getString(R.string.end));

        initSaveButton(convertView);
        // The end card keeps the save toggle but hides the directions button, so only the start
        // card routes to the tour.
        convertView.findViewById(R.id.tourStopDirectionButton).setVisibility(View.GONE);

        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(R.string.mobile_cgem14_ffffe1ad);

        return convertView;
    }

    private void startDirection() {
        //use the last known location as the route origin
        try {
            // Reads the last fix from the listener held by the CGContext singleton. When there is
            // none, nothing opens and no message is shown.
            Location curLocation =
                CGContext.getInstance().mLocationListener.getLastKnownLocation();

            if (null != curLocation) {
                // For example, a fix at 48.85,2.35 and a tour at 48.86,2.29 produce the query
                // saddr=48.85,2.35&daddr=48.86,2.29, which is sent to whatever app handles
                // ACTION_VIEW for that URL.
                String url = "http://maps.google.com/maps?";
                url +=
                    "saddr=" + curLocation.getLatitude() + "," + curLocation.getLongitude();
                url += "&daddr=" + mTour.latitude + "," + mTour.longitude;
                Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            }
        } catch (Exception ex) {
            // Any failure, such as no app able to handle the intent, is only printed.
            ex.printStackTrace();
        }
    }

    private void initSaveButton(View subView) {
        ToggleButton saveButton = (ToggleButton) subView.findViewById(R.id.tourStopSaveButton);
        // The toggle takes its state from the tour, so start and end cards built from the same
        // tour always agree.
        if (mTour.mIsBookmarked) {
            saveButton.setChecked(true);
        } else {
            saveButton.setChecked(false);
        }
        saveButton.invalidate();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // ToggleButton flips its checked state before it calls the click listener, so
                // isChecked below is the new state the user chose.
                ToggleButton saveButton = (ToggleButton) pView;

                //set up the bookmark
                MBookmark bookmark = new MBookmark();
                // A new bookmark is built on each click from entity type 2 and the tour id, and
                // the save path and the delete path both use these same values.
                bookmark.bookmarkEntityType = 2;
                bookmark.bookmarkEntityTypeId = mTour.tourId;

                Boolean useFB =
                    (Boolean) PreferenceHelper.get(mContext,
                            PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE);
                // The Facebook flag is set only when the preference is stored and true; a missing
                // or false preference leaves the bookmark's default.
                if (useFB != null && useFB)
                    bookmark.mIsFBEnabled = useFB;

                if (saveButton.isChecked()) {
                    bookmark.saveAndShareIfNotExist(6);

                    //sync user content after save if there is an internet connection
                    if (NetworkInfoUtils.isNetworkConnectivityAvailable(mParentActivity)) {
                        ContentSyncHelper contentSyncService = ContentSyncHelper
                            .getInstance(mParentActivity.getApplicationContext());
                        contentSyncService.uploadUserContentOnly();
                    }

                    // Updating mTour keeps start and end cards inflated later in step with this
                    // toggle.
                    mTour.mIsBookmarked = true;
                } else {
                    bookmark.delete(7);

                    mTour.mIsBookmarked = false;
                }

                //GA saves
                try {
                    // The event name follows the flag just set, either "Save" or "Unsave". A
                    // failure here is only printed and does not undo the bookmark change.
                    if (mTour.mIsBookmarked) {
                        AnalyticsHelper.trackEvent(mParentActivity, "Save",
                            AnalyticsHelper.getEventLabel(mTour, 0));
                    } else {
                        AnalyticsHelper.trackEvent(mParentActivity,
                            "Unsave",
                            AnalyticsHelper.getEventLabel(mTour, 0));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void initDirectionButton(View subView) {
        View directionButton = subView.findViewById(R.id.tourStopDirectionButton);

        // Directions are offered only when GPS providers are available; otherwise the button is
        // hidden and gets no listener.
        if (TALocationClient.isGPSProvidersAvailable(getContext())) {
            directionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    // The analytics event is tracked after startDirection, even when no location
                    // was found and no map opened.
                    startDirection();

                    //GA
                    try {
                        AnalyticsHelper.trackEvent(mParentActivity,
                            "Directions",
                            AnalyticsHelper.getEventLabel(mTour, 0));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } else {
            directionButton.setVisibility(View.GONE);
        }
    }

    private void setThumbnail(ViewHolder holder, Bitmap thumBitmap) {
        holder.thumbnail.setImageBitmap(thumBitmap);

        //downsized width and height to 80 - 160 dp for thumbnail image (to be encompassed in 160 x 130 frame).
        int minWidth = MIN_IMAGE_WIDTH, maxWidth = MAX_IMAGE_WIDTH, maxHeight = MAX_IMAGE_HEIGHT;
        // scaledDensity includes the user's font scale, so the pixel bounds grow with larger text
        // settings.
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;

        boolean smallerImaged = false;
        //1. Check if either w or h is bigger than 160 x 130 dp, down sized it so the thumbnail could be contained in 160 x 130 dp
        if (thumBitmap.getWidth() > (maxWidth * density) || thumBitmap.getHeight() > (maxHeight * density)) {
            if (thumBitmap.getWidth() > thumBitmap.getHeight()) { //fit it to 160 x 130 dp
                maxWidth = (int) (maxWidth * density);
                maxHeight = (int) (maxHeight * density);
            } else { //fit it to 80 x 130
                maxHeight = (int) (maxHeight * density);
                maxWidth = (int) (minWidth * density);
            }

        } else {
            // Images that fit keep their own pixel size and take the alignment branch below.
            smallerImaged = true;
            //IF both width and height are within 160 x 130 dp, use the image's actual width & height
            maxWidth = thumBitmap.getWidth();
            maxHeight = thumBitmap.getHeight();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxWidth, maxHeight);

        //add rule so that the image view is always below the sub text box
        if (smallerImaged) {
            //if the scaled height is under 65, the image is center aligned both vertically and horizontally,
            //or else it would align middle below the subtext box
            if (maxHeight < 65) {
                // The 65 threshold is compared with the bitmap's pixel height, not with dp, so in
                // the 100 x 50 example the image is centred in the card.
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                params.addRule(RelativeLayout.BELOW, R.id.proximity);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            // Images that were scaled sit below the proximity text, and the centring rule below is
            // added in every case.
            params.addRule(RelativeLayout.BELOW, R.id.proximity);
        }

        //always align horizontally to center
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.thumbnail.setLayoutParams(params);
    }

    /**
     * Holds a stop card's child views so that getView looks them up only once per inflation.
     */
    static class ViewHolder {
        TextView detail;
        ImageView thumbnail;
        TextView overview;

        //current tour stop
        ImageView sliderMarkerNow;
        //new tour stop
        ImageView sliderMarkerAfter;
        //old tour stop
        ImageView sliderMarkerBefore;

        TextView proximity;
    }
}
