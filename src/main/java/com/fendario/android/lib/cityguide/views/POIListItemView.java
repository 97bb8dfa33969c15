/*
 * Fills one row of a point-of-interest list: a LinearLayout whose children are looked up once into
 * a ViewHolder and then filled from either a server point (MPointOfInterest) or a user-created
 * point (MUserPointOfInterest). Construction runs init, which caches localized labels and one
 * DistanceHelper that every distance update reuses. initView must run after the row's child views
 * exist, and the holder it returns is what the setters and update methods write into.
 * setViewForPOI picks icon, ranking totals and review text from bit flags in pointOfInterestType,
 * then hands price and distance to updateProximityAndPrice. Distances are shown only when a
 * destination location is given and CityLocationHelper reports the user inside the city.
 */
package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.DrawableHelper;
import com.fendario.android.lib.cityguide.helpers.HomeBaseHelper;
import com.fendario.android.lib.cityguide.helpers.PriceHelper;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.common.helpers.DistanceHelper;
import com.fendario.android.lib.common.helpers.RatingHelper;

public class POIListItemView extends LinearLayout
{
	/**
	 * Singleton source of the Android Context used for string and home-base lookups, and of
	 * mCityStats, whose per-category counts fill the ranking totals.
	 */
	private CGContext mAppContext;
	
	/**
	 * Each label is padded with a space on both sides, so a number can be joined directly, e.g.
	 * mStringOf + 120 + mStringRestaurants gives a spaced phrase with no extra separators.
	 */
	private String mStringOf;
	private String mStringIn;
	private String mStringCityName;
	private String mStringReviews;
	private String mStringRestaurants;
	private String mStringReview;
	private String mStringHotels;
	private String mStringBnb;
	private String mStringSpecialtyLodging;
	private String mStringBookableTours;
	private String mStringThingsToDo;
	
	private DistanceHelper mDistanceHelper;
	
	public POIListItemView(Context context)
	{
		super(context);
		init(context);
	}
	
	public POIListItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Shared by both constructors, so the labels and helper are ready before any setter can run.
	 */
	private void init(Context _context)
	{
		// App Context
		mAppContext = CGContext.getInstance();
		
		mStringOf = " " + mAppContext.mContext.getString(R.string.common_of) + " ";
		mStringIn = " " + mAppContext.mContext.getString(R.string.mobile_cgGK_in_fffff8e2) + " ";
		mStringCityName = " " + mAppContext.mContext.getString(R.string.app_name) + " ";
		mStringReviews = " " + mAppContext.mContext.getString(R.string.metatags_10034) + " ";
		mStringRestaurants = " " + mAppContext.mContext.getString(R.string.mobile_cg2_138_fffff8e2) + " ";
		mStringReview = " " + mAppContext.mContext.getString(R.string.mobile_review_8e0) + " ";
		mStringHotels = " " + mAppContext.mContext.getString(R.string.SAT_ta_hotels_tab_ffffffe6) + " ";
		mStringBnb = " " + mAppContext.mContext.getString(R.string.mobile_cg2_72_fffff8e2) + " ";
		mStringSpecialtyLodging = " " + mAppContext.mContext.getString(R.string.common_SpecialtyLodging_fffff3a0) + " ";
		mStringThingsToDo = " " + mAppContext.mContext.getString(R.string.common_25f9) + " ";
		// The bookable-tours label is two resource strings joined by a single space, padded like
		// the rest.
		mStringBookableTours = " " + mAppContext.mContext.getString(R.string.mobile_cgg55_1ad3) + " " + mAppContext.mContext.getString(R.string.mobile_cg_my26_1ad3) + " ";
		
		// Helpers
		mDistanceHelper = new DistanceHelper(_context, 0.0);
	}
	
	/**
	 * Uses findViewById on this row's children, so it must run after the layout is inflated; an id
	 * the layout lacks leaves that field null, and the setters that touch it would then throw
	 * NullPointerException.
	 */
	public ViewHolder initView()
	{
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.name = (TextView) findViewById(R.id.title);
		viewHolder.rating = (ImageView) findViewById(R.id.rating);
		viewHolder.ranking = (TextView) findViewById(R.id.ranking);
		viewHolder.rankingTotal = (TextView) findViewById(R.id.rankingTotal);
		viewHolder.price = (TextView) findViewById(R.id.price);
		viewHolder.bookmark = (ImageView) findViewById(R.id.poiBookmark);
		viewHolder.checkIn = (ImageView) findViewById(R.id.poiCheckIn);
		viewHolder.proximity = (TextView) findViewById(R.id.proximity);
		viewHolder.poiTypeIcon = (ImageView) findViewById(R.id.poiTypeIcon);
		viewHolder.reviews = (TextView) findViewById(R.id.reviews);
		viewHolder.cityName = (TextView) findViewById(R.id.cityName);
		viewHolder.subtitle1 = (RelativeLayout) findViewById(R.id.subtitle1);
		viewHolder.subtitle2 = (RelativeLayout) findViewById(R.id.subtitle2);
		viewHolder.bookableButton = (Button) findViewById(R.id.bookableButton);
		viewHolder.logo = (ImageView) findViewById(R.id.logoIcon);
		viewHolder.customPOIAddress = (TextView) findViewById(R.id.customPOIAddress);
		viewHolder.homeBaseIcon = (ImageView) findViewById(R.id.poiHomeBaseIcon);
		
		return viewHolder;
	}
	
	/**
	 * The visibility resets below come before any type branch, because a holder filled earlier for
	 * a custom point has these views hidden and would otherwise keep them hidden.
	 */
	public void setViewForPOI(MPointOfInterest poi, ViewHolder viewHolder, Location destinationLocation)
	{
		viewHolder.name.setText(poi.name);
		
		// A missing rating uses the resource for 0.0 instead of leaving the previous row's image.
		if (poi.rating != null)
		{
			viewHolder.rating.setBackgroundResource(RatingHelper.getResourceIdForRating(poi.rating, true));
		}
		else
		{
			viewHolder.rating.setBackgroundResource(RatingHelper.getResourceIdForRating(0.0, true));
		}
		
		viewHolder.ranking.setVisibility(View.VISIBLE);
		viewHolder.logo.setVisibility(View.VISIBLE);
		viewHolder.subtitle1.setVisibility(View.VISIBLE);
		viewHolder.customPOIAddress.setVisibility(View.GONE);
		viewHolder.price.setVisibility(View.VISIBLE);
		viewHolder.reviews.setVisibility(View.VISIBLE);
		
		// A null, zero or negative ranking hides the whole subtitle1 block even though ranking
		// itself was just made VISIBLE.
		if (poi.ranking != null && poi.ranking > 0)
		{
			viewHolder.ranking.setText("#" + poi.ranking);
		}
		else
		{
			// Hide the subtitle1.
			viewHolder.subtitle1.setVisibility(View.GONE);
		}
		
		// The city label text is always set but hidden next; only the branches that show a ranking
		// total make it visible again.
		viewHolder.cityName.setText(mStringIn + mStringCityName);
		
		viewHolder.rankingTotal.setVisibility(View.GONE);
		viewHolder.cityName.setVisibility(View.GONE);
		
		viewHolder.ranking.setVisibility(View.VISIBLE);
		viewHolder.rating.setVisibility(View.VISIBLE);
		
		// Restaurant
		if ((poi.pointOfInterestType & 2L) == 2L)
		{
			viewHolder.rankingTotal.setText(mStringOf + mAppContext.mCityStats.numRestaurants + mStringRestaurants);
			viewHolder.rankingTotal.setVisibility(View.VISIBLE);
			viewHolder.poiTypeIcon.setImageResource(R.drawable.icon_type_ahead_restaurant);
			viewHolder.cityName.setVisibility(View.VISIBLE);
		}
		// Any kind of lodging
		else if ((poi.pointOfInterestType & 0x180001L) != 0L)
		{
			// 0x180001 covers bits 0x1, 0x80000 and 0x100000; 0x80000 is checked first, so a type
			// with both upper bits shows the bnb count, and a type with only 0x1 falls through to
			// the hotel count.
			if ((poi.pointOfInterestType & 0x80000L) == 0x80000L)
			{
				viewHolder.rankingTotal.setText(mStringOf + mAppContext.mCityStats.numBnbs + mStringBnb);
			}
			else if ((poi.pointOfInterestType & 0x100000L) == 0x100000L)
			{
				viewHolder.rankingTotal.setText(mStringOf + mAppContext.mCityStats.numSpecialtyLodging + mStringSpecialtyLodging);
			}
			else
			{
				viewHolder.rankingTotal.setText(mStringOf + mAppContext.mCityStats.numHotels + mStringHotels);
			}
			viewHolder.rankingTotal.setVisibility(View.VISIBLE);
			viewHolder.poiTypeIcon.setImageResource(R.drawable.icon_type_ahead_hotel);
			viewHolder.cityName.setVisibility(View.VISIBLE);
		}
		else if ((poi.pointOfInterestType & 0x20000L) == 0x20000L)
		{
			// This branch hides ranking, reviews, totals and rating; the address replaces them
			// only when mLocationDetail exists, otherwise customPOIAddress stays GONE from the
			// reset above.
			viewHolder.poiTypeIcon.setImageResource(R.drawable.icon_type_ahead_custom);
			viewHolder.ranking.setVisibility(View.GONE);
			viewHolder.reviews.setVisibility(View.GONE);
			viewHolder.rankingTotal.setVisibility(View.GONE);
			viewHolder.rating.setVisibility(View.GONE);
			
			// Show address instead.
			if (poi.mLocationDetail != null)
			{
				viewHolder.customPOIAddress.setText(poi.mLocationDetail.address);
				viewHolder.customPOIAddress.setVisibility(View.VISIBLE);
			}
		}
		else if ((poi.pointOfInterestType & 8L) == 8L)
		{
			// A null or zero mBookableId is treated as not bookable and counted among attractions.
			if (poi.mBookableId != null && poi.mBookableId != 0)
			{
				viewHolder.rankingTotal.setText(mStringOf + mAppContext.mCityStats.numBookableGuidedTours + mStringBookableTours);
				viewHolder.poiTypeIcon.setImageResource(R.drawable.icon_type_ahead_guided_tour);
			}
			else
			{
				viewHolder.rankingTotal.setText(mStringOf + mAppContext.mCityStats.numAttractions + mStringThingsToDo);
				viewHolder.poiTypeIcon.setImageResource(R.drawable.icon_type_ahead_attraction);
			}
			viewHolder.rankingTotal.setVisibility(View.VISIBLE);
			viewHolder.cityName.setVisibility(View.VISIBLE);
		}
		else if ((poi.pointOfInterestType & 0x388cL) != 0L)
		{
			// Mask 0x388c also contains bit 8, but any type with that bit was already taken by the
			// branch above, so only its other bits reach here.
			viewHolder.rankingTotal.setText(mStringOf + mAppContext.mCityStats.numAttractions + mStringThingsToDo);
			viewHolder.rankingTotal.setVisibility(View.VISIBLE);
			// The icon depends on the point itself, not only on this mask.
			int resourceId = DrawableHelper.getDrawableIdForThingsToDo(poi);
			viewHolder.poiTypeIcon.setImageResource(resourceId);
			viewHolder.cityName.setVisibility(View.VISIBLE);
		}
		
		// Reviews
		viewHolder.reviews.setText("0" + " " + mStringReviews);
		
		if (poi.numReviews != null)
		{
			if (poi.numReviews == 1)
			{
				viewHolder.reviews.setText(poi.numReviews + mStringReview);
			}
			else if (poi.numReviews > 0)
			{
				viewHolder.reviews.setText(poi.numReviews + mStringReviews);
			}
		}
		
		// Bookmark visibility.
		if (poi.mIsBookmarked)
		{
			viewHolder.bookmark.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.bookmark.setVisibility(View.GONE);
		}
		
		// Set recent check-in icon visibility.
		if (poi.mRecentCheckIn != null)
		{
			viewHolder.checkIn.setVisibility(VISIBLE);
		}
		else
		{
			viewHolder.checkIn.setVisibility(GONE);
		}
		
		// Set home base icon if needed.
		ILocationObject homeBase = HomeBaseHelper.getHomeBase(mAppContext.mContext);
		// The icon shows only when the home base's primary key, narrowed by intValue, equals the
		// server id and its entity type matches the constant; a missing home base hides it.
		if (homeBase != null && homeBase.getPrimaryKeyValue().intValue() == poi.pointOfInterestServerId && homeBase.getSearchEntityType() == 1585167L)
		{
			viewHolder.homeBaseIcon.setVisibility(VISIBLE);
		}
		else
		{
			viewHolder.homeBaseIcon.setVisibility(GONE);
		}
		
		// Price and distance are set last, through the same method that can refresh them alone
		// later.
		updateProximityAndPrice(viewHolder, destinationLocation, poi);
	}
	
	/**
	 * Mirrors the custom branch of setViewForPOI but also hides price and bookmark; a user point
	 * has no ranking, reviews or price to show.
	 */
	public void setViewForCustomPOI(MUserPointOfInterest userPointOfInterest, ViewHolder viewHolder, Location destinationLocation)
	{
		viewHolder.name.setText(userPointOfInterest.name);
		viewHolder.subtitle1.setVisibility(View.GONE);
		viewHolder.poiTypeIcon.setImageResource(R.drawable.icon_type_ahead_custom);
		viewHolder.ranking.setVisibility(View.GONE);
		viewHolder.reviews.setVisibility(View.GONE);
		viewHolder.rankingTotal.setVisibility(View.GONE);
		viewHolder.bookmark.setVisibility(View.GONE);
		viewHolder.rating.setVisibility(View.GONE);
		viewHolder.price.setVisibility(View.GONE);
		
		// Show the address instead.
		viewHolder.customPOIAddress.setText(userPointOfInterest.address);
		viewHolder.customPOIAddress.setVisibility(View.VISIBLE);
		
		// Set home base icon if needed.
		ILocationObject homeBase = HomeBaseHelper.getHomeBase(mAppContext.mContext);
		if (homeBase != null && homeBase.getPrimaryKeyValue().intValue() == userPointOfInterest.userPointOfInterestId && homeBase.getSearchEntityType() == 131072L)
		{
			viewHolder.homeBaseIcon.setVisibility(VISIBLE);
		}
		else
		{
			viewHolder.homeBaseIcon.setVisibility(GONE);
		}
		
		// Set recent check-in icon visibility.
		if (userPointOfInterest.mRecentCheckIn != null)
		{
			viewHolder.checkIn.setVisibility(VISIBLE);
		}
		else
		{
			viewHolder.checkIn.setVisibility(GONE);
		}
		
		// Unlike updateProximity, this path does not blank the distance for a latitude or
		// longitude of exactly 0.0.
		if (destinationLocation == null)
		{
			viewHolder.proximity.setText("");
		}
		else if (destinationLocation != null && !CityLocationHelper.isUserLocationInCity())
		{
			viewHolder.proximity.setText("");
		}
		else
		{
			// Calculate distance.
			float distanceResult = DistanceHelper.getDistanceBetween(destinationLocation.getLatitude(), destinationLocation.getLongitude(), userPointOfInterest.latitude, userPointOfInterest.longitude);
			mDistanceHelper.setDistance(distanceResult);
			viewHolder.proximity.setText(mDistanceHelper.getFormattedDistance() + " ");
		}
	}
	
	/**
	 * Only restaurants (bit 2) and lodging (mask 0x180001) get a price string, with the same
	 * branch order as setViewForPOI; every other type leaves it empty. The last flag passed to
	 * PriceHelper is false for restaurants and true for lodging.
	 */
	public void updateProximityAndPrice(ViewHolder viewHolder, Location destinationLocation, MPointOfInterest poi)
	{
		String priceString = "";
		
		if ((poi.pointOfInterestType & 2L) == 2L)
		{
			priceString = PriceHelper.getCurrencySymbols(poi.minPrice, poi.maxPrice, PreferenceConst.RESTAURANT_PRICE_RANGE, false);
		}
		else if ((poi.pointOfInterestType & 0x180001L) != 0L)
		{
			priceString = PriceHelper.getCurrencySymbols(poi.minPrice, poi.maxPrice, PreferenceConst.HOTEL_PRICE_RANGE, true);
		}
		
		if (priceString.length() > 0)
		{
			viewHolder.price.setText(priceString);
		}
		else
		{
			viewHolder.price.setText("");
		}
		
		// A latitude or longitude of exactly 0.0 is treated as "no coordinates", so the distance
		// is left blank instead of being measured from that point, as it is with no location. This
		// block rewrites the price text without the trailing comma.
		if (destinationLocation == null || !CityLocationHelper.isUserLocationInCity() || poi.latitude == 0.0 || poi.longitude == 0.0)
		{
			viewHolder.price.setText(priceString);
			viewHolder.proximity.setText("");
		}
		else if (destinationLocation != null)
		{
			// Calculate distance.
			float distanceResult = DistanceHelper.getDistanceBetween(destinationLocation.getLatitude(), destinationLocation.getLongitude(), poi.latitude, poi.longitude);
			mDistanceHelper.setDistance(distanceResult);
			
			// With a price present, a comma is appended so the price and distance read as one
			// phrase, e.g. a price string followed by ", " and the distance; without a price only
			// the distance is set, always with a trailing space.
			if (priceString.length() > 0)
			{
				viewHolder.price.setText(priceString + ",");
				viewHolder.proximity.setText(mDistanceHelper.getFormattedDistance() + " ");
			}
			else
			{
				viewHolder.proximity.setText(mDistanceHelper.getFormattedDistance() + " ");
			}
		}
	}
	
	/**
	 * Refreshes only the distance of a user point, using the same location and 0.0-coordinate
	 * rules as updateProximityAndPrice, so it can run when the destination changes without
	 * rebuilding the row.
	 */
	public void updateProximity(ViewHolder viewHolder, Location destinationLocation, MUserPointOfInterest userPointOfInterest)
	{
		if (destinationLocation == null || !CityLocationHelper.isUserLocationInCity() || userPointOfInterest.latitude == 0.0 || userPointOfInterest.longitude == 0.0)
		{
			viewHolder.proximity.setText("");
		}
		else if (destinationLocation != null)
		{
			// Calculate distance.
			float distanceResult = DistanceHelper.getDistanceBetween(destinationLocation.getLatitude(), destinationLocation.getLongitude(), userPointOfInterest.latitude, userPointOfInterest.longitude);
			mDistanceHelper.setDistance(distanceResult);
			
			viewHolder.proximity.setText(mDistanceHelper.getFormattedDistance() + " ");
		}
	}
	
	/**
	 * Static holder of the row's child views, filled once by initView; its package-private fields
	 * are read and written only by this view's methods.
	 */
	public static class ViewHolder
	{
		TextView name;
		ImageView rating;
		TextView ranking;
		TextView rankingTotal;
		TextView price;
		ImageView bookmark;
		ImageView checkIn;
		TextView proximity;
		ImageView poiTypeIcon;
		TextView reviews;
		TextView cityName;
		RelativeLayout subtitle1;
		RelativeLayout subtitle2;
		Button bookableButton;
		ImageView logo;
		TextView customPOIAddress;
		ImageView homeBaseIcon;
	}
}
