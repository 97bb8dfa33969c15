/*
 * Builds a place's detail panel from the place loaded by its server id, after asking the model to
 * fetch its location detail, hours, bookmark, bookable experiences, type and first reviews.
 * onCreateView fills each section through private bind methods that read the loaded model and the
 * app-wide city stats, and it hides views that have nothing to show. Button and row taps go to the
 * hosting activity through the detail callbacks interface. The photos action runs a background
 * task that is kept in a field, so destroying the view can cancel it.
 */
package com.fendario.android.lib.cityguide.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.POIPhotoGridActivity;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.BookPOIHelper;
import com.fendario.android.lib.cityguide.helpers.CurrencyHelper;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.helpers.OpenHoursHelper;
import com.fendario.android.lib.cityguide.helpers.POIPhotoHelper;
import com.fendario.android.lib.cityguide.helpers.TAWebViewHelper;
import com.fendario.android.lib.cityguide.io.POIPhotoContainerIO;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MAmenity;
import com.fendario.android.lib.cityguide.models.MAttractionType;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MCuisine;
import com.fendario.android.lib.cityguide.models.MHours;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MReview;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.services.thrift.gen.DayOfWeek;
import com.fendario.android.lib.cityguide.util.CuisineNameStringsMap;
import com.fendario.android.lib.cityguide.views.TransitItemView;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.helpers.RatingHelper;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The detail panel of a place: rank, rating and reviews, price in the chosen currency, opening
 * hours and whether it is open now, address and phone, nearby transit stops, and its actions:
 * point me there, save, photos, book or check rates, website.
 */
public class POIDetailFragment extends CGFragment {
    /**
     * Argument key for the place's server id, which onCreateView reads back to call getByServerId.
     */
    public static final String ARG_POI_SERVER_ID = "poi_server_id";
    /**
     * Limits passed to fetchReviews, to the transit stop search, and as the page size of the photo
     * request.
     */
    private static final int REVIEWS_SHOWN = 3;
    private static final int TRANSIT_STOPS_SHOWN = 3;
    private static final int PHOTOS_PAGE = 20;

    private MPointOfInterest mPoi;
    private CGDetailFragmentCallbacks mCallbacks;
    /**
     * True while the price shows the local currency. Each tap on the price flips it, and
     * getPriceText reads it.
     */
    private boolean mLocalCurrency;
    /**
     * Kept so onDestroyView can cancel a photo load that is still running.
     */
    private AsyncTask<Void, Void, POIPhotoContainerIO> mPhotosTask;

    public static POIDetailFragment newInstance(int poiServerId) {
        POIDetailFragment fragment = new POIDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POI_SERVER_ID, poiServerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poi_detail_fragment, container, false);
        // The cast throws ClassCastException unless the hosting activity implements the callbacks
        // interface. The close, point-me-there and transit rows all call through it.
        mCallbacks = (CGDetailFragmentCallbacks) getActivity();
        mPoi = MPointOfInterest.getByServerId(getArguments().getInt(ARG_POI_SERVER_ID));
        // An unknown server id returns the inflated layout with nothing filled in and no listeners
        // attached, not even on the close button.
        if (mPoi == null) {
            return view;
        }
        // These run before the bind calls below, which read the place's hours, bookmark flag,
        // bookable experiences and reviews.
        mPoi.fetchLocationDetail();
        mPoi.fetchHours();
        mPoi.fetchBookmark();
        mPoi.fetchBookableExperience();
        mPoi.fetchPOIType();
        mPoi.fetchReviews(REVIEWS_SHOWN);

        ((TextView) view.findViewById(R.id.detailTitle)).setText(mPoi.name);
        view.findViewById(R.id.detailCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onDetailFragmentCloseClick(POIDetailFragment.this);
            }
        });
        view.findViewById(R.id.pointMeThereButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onDetailFragmentPointMeThereClick(mPoi);
            }
        });
        bindSummary(view);
        bindPrice((TextView) view.findViewById(R.id.poiPrice));
        bindHours(view);
        bindActions(view);
        bindReviews(inflater, (LinearLayout) view.findViewById(R.id.reviewsLayout));
        bindTransit(inflater, (LinearLayout) view.findViewById(R.id.transitLayout));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling with interruption stops a photo load whose result would otherwise arrive
        // after the view is gone. AsyncTask skips onPostExecute for a cancelled task.
        if (mPhotosTask != null) {
            mPhotosTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Picks the city total and the noun for the ranking line from the type bits. Bit value 2 picks
     * the restaurant count, any bit of 0x180001 picks the hotel count, and anything else picks the
     * attraction count. A type with both takes restaurants, because that test comes first.
     */
    private void bindSummary(View view) {
        int total;
        String kind;
        if ((mPoi.pointOfInterestType & 2L) == 2L) {
            total = mAppContext.mCityStats.numRestaurants;
            kind = getString(R.string.mobile_cg2_138_fffff8e2);
        } else if ((mPoi.pointOfInterestType & 0x180001L) != 0) {
            total = mAppContext.mCityStats.numHotels;
            kind = getString(R.string.SAT_ta_hotels_tab_ffffffe6);
        } else {
            total = mAppContext.mCityStats.numAttractions;
            kind = getString(R.string.common_25f9);
        }
        // A null or non-positive rank passes null and hides the line. Otherwise, rank 4 with 250
        // restaurants gives "#4", the "of" string, "250" and the kind noun, joined by spaces.
        setText(view, R.id.poiRanking, mPoi.ranking == null || mPoi.ranking <= 0 ? null
                : "#" + mPoi.ranking + " " + getString(R.string.common_of) + " " + total + " " + kind);
        ((ImageView) view.findViewById(R.id.poiRating)).setImageResource(
                RatingHelper.getResourceIdForRating(mPoi.rating == null ? 0.0 : mPoi.rating, false));
        // A missing count shows as 0. Only exactly 1 takes the singular string, so both 0 and 2
        // use the plural.
        int reviews = mPoi.numReviews == null ? 0 : mPoi.numReviews;
        setText(view, R.id.poiReviewCount, reviews + " " + getString(reviews == 1 ? R.string.mobile_review_8e0
                : R.string.metatags_10034));
        setText(view, R.id.poiAddress, mPoi.mLocationDetail == null ? null : mPoi.mLocationDetail.address);
        setText(view, R.id.poiPhone, mPoi.phoneNumber);
        setText(view, R.id.poiDescription, mPoi.description);

        // Cuisine names are localized first, then amenity and attraction type names are appended.
        // An empty list joins to an empty string, which hides the categories line.
        List<String> categories = new ArrayList<String>();
        for (MCuisine cuisine : mPoi.mCuisines) {
            categories.add(CuisineNameStringsMap.getLocalizedCuisine(cuisine.name, getResources()));
        }
        categories.addAll(MAmenity.getAmenitieNames(mPoi.mAmenities));
        categories.addAll(MAttractionType.getAttractionTypeNames(mPoi.mAttractionTypes));
        setText(view, R.id.poiCategories, TextUtils.join(", ", categories));
    }

    /** The price range in the user's currency; a tap switches to the local currency and back. */
    private void bindPrice(final TextView priceView) {
        // If either bound is missing or zero, the price view is hidden and gets no click listener.
        if (mPoi.minPrice == null || mPoi.maxPrice == null || mPoi.minPrice == 0 || mPoi.maxPrice == 0) {
            priceView.setVisibility(View.GONE);
            return;
        }
        final CurrencyHelper currency = CurrencyHelper.getInstance(getActivity());
        // Sets the shared currency helper to the user's currency before the first price text is
        // built.
        currency.setIsLocalCurrency(false);
        priceView.setText(getPriceText(currency));
        priceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper's mode and mLocalCurrency are flipped together so the helper and the
                // displayed text stay in step. The minimum price is passed to the helper's toggle.
                currency.toggleUserPrefAndLocal(mPoi.minPrice.intValue());
                mLocalCurrency = !mLocalCurrency;
                priceView.setText(getPriceText(currency));
            }
        });
    }

    /**
     * Both bounds go through the same conversion. For example, 50 and 120 become the two converted
     * amounts joined by " - ".
     */
    private String getPriceText(CurrencyHelper currency) {
        int min = mPoi.minPrice.intValue();
        int max = mPoi.maxPrice.intValue();
        return mLocalCurrency ? currency.convertToLocalCurrency(min) + " - " + currency.convertToLocalCurrency(max)
                : currency.convertToUserPrefCurrency(min) + " - " + currency.convertToUserPrefCurrency(max);
    }

    private void bindHours(View view) {
        TextView status = (TextView) view.findViewById(R.id.poiHoursStatus);
        TextView hoursView = (TextView) view.findViewById(R.id.poiHours);
        // With no hours at all, both the open-now status and the weekly table are hidden.
        if (mPoi.mHours == null || mPoi.mHours.isEmpty()) {
            status.setVisibility(View.GONE);
            hoursView.setVisibility(View.GONE);
            return;
        }
        OpenHoursHelper.setOpenHoursStatusTextView(mPoi.mHours, getActivity(), status);
        Map<DayOfWeek, List<MHours>> hoursByDay = OpenHoursHelper.getOpenHoursMap(mPoi.mHours);
        StringBuilder text = new StringBuilder();
        // Writes one line per DayOfWeek constant in declaration order. The same index i picks the
        // day's display name, so the helper's day order has to match the enum.
        DayOfWeek[] days = DayOfWeek.values();
        for (int i = 0; i < days.length; i++) {
            text.append(i == 0 ? "" : "\n").append(OpenHoursHelper.getDayOfWeekNameFromIndex(i)).append("  ");
            List<MHours> hours = hoursByDay.get(days[i]);
            // A day with no entry in the map is written with the closed string.
            if (hours == null) {
                text.append(getString(R.string.getlistedeatery_closed_1cf1));
                continue;
            }
            // Several spans on one day are separated by commas, so two spans read "open - close,
            // open - close" with each time formatted from its stored value.
            for (int j = 0; j < hours.size(); j++) {
                text.append(j == 0 ? "" : ", ").append(OpenHoursHelper.getTimeFormatStringFromDbValue(hours.get(j).open))
                        .append(" - ").append(OpenHoursHelper.getTimeFormatStringFromDbValue(hours.get(j).closed));
            }
        }
        hoursView.setText(text);
    }

    private void bindActions(View view) {
        final Button saveButton = (Button) view.findViewById(R.id.saveButton);
        saveButton.setText(mPoi.mIsBookmarked ? R.string.poi_saved : R.string.poi_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleSave flips mIsBookmarked, so the label is read again afterwards.
                toggleSave();
                saveButton.setText(mPoi.mIsBookmarked ? R.string.poi_saved : R.string.poi_save);
            }
        });

        view.findViewById(R.id.photosButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotos();
            }
        });

        Button bookButton = (Button) view.findViewById(R.id.bookButton);
        // Booking is offered when the type has any bit of 0x180001 (the same test that picks the
        // hotel count) or the place has at least one bookable experience. A tap passes the first
        // experience, or null when there is none.
        if ((mPoi.pointOfInterestType & 0x180001L) != 0 || !mPoi.mBookableExperiences.isEmpty()) {
            final BookPOIHelper bookHelper = new BookPOIHelper(this, mPoi, bookButton);
            bookHelper.setTextForBookButton();
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookHelper.onBookButtonclicked(v, 0,
                            mPoi.mBookableExperiences.isEmpty() ? null : mPoi.mBookableExperiences.get(0));
                }
            });
        } else {
            bookButton.setVisibility(View.GONE);
        }

        View websiteButton = view.findViewById(R.id.websiteButton);
        // The button is hidden when there is no website. Exceptions from opening it are only
        // printed, so the user stays on the panel.
        websiteButton.setVisibility(TextUtils.isEmpty(mPoi.website) ? View.GONE : View.VISIBLE);
        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TAWebViewHelper.openWebViewForPOI(getActivity(), mPoi, mPoi.website, false, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Saves or unsaves the place; the change is queued for the server (share types 2 and 3). */
    private void toggleSave() {
        // The bookmark is identified by entity type 1 and the place's server id. Both the delete
        // and the save go through this new object rather than through the place.
        MBookmark bookmark = new MBookmark();
        bookmark.bookmarkEntityType = 1;
        bookmark.bookmarkEntityTypeId = mPoi.pointOfInterestServerId;
        if (mPoi.mIsBookmarked) {
            bookmark.delete(3);
        } else {
            // Sharing is on only when the stored preference is exactly Boolean true. A missing or
            // any other value leaves it off.
            bookmark.mIsFBEnabled = Boolean.TRUE.equals(PreferenceHelper.get(getActivity(), PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE));
            bookmark.saveAndShareIfNotExist(2);
        }
        // The local flag is flipped whatever the delete or save call did.
        mPoi.mIsBookmarked = !mPoi.mIsBookmarked;
    }

    /** The server's photos of the place, from the cache or else the first page from the server. */
    private void openPhotos() {
        // The helper, the place id and the connectivity state are captured on the main thread
        // before the task starts. Connectivity is checked only once.
        final POIPhotoHelper photoHelper = new POIPhotoHelper();
        final int poiId = mPoi.pointOfInterestServerId;
        final boolean online = NetworkInfoUtils.isNetworkConnectivityAvailable(getActivity());
        mPhotosTask = new AsyncTask<Void, Void, POIPhotoContainerIO>() {
            @Override
            protected POIPhotoContainerIO doInBackground(Void... params) {
                POIPhotoContainerIO photos = photoHelper.getPhotosResponseFromCache(poiId);
                // The server is asked only when the cache returned nothing or an empty list and
                // the device was online. A non-empty answer is cached for next time.
                if ((photos == null || photos.mPhotos.isEmpty()) && online) {
                    photos = photoHelper.getPhotos(poiId, 0, PHOTOS_PAGE);
                    if (!photos.mPhotos.isEmpty()) {
                        photoHelper.cachePhotosResponse(photos, poiId);
                    }
                }
                return photos;
            }

            @Override
            protected void onPostExecute(POIPhotoContainerIO photos) {
                // The fragment may have been detached while the photos loaded. Without an activity
                // there is nowhere to show the result.
                if (getActivity() == null) {
                    return;
                }
                // Nothing loaded while offline shows the no-connection dialog. Nothing or an empty
                // list while online shows a short toast. Otherwise the grid screen opens with the
                // place id and the loaded container.
                if (photos == null && !online) {
                    OnlineAccessHelper.showAlertDialogNoInternetConnection(getActivity());
                } else if (photos == null || photos.mPhotos.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.poi_no_photos, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), POIPhotoGridActivity.class);
                    intent.putExtra(POIPhotoGridActivity.INTENT_POI_ID, poiId);
                    intent.putExtra(POIPhotoGridActivity.INTENT_PHOTOS_CONTAINER, photos);
                    startActivity(intent);
                }
            }
        }.execute();
    }

    private void bindReviews(LayoutInflater inflater, LinearLayout reviewsLayout) {
        // Adds one row per review held by the model. A missing rating is drawn as zero.
        for (MReview review : mPoi.mReviews) {
            View row = inflater.inflate(R.layout.poi_review_item, reviewsLayout, false);
            ((TextView) row.findViewById(R.id.reviewTitle)).setText(review.title);
            ((TextView) row.findViewById(R.id.reviewText)).setText(review.text);
            ((ImageView) row.findViewById(R.id.reviewRating)).setImageResource(
                    RatingHelper.getResourceIdForRating(review.rating == null ? 0 : review.rating, true));
            reviewsLayout.addView(row);
        }
        // The section is hidden when the model holds no reviews.
        reviewsLayout.setVisibility(mPoi.mReviews.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The nearest transit stops, each opening its own detail. */
    private void bindTransit(LayoutInflater inflater, LinearLayout transitLayout) {
        // The section starts hidden and is shown only once a stop row is added, so a search with
        // no results leaves it hidden.
        transitLayout.setVisibility(View.GONE);
        // Skipped when the city has no transit lines or the place's latitude is null or 0.
        if (mAppContext.mCityStats.numTransitLines == 0 || mPoi.latitude == null || mPoi.latitude == 0) {
            return;
        }
        // A fresh filter holding only the place's position is the search input, and
        // TRANSIT_STOPS_SHOWN is passed along with it.
        SearchFilterIO nearPoi = new SearchFilterIO();
        nearPoi.lat = mPoi.latitude;
        nearPoi.lon = mPoi.longitude;
        // The user's last known position is handed to each row together with the place.
        Location location = mAppContext.mLocationListener.getLastKnownLocation();
        for (ILocationObject stop : MTransitStop.search(nearPoi, true, TRANSIT_STOPS_SHOWN, null)) {
            TransitItemView row = (TransitItemView) inflater.inflate(R.layout.transit_list_item, transitLayout, false);
            // Each row gets the activity callbacks, so tapping it can ask for that stop's detail.
            row.setCallbacks(mCallbacks);
            row.setViewForTransit((MTransitStop) stop, row.initView(), location, mPoi, true, 0);
            transitLayout.addView(row);
            transitLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the text, then hides the view for null or empty text and shows it otherwise, so
     * sections without data take no space.
     */
    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
