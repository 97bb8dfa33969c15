/*
 * Builds the two-line filter bar text from the shared search context: a location line and a detail
 * line shown through a TextSwitcher that fades between its two children. updateFilterBarContent
 * reads the search filter's entity-type bit flags and collects detail strings from the first
 * matching group (bit 2, lodging, or bits 4/8192/4096). It also collects category labels for every
 * bit that is set. It then merges the two lists: a free-text query replaces the details, a single
 * category is put first, and several categories replace the details. Child views are looked up
 * lazily on first use, so the layout must already hold them. An analytics event is sent only when
 * a POI-type string was chosen during the merge.
 */
package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.MealTypeHelper;
import com.fendario.android.lib.cityguide.helpers.PriceHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.helpers.SearchFilterLocationHelper;
import com.fendario.android.lib.cityguide.helpers.SearchListHelper;
import com.fendario.android.lib.cityguide.io.PriceRangeIO;
import com.fendario.android.lib.cityguide.models.MAmenity;
import com.fendario.android.lib.cityguide.models.MAttractionType;
import com.fendario.android.lib.cityguide.models.MAttractionTypeCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchFilterCalloutView extends RelativeLayout {
	private Context mContext;
	private TextView mFilterTextLocation;
	/**
	 * Shared singleton taken in init. Its filter is read again on each update, so changes made
	 * elsewhere show on the next call.
	 */
	private SearchContextHelper mSearchContext;
	/**
	 * Stays null until the first getTextSwitcher call, which also adds the switcher's children.
	 */
	private TextSwitcher mTextSwitcher;

	public SearchFilterCalloutView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public SearchFilterCalloutView(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mSearchContext = SearchContextHelper.getInstance();
	}

	/**
	 * Looked up on first use and cached. If the view is not found yet, the field stays null and
	 * the lookup is retried on the next call.
	 */
	private TextView getFilterTextLocation() {
		if (mFilterTextLocation == null) {
			mFilterTextLocation = (TextView) findViewById(R.id.filterTextLocation);
		}

		return mFilterTextLocation;
	}

	private TextSwitcher getTextSwitcher() {
		if (mTextSwitcher == null) {
			// The null check ensures the two children are added only once, since a TextSwitcher
			// holds no more than two. setText alternates between them, fading the old text out and
			// the new text in.
			mTextSwitcher = (TextSwitcher) findViewById(R.id.textDetailSwitcher);

			// Declare the in and out animations and initialize them
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mTextSwitcher.addView(getFilterTextDetail(), 0, params);
			mTextSwitcher.addView(getFilterTextDetail(), 1, params);
			Animation in = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
			Animation out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);

			// set the animation type to the TextSwitcher
			mTextSwitcher.setInAnimation(in);
			mTextSwitcher.setOutAnimation(out);
		}

		return mTextSwitcher;
	}

	/**
	 * Returns a new view on every call: white text on a single line, ellipsized at the end.
	 */
	private TextView getFilterTextDetail() {
		TextView textView = new TextView(mContext);
		textView.setTextColor(Color.WHITE);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setSingleLine();

		return textView;
	}

	/** Returns the Location section with the filter applied. **/
	private String getLocationText(SearchContextHelper searchContext, Context context) {
		String location = new String();
		int locationType = SearchFilterLocationHelper.getSearchFilterLocationType(searchContext);

		switch (locationType) {
		case 4:
			location += searchContext.mSearchFilter.mNeighbourhood.name;
			break;

		case 5:
			location += context.getString(R.string.mobile_cgGK_near_fffff8e2) + " "
					+ SearchFilterLocationHelper.getHomeBaseName(searchContext);
			break;

		case 1:
			location += context.getString(R.string.mobile_cgGK_nearby_fffff8e2);
			break;

		case 3:
			location += context.getString(R.string.mobile_cg23_1ad3);
			break;

		case 2:
			location += context.getString(R.string.common_All_1bd8) + " " + context.getString(R.string.app_name);
			break;

		default:
			break;
		}

		return location;
	}

	/**
	 * isMapShown decides whether POI category labels come from the filter's bits (map) or from
	 * SearchListHelper (list).
	 */
	public void updateFilterBarContent( boolean isMapShown ) {
		List<String> detailTexts = new ArrayList<String>();
		List<String> categories = new ArrayList<String>();

		String location = getLocationText(mSearchContext, mContext);

		// Only the first matching group fills detailTexts: bit 2 is checked before lodging, and
		// lodging before bits 4, 8192 and 4096.
		if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(2L)) {
			// Sorts the filter's own list in place, so the new order stays in the shared filter.
			Collections.sort(mSearchContext.mSearchFilter.mRestaurantPriceRangeSelectionList);
			List<String> categorieNames = mSearchContext.mSearchFilter.mRestaurantCuisinesName;
			// List sizes 0 and 4 add no symbols. Any other count adds one symbol per non-null
			// entry, e.g. two selected ranges add two symbols.
			if (mSearchContext.mSearchFilter.mRestaurantPriceRangeSelectionList.size() != 0
					&& mSearchContext.mSearchFilter.mRestaurantPriceRangeSelectionList.size() != 4) {

				for (PriceRangeIO priceRange : mSearchContext.mSearchFilter.mRestaurantPriceRangeSelectionList) {
					if (priceRange != null) {
						detailTexts.add(priceRange.mPriceRangeSymbol);
					}
				}
			}

			if (categorieNames.size() > 0) {
				detailTexts.addAll(categorieNames);
			}

			if (mSearchContext.mSearchFilter.mMealType != 0) {
				detailTexts.addAll(MealTypeHelper.getInstance(getContext()).getMealTypeListFromValue(
						mSearchContext.mSearchFilter.mMealType));
			}

			if (mSearchContext.mSearchFilter.mIsOpenNow) {
				detailTexts.add(getContext().getResources().getString(R.string.mobile_hours_open_ffffeaf4));
			}
		} else if (mSearchContext.mSearchFilter.isSearchEntityTypeLodging()) {
			// add global hotels or specialty lodging
			if ((mSearchContext.mSearchFilter.searchEntityType & 0x80000L) == 0x80000L) {
				detailTexts.add(mContext.getString(R.string.mobile_cg2_65_fffff8e2));
			} else if ((mSearchContext.mSearchFilter.searchEntityType & 0x100000L) == 0x100000L) {
				detailTexts.add(mContext.getString(R.string.common_SpecialtyLodging_fffff3a0));
			}

			// Equal levels give one run of stars. Levels 3 and 5 give three stars, " - " and five
			// stars. Min 0 with max 4 gives an empty left side before " - ".
			if ((mSearchContext.mSearchFilter.minHotelClassLevel > 0)
					|| (mSearchContext.mSearchFilter.maxHotelClassLevel > 0)) {
				if (mSearchContext.mSearchFilter.minHotelClassLevel == mSearchContext.mSearchFilter.maxHotelClassLevel) {
					detailTexts.add(getHotelStars(mSearchContext.mSearchFilter.minHotelClassLevel));
				} else {
					detailTexts.add(getHotelStars(mSearchContext.mSearchFilter.minHotelClassLevel) + " - "
							+ getHotelStars(mSearchContext.mSearchFilter.maxHotelClassLevel));
				}
			}

			// && binds tighter than ||, so this holds when either a set positive max or a set
			// positive min exists. Only the max price, with -1 mapped to Double.MAX_VALUE, goes to
			// PriceHelper.
			if (mSearchContext.mSearchFilter.locationFilter.isSetMaxPrice()
					&& mSearchContext.mSearchFilter.locationFilter.maxPrice > 0.0
					|| mSearchContext.mSearchFilter.locationFilter.isSetMinPrice()
					&& mSearchContext.mSearchFilter.locationFilter.minPrice > 0.0) {
				getFilterTextDetail().setVisibility(View.VISIBLE);
				double maxPrice = mSearchContext.mSearchFilter.locationFilter.maxPrice;
				if (maxPrice == -1) {
					maxPrice = Double.MAX_VALUE;
				}
				String priceStr = PriceHelper.getCurrencySymbols(maxPrice, -1.0, PreferenceConst.HOTEL_PRICE_RANGE, true);
				detailTexts.add(priceStr);
			}

			List<String> categorieNames = MAmenity.getAmenitieNames(mSearchContext.mSearchFilter.mHotelAmenities);
			if (categorieNames.size() > 0) {
				detailTexts.addAll(categorieNames);
			}
		} else if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(4L)
				|| mSearchContext.mSearchFilter.isSearchEntityTypeContains(8192L)
				|| mSearchContext.mSearchFilter.isSearchEntityTypeContains(4096L)) {

			// For bit 4, selected attraction types take precedence over categories. The checks for
			// 0x2000 and 0x1000 each add the type names again when their bit is set.
			if ((mSearchContext.mSearchFilter.searchEntityType & 4L) == 4L
					&& (mSearchContext.mSearchFilter.mAttractionCategories.size() > 0 || mSearchContext.mSearchFilter.mAttractionTypes.size() > 0)) {

				if (mSearchContext.mSearchFilter.mAttractionTypes.size() > 0) {
					detailTexts.addAll(MAttractionType.getAttractionTypeNames(mSearchContext.mSearchFilter.mAttractionTypes));
				} else {
					detailTexts.addAll(MAttractionTypeCategory.getAttractionTypeCategoryNames(mSearchContext.mSearchFilter.mAttractionCategories));
				}
			}
			if ((mSearchContext.mSearchFilter.searchEntityType & 0x2000L) == 0x2000L
					&& mSearchContext.mSearchFilter.mAttractionTypes.size() > 0) {

				detailTexts.addAll(MAttractionType.getAttractionTypeNames(mSearchContext.mSearchFilter.mAttractionTypes));
			}

			if ((mSearchContext.mSearchFilter.searchEntityType & 0x1000L) == 0x1000L
					&& mSearchContext.mSearchFilter.mAttractionTypes.size() > 0) {
				detailTexts.addAll(MAttractionType.getAttractionTypeNames(mSearchContext.mSearchFilter.mAttractionTypes));
			}
		}

		// Category labels are gathered independently of the branch above, so several set bits add
		// several labels.
		if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(2L)) {
			categories.add(mContext.getString(R.string.mobile_cg2_138_fffff8e2));
		}

		if (mSearchContext.mSearchFilter.isSearchEntityTypeLodging()) {
			categories.add(mContext.getString(R.string.SAT_ta_hotels_tab_ffffffe6));
		}

		if ((mSearchContext.mSearchFilter.getSearchEntityType() & 0x800L) == 0x800L) {
			categories.add(mContext.getString(R.string.mobile_cgg56_1ad3));
		}

		if ((mSearchContext.mSearchFilter.getSearchEntityType() & 0x80L) == 0x80L) {
			categories.add(mContext.getString(R.string.mobile_cgg216_1ad3));
		}
		

		// A group label is added only when no narrower type or category is selected, because the
		// details already name those selections.
		if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(4L)
				|| mSearchContext.mSearchFilter.isSearchEntityTypeContains(8192L)
				|| mSearchContext.mSearchFilter.isSearchEntityTypeContains(4096L)) {
			if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(4L)
					&& mSearchContext.mSearchFilter.mAttractionCategories.size() == 0
					&& mSearchContext.mSearchFilter.mAttractionTypes.size() == 0) {
				categories.add(mContext.getString(R.string.mobile_attractions_8e0));
			}

			if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(8192L)
					&& mSearchContext.mSearchFilter.mAttractionTypes.size() == 0) {
				categories.add(mContext.getString(R.string.Mobile_CGEm3_ffffe1ad));
			}

			if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(4096L)
					&& mSearchContext.mSearchFilter.mAttractionTypes.size() == 0) {
				categories.add(mContext.getString(R.string.prodp13n_war_shopping_341));
			}
		}

		// Stays null unless exactly one POI is selected with a category present, or several
		// categories are joined below. filterAnalyticsStr captures the details before the merge
		// rewrites them.
		String poiTypeAnalyticsStr = null;
		String filterAnalyticsStr = StringUtils.join(detailTexts, ", ");

		if (mSearchContext.mSearchFilter.getPOISelectedCount() == 0) {
			if (isMapShown) {
				if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(32768L)) {
					// section for type of poi selected on the list
					categories.add(mContext.getString(R.string.mobile_cg8_1ad3));
				}
				if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(256L)) {
					// section for type of poi selected on the list
					categories.add(mContext.getString(R.string.mobile_cg7_1ad3));
				}
				if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(65536L)) {
					// section for type of poi selected on the list
					categories.add(mContext.getString(R.string.common_9ba));
				}
				if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(131072L)) {
					// section for type of poi selected on the list
					categories.add(mContext.getString(R.string.mobile_cg2_85_fffff8e2));
				}
				if (mSearchContext.mSearchFilter.isSearchEntityTypeContains(2097152L)) {
					// section for type of poi selected on the list
					categories.add(mContext.getString(R.string.mobile_cg2_80_fffff8e2));
				}
			} else {
				if (SearchListHelper.isMetroStationsNeedToBeShown()) {
					categories.add(mContext.getString(R.string.mobile_cg7_1ad3));
				}

				if (SearchListHelper.isAtmsNeedToBeShown()) {
					categories.add(mContext.getString(R.string.mobile_cg2_80_fffff8e2));
				}

				if (SearchListHelper.isSavesNeedToBeShown()) {
					categories.add(mContext.getString(R.string.mobile_cg8_1ad3));
				}

				if (SearchListHelper.isCheckInsNeedToBeShown()) {
					categories.add(mContext.getString(R.string.common_9ba));
				}

				if (SearchListHelper.isCustomLocationNeedToBeShown()) {
					categories.add(mContext.getString(R.string.mobile_cg2_85_fffff8e2));
				}
			}
		} else if (mSearchContext.mSearchFilter.getPOISelectedCount() == 1) {
			if (categories.size() > 0) {
				poiTypeAnalyticsStr = categories.get(0);
			}
			categories.clear();
		}

		// A non-empty text query replaces every detail. For example, the text pizza gives the
		// showing string followed by "pizza" in quotes.
		if (mSearchContext.mSearchFilter.text != null && mSearchContext.mSearchFilter.text.length() > 0) {
			detailTexts.clear();
			detailTexts.add(mContext.getString(R.string.mobile_showing_2024) + " \""
					+ mSearchContext.mSearchFilter.text + "\"");
		} else {
			String categoriesString;
			// Categories A and B with details $ and $$ give "A, B" only. A single category A gives
			// "A, $, $$".
			if (categories.size() == 1) {
				categoriesString = categories.get(0);
				detailTexts.add(0, categoriesString);

			} else if (categories.size() > 1) {
				categoriesString = StringUtils.join(categories, ", ");
				poiTypeAnalyticsStr = categoriesString;
				detailTexts.clear();
				detailTexts.add(categoriesString);
			}
		}

		final TextView locationText = this.getFilterTextLocation();
		TextSwitcher detailText = this.getTextSwitcher();

		locationText.setText(location);
		// The joined text goes through Html.fromHtml so the star entities render. An empty list
		// sets empty text.
		if (detailTexts.size() == 0) {
			detailText.setText("");
		} else {
			detailText.setText(Html.fromHtml(StringUtils.join(detailTexts, ", ")));
		}
		locationText.setVisibility(View.VISIBLE);
		detailText.setVisibility(View.VISIBLE);

		if (poiTypeAnalyticsStr != null) {
			// A tracking exception is caught and printed so the bar is still updated. The label is
			// the POI type, "#", and the filter details.
			try {
				// send analytics
				AnalyticsHelper.trackEvent("SearchListActivity", "FilterString", poiTypeAnalyticsStr + "#"
						+ filterAnalyticsStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends one HTML star entity per level, so 3 gives three entities and zero or a negative
	 * value gives an empty string.
	 */
	private String getHotelStars(int nbStars) {
		String s = new String();
		for (short i = 0; i < nbStars; i++) {
			s += "&#9733;";
		}

		return s;
	}
}
