/*
 * Fills one tour row of a list. init caches localized strings, the tour duration array and one
 * DistanceHelper. initView looks up the child views once into a ViewHolder that the caller keeps,
 * and setView fills that holder from an MTour. Each optional element is hidden first and shown
 * only when its data is valid, so a recycled row keeps no earlier state. Thumbnails come only from
 * the local cache, and only after setListView has supplied a non-null list.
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

public class TourListItemView extends RelativeLayout {
	/**
	 * Shared singleton that supplies the app context's strings and the city stats used in the
	 * ranking total.
	 */
	private CGContext mAppContext;
	/**
	 * One instance is reused for every row: setDistance must come before getFormattedDistance.
	 */
	private DistanceHelper mDistanceHelper;

	/**
	 * Only checked for null, to decide whether thumbnails are loaded.
	 */
	private ViewGroup mListView;

	/**
	 * Padded with a space on each side so it sits between the rank number and the total.
	 */
	private String mStringOf;
	private String mStringSelfGuidedTour;
	/**
	 * Indexed directly by the tour's duration value.
	 */
	private String[] mTourDuration;

	private String mStringRating;
	private String mStringRatings;

	public TourListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public TourListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public TourListItemView(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		mAppContext = CGContext.getInstance();
		final Resources res = getResources();
		// These two strings come from the app context's resources, while the others use the view's
		// own context.
		mStringOf = " " + mAppContext.mContext.getResources().getString(R.string.common_of) + " ";
		mStringSelfGuidedTour = " " + mAppContext.mContext.getResources().getString(R.string.mobile_cgg217_1ad3);
		mTourDuration = StringsArrays.getTourDuration(res);
		mDistanceHelper = new DistanceHelper(context);

		mStringRating = context.getString(R.string.cdspropertydetail_rating_ffffff0c);
		mStringRatings = context.getString(R.string.mobile_cgg43_1ad3);
	}

	public void setListView(ViewGroup listView) {
		mListView = listView;
	}

	/**
	 * Call once after the layout is inflated and keep the returned holder for later setView calls.
	 */
	public ViewHolder initView() {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) findViewById(R.id.title);
		viewHolder.rating = (ImageView) findViewById(R.id.rating);
		viewHolder.proximity = (TextView) findViewById(R.id.proximity);
		viewHolder.thumbnail = (ImageView) findViewById(R.id.thumbnail);
		viewHolder.ranking = (TextView) findViewById(R.id.ranking);
		viewHolder.rankingTotal = (TextView) findViewById(R.id.rankingTotal);
		viewHolder.duration = (TextView) findViewById(R.id.duration);
		viewHolder.bookmark = (ImageView) findViewById(R.id.bookmark);
		viewHolder.ratingVotes = (TextView) findViewById(R.id.ratingVotes);
		viewHolder.durationLayout = (LinearLayout) findViewById(R.id.durationLayout);
		return viewHolder;
	}

	public void setView(MTour tour, ViewHolder viewHolder, Location currentLocation, ImageManagerHelper imageLoader) {
		viewHolder.name.setText(tour.title);
		viewHolder.rating.setVisibility(View.GONE);

		// Set rating (if available)
		if ((tour.rating != null) && (tour.rating >= 0)) {
			viewHolder.rating.setVisibility(View.VISIBLE);
			viewHolder.rating.setBackgroundResource(RatingHelper.getResourceIdForRating(tour.rating, true));
		}

		// rating votes
		viewHolder.ratingVotes.setVisibility(View.GONE);
		// Only exactly 1 vote uses the singular string, so 0 gives "0 " and the plural, and 7
		// gives "7 " and the plural.
		if ((tour.ratingVotes != null) && (tour.ratingVotes >= 0)) {
			viewHolder.ratingVotes.setVisibility(View.VISIBLE);
			if (tour.ratingVotes == 1) {
				viewHolder.ratingVotes.setText(tour.ratingVotes + " " + mStringRating);
			} else {
				viewHolder.ratingVotes.setText(tour.ratingVotes + " " + mStringRatings);
			}
		}

		// If we have location and are inside the city, set distance
		if ((currentLocation != null) && (CityLocationHelper.isUserLocationInCity())) {
			viewHolder.proximity.setVisibility(View.VISIBLE);
			final float distance = DistanceHelper.getDistanceBetween(currentLocation.getLatitude(),
					currentLocation.getLongitude(), tour.latitude, tour.longitude);
			mDistanceHelper.setDistance(distance);
			viewHolder.proximity.setText(mDistanceHelper.getFormattedDistance() + " ");
		} else {
			viewHolder.proximity.setVisibility(View.GONE);
		}

		viewHolder.ranking.setVisibility(View.GONE);
		viewHolder.rankingTotal.setVisibility(View.GONE);
		// Rankings of 0 or below stay hidden. Ranking 3 with 40 city tours gives "#3" and then "
		// of 40 " plus the self-guided tour string.
		if ((tour.ranking != null) && (tour.ranking > 0)) {
			// if tour ranking is not null set ranking and rank total
			viewHolder.ranking.setVisibility(View.VISIBLE);
			viewHolder.rankingTotal.setVisibility(View.VISIBLE);
			viewHolder.ranking.setText("#" + tour.ranking);
			viewHolder.rankingTotal.setText(mStringOf + mAppContext.mCityStats.numSelfGuidedTours
					+ mStringSelfGuidedTour);
		}

		// The duration value indexes the string array directly. An out-of-range value throws,
		// which is caught here, and the duration is hidden as for a tour without one.
		try {
			if (tour.duration != null && tour.duration > 0) {
				viewHolder.durationLayout.setVisibility(View.VISIBLE);
				viewHolder.duration.setText(mTourDuration[tour.duration]);
			} else {
				viewHolder.duration.setText("");
				viewHolder.durationLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.duration.setText("");
			viewHolder.durationLayout.setVisibility(View.GONE);
		}

		// Set length (if available)
		if (tour.length != null) {
			mDistanceHelper.setDistance(tour.length);
		}

		// A bookmarked row widens the title's right padding from 12 to 50 pixels, leaving room
		// beside the bookmark icon.
		if (tour.mIsBookmarked) {
			viewHolder.bookmark.setVisibility(View.VISIBLE);
			viewHolder.name.setPadding(0, 0, 50, 0);
		} else {
			viewHolder.name.setPadding(0, 0, 12, 0);
			viewHolder.bookmark.setVisibility(View.GONE);
		}

		// Load the overview thumbnail
		if ((tour.mPictureOverview != null) && (tour.mPictureOverview.smallPicture != null) && (mListView != null)) {
			loadThumbnailForListView(tour, viewHolder, imageLoader);
		} else {
			// Show the placeholder
			viewHolder.thumbnail.setImageResource(R.drawable.tour_stop_placeholder);
		}
	}

	/**
	 * Uses only an image that is already cached. On a cache miss it shows the placeholder, so a
	 * recycled row never keeps an earlier image.
	 */
	private void loadThumbnailForListView(MTour tour, ViewHolder viewHolder, ImageManagerHelper imageLoader) {
		// Only uses a locally cached thumbnail
		final Bitmap bitmapCached = imageLoader.getThumbnailLocallyForListView(tour.mPictureOverview.smallPicture);
		if (bitmapCached != null) {
			viewHolder.thumbnail.setImageBitmap(bitmapCached);
		} else {
			viewHolder.thumbnail.setImageResource(R.drawable.tour_stop_placeholder);
		}
	}

	/**
	 * Fields are package-private and filled by initView, then read by setView.
	 */
	public static class ViewHolder {
		ImageView thumbnail;
		TextView name;
		TextView proximity;
		ImageView rating;
		TextView ranking;
		TextView rankingTotal;
		TextView duration;
		ImageView bookmark;
		TextView ratingVotes;
		LinearLayout durationLayout;
	}
}
