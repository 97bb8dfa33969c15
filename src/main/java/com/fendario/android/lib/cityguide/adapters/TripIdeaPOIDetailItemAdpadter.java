/*
 * Shows a list of points of interest as detail cards, each with an optional photo, star rating,
 * type icon, title, description and one line of type details. getView inflates a new card on every
 * call and hides each section whose data is missing. It picks the detail line from the POI's type
 * bits: cuisines, hotel class with stars from getHotelStars, or attraction types. Tapping the info
 * area or the photo opens SearchFragmentActivity for that POI through startPOIDetailFragment.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.SearchFragmentActivity;
import com.fendario.android.lib.cityguide.helpers.DrawableHelper;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MAttractionType;
import com.fendario.android.lib.cityguide.models.MCuisine;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.util.AttractionTypeStringsMap;
import com.fendario.android.lib.common.helpers.RatingHelper;
import com.fendario.android.lib.common.utils.DisplayUtil;
import com.fendario.android.lib.common.utils.DrawUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TripIdeaPOIDetailItemAdpadter extends BaseAdapter {
    private Activity mActivity;
    /**
     * Keeps the caller's list itself rather than a copy, so count and items always follow that
     * list.
     */
    private List<MPointOfInterest> mItems;
    private ImageManagerHelper mImageManagerHelper;
    private int mPhotoHeight;

    public TripIdeaPOIDetailItemAdpadter(Activity pActivity, List<MPointOfInterest> items) {
        mActivity = pActivity;
        mItems = items;
        mImageManagerHelper = new ImageManagerHelper();
        // The height is 70 % of the screen width less 20 dip. For example, if getWidth returns
        // 1080 and 20 dip converts to 60, the height is (1080 − 60) × 0.7 = 714, truncated to an
        // int.
        mPhotoHeight = (int) ((DisplayUtil.getWidth(pActivity) - DrawUtils.getPixelsFromDip(
            20.0f, pActivity.getResources())) * 0.7f);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MPointOfInterest getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MPointOfInterest item = getItem(position);
        // A new card is inflated on every call and convertView is ignored, so a section hidden for
        // one POI never carries over to another.
        final View contentView = mActivity.getLayoutInflater().inflate(R.layout.trip_idea_poi_detail_item, null);
        TextView overviewTextView = (TextView) contentView.findViewById(R.id.overview);
        ImageView photoImageView = (ImageView) contentView.findViewById(R.id.photo);
        ImageView starRatingImageView = (ImageView) contentView.findViewById(R.id.poiRating);
        ImageView typeImageView = (ImageView) contentView.findViewById(R.id.poiTypeIcon);
        TextView title = (TextView) contentView.findViewById(R.id.poiTitle);
        ViewGroup ratingLayout = (ViewGroup) contentView.findViewById(R.id.ratingLayout);
        ViewGroup poiInfoLayout = (ViewGroup) contentView.findViewById(R.id.poiInfoLayout);
        ViewGroup overViewLayout = (ViewGroup) contentView.findViewById(R.id.overviewLayout);
        ViewGroup photoLayout = (ViewGroup) contentView.findViewById(R.id.photoLayout);
        TextView poiTypeTextView = (TextView) contentView.findViewById(R.id.poiType);

        // If POI has picture, shows it
        if (item.mPictures.size() > 0) {
            // The photo height is set before any bitmap is loaded. Only a locally cached large
            // picture is used, and without one the whole photo section is hidden.
            photoImageView.getLayoutParams().height = mPhotoHeight;
            Bitmap bitmapPhoto = mImageManagerHelper.getLocally(item.mPictures.get(0).largePicture);
            if (bitmapPhoto != null) {
                photoImageView.setImageBitmap(bitmapPhoto);
            } else {
                photoLayout.setVisibility(View.GONE);
            }
        } else {
            photoLayout.setVisibility(View.GONE);
        }

        // If POI has rating, shows it
        if (item.rating != null && item.rating > 0) {
            int starRatingResourceId = RatingHelper.getResourceIdForRating(item.rating, true);
            starRatingImageView.setImageResource(starRatingResourceId);
        } else {
            ratingLayout.setVisibility(View.GONE);
        }

        // Set POI type icon
        int poiTypeImageResourceId = DrawableHelper.getDrawableIdForPOIType(item);
        typeImageView.setImageResource(poiTypeImageResourceId);

        // Set POI title
        title.setText(item.name);

        // Set description if POI has one, or remove the overviewLayout
        if (item.description != null && item.description.length() > 0) {
            overviewTextView.setText(item.description);
        } else {
            overViewLayout.setVisibility(View.GONE);
        }

        // Load POI details
        if ((item.pointOfInterestType & 2L) == 2L) {
            List<String> cuisineList = new ArrayList<String>();
            if (item.mCuisines != null && item.mCuisines.size() > 0) {
                for (MCuisine cuisine : item.mCuisines) {
                    cuisineList.add(cuisine.name);
                }
                // For example, cuisines Thai and Vegan give the localized cuisines label followed
                // by ": Thai, Vegan".
                poiTypeTextView.setText(mActivity.getString(R.string.mobile_cuisines_8e0) + ": " + StringUtils.join(cuisineList, ", "));
            } else {
                poiTypeTextView.setVisibility(View.GONE);
            }
        } else if ((item.pointOfInterestType & 1L) == 1L) {
            if (item.hotelClass != null && item.hotelClass > 0) {
                // The class number fills the localized format string. The stars are then appended
                // inside a font tag with colour #7BA46A, which Html.fromHtml renders, so class 4
                // gives the text followed by four coloured solid stars.
                String hotelClassText = mActivity.getString(R.string.HotelClass_248, item.hotelClass);
                Spanned span = Html.fromHtml(hotelClassText + " " + "<font color='#7BA46A'>" + getHotelStars(item) + "</font>");
                poiTypeTextView.setText(span);
            } else {
                poiTypeTextView.setVisibility(View.GONE);
            }
        }
        else if ((item.pointOfInterestType & 0x388cL) != 0L) {
            List<String> attractionTypeList = new ArrayList<String>();
            if (item.mAttractionTypes != null && item.mAttractionTypes.size() > 0) {
                for (MAttractionType type : item.mAttractionTypes) {
                    // Each attraction type name is passed through the localized string map before
                    // the names are joined with commas.
                    attractionTypeList.add(AttractionTypeStringsMap.getLocalizedAttraction(type.name, mActivity.getResources()));
                }
                poiTypeTextView.setText(mActivity.getString(R.string.Tools_listguards_3) + ": " + StringUtils.join(attractionTypeList, ", "));
            } else {
                poiTypeTextView.setVisibility(View.GONE);
            }
        }

        // The POI is stored in the view tag so that each listener opens the POI of its own card.
        poiInfoLayout.setTag(item);
        poiInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPOIDetailFragment((MPointOfInterest) v.getTag());
            }
        });

        photoLayout.setTag(item);
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPOIDetailFragment((MPointOfInterest) v.getTag());
            }
        });

        return contentView;
    }
    
    private void startPOIDetailFragment(MPointOfInterest poi) {
        Intent searchResultIntent = new Intent(mActivity, SearchFragmentActivity.class);
        // The target activity receives the POI's search entity type and server id as the extras
        // "entity_type" and "entity_type_id".
        searchResultIntent.putExtra("entity_type", poi.getSearchEntityType());
        searchResultIntent.putExtra("entity_type_id",
            poi.pointOfInterestServerId);
        mActivity.startActivity(searchResultIntent);
    }
    
    /**
     * Builds one HTML solid-star entity per unit of hotel class, so class 3 gives three entities
     * that render as three stars. A null or zero class gives an empty string.
     */
    private String getHotelStars (MPointOfInterest pPoint) {
        String hotelStars = new String();
        if (pPoint.hotelClass == null) {
            return hotelStars;
        }
        
        for (short i = 0; i < pPoint.hotelClass; i++) {
            hotelStars += "&#9733;";//HTML entity for a solid star
        }
        
        return hotelStars;
    }

}
