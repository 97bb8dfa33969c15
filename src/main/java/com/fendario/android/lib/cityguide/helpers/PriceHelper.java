package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.io.PriceRangeIO;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;

/**
 * This class is used to handle to the code needed to generate the price options
 * when adding filters to a search with prices.
 *
 */
public class PriceHelper {

	/**
	 * By passing in a LinearLayout and the required PriceRange, it creates the
	 * required number of ToggleButtons ( in the form of $,$$,$$$) based on the
	 * constant in the PriceRange parameter.
	 * 
	 * @param linearLayout
	 *            The linear layout to add the dynamically created ToggleButton
	 *            list to
	 * @param priceRangeIO
	 *            the PRICE_RANGE in the context to display
	 */
	public static void populatePriceRangeSegmentControllers(LinearLayout linearLayout, PriceRangeIO[] priceRangeIO) {
		// Grows by one "$" per range, so the buttons read $, $$, $$$ in the order of the array.
		StringBuilder currencySymbol = new StringBuilder("");
		final CGContext appContext = CGContext.getInstance();
		for (int i = 0; i < priceRangeIO.length; i++) {
			ToggleButton toggleButton = new ToggleButton(linearLayout.getContext());
			currencySymbol.append("$");

			toggleButton.setTextOn(currencySymbol.toString());
			toggleButton.setTextOff(currencySymbol.toString());
			toggleButton.setText(currencySymbol.toString());
			// Stores the symbol on the range so the same label can be shown elsewhere.
			priceRangeIO[i].mPriceRangeSymbol = currencySymbol.toString();

			SearchContextHelper searchContextHelper = SearchContextHelper.getInstance();

			// Restores the checked state from the current search filter when the buttons are
			// rebuilt.
			if (searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.contains(priceRangeIO[i])) {
				toggleButton.setChecked(true);
			}

			toggleButton.setTag(priceRangeIO[i]);
			toggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// To keep track of the currently selected range
					ToggleButton toggleButton = (ToggleButton) view;
					int currentLowerBound = ((PriceRangeIO) toggleButton.getTag()).mLowerBound;
					int currentUpperBound = ((PriceRangeIO) toggleButton.getTag()).mUpperBound;

					SearchContextHelper searchContextHelper = SearchContextHelper.getInstance();

					// Guarantees locationFilter exists before modifyMinMax, which dereferences it
					// without a null check.
					if (searchContextHelper.mSearchFilter.locationFilter == null) {
						searchContextHelper.mSearchFilter.locationFilter = new TALocation();
						searchContextHelper.mSearchFilter.locationFilter.setMinPrice(currentLowerBound);
						searchContextHelper.mSearchFilter.locationFilter.setMaxPrice(currentUpperBound);
					}

					if (toggleButton.isChecked()) {
						if (!searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.contains(toggleButton.getTag())) {
							searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.add((PriceRangeIO) toggleButton.getTag());
						}
					} else {
						if (searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.contains(toggleButton.getTag())) {
							searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.remove(toggleButton.getTag());
						}
					}

					// Must run after the selection list is updated, since the bounds are
					// recomputed from that list.
					modifyMinMax(appContext.mContext);
					SearchContextHelper.getInstance().doNewSearch(true);
				}
			});
			linearLayout.addView(toggleButton);
		}

	}

	/**
	 * This method is to be used to modify the MIN and MAX prices by referencing
	 * the price ranges selected from the ToggleButtons assigned to $,$$ or
	 * $$$.Should the $ at $$ option be selected only, the MIN and MAX price
	 * will then only take the MIN and MAX values of $ and $$ selected and
	 * ignoring all else.
	 * 
	 * @param context
	 *            A context from the Activity in which you would like to run in
	 */
	private static void modifyMinMax(Context context) {
		SearchContextHelper searchContextHelper = SearchContextHelper.getInstance();

		if (searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.size() == 0) {
			// With nothing selected both bounds become 0, the same value getCurrencySymbols treats
			// as no price.
			searchContextHelper.mSearchFilter.locationFilter.setMinPrice(0.0);
			searchContextHelper.mSearchFilter.locationFilter.setMaxPrice(0.0);
		} else {
			searchContextHelper.mSearchFilter.locationFilter.setMinPrice(searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.get(0).mLowerBound);
			searchContextHelper.mSearchFilter.locationFilter.setMaxPrice(searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.get(0).mUpperBound);
		}

		for (int i = 0; i < searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.size(); i++) {
			PriceRangeIO selectedPriceRangeIO = searchContextHelper.mSearchFilter.mRestaurantPriceRangeSelectionList.get(i);

			if ((searchContextHelper.mSearchFilter.locationFilter.minPrice >= selectedPriceRangeIO.mLowerBound)
					|| selectedPriceRangeIO.mLowerBound == -1) {
				searchContextHelper.mSearchFilter.locationFilter.setMinPrice(selectedPriceRangeIO.mLowerBound);
			}
			if ((searchContextHelper.mSearchFilter.locationFilter.maxPrice <= selectedPriceRangeIO.mUpperBound)
					|| selectedPriceRangeIO.mUpperBound == -1) {
				searchContextHelper.mSearchFilter.locationFilter.setMaxPrice(selectedPriceRangeIO.mUpperBound);
			}
		}
	}

	/**
	 * @param minPrice
	 *            The minimum pirce of the searh item to be displayed
	 * @param maxPrice
	 *            The maximum price of the search item to be displayed
	 * @param priceRanges
	 *            The price range of specified by the category in the context
	 * @param showMinPriceOnly
	 *            Specify <b>true</b> if you want to use the <b>minPrice</b>
	 *            only to determine the currency symbols
	 * 
	 * @return The <i>$</i> symbols matching the MIN and MAX prices when both
	 *         are known, otherwise the converted prices themselves.
	 */
	public static String getCurrencySymbols(Double minPrice, Double maxPrice, PriceRangeIO[] priceRanges, boolean showMinPriceOnly) {
		// The result has one "$" for each range whose upper bound is below the price. With upper
		// bounds 10, 30, 60 and prices 20 and 40, the midpoint 30 exceeds only 10, giving "$".
		CurrencyHelper currencyOrigin = CurrencyHelper.getInstance(CGContext.getInstance().mContext);

		StringBuffer currencySymbol = new StringBuffer();

		// When only one bound is known, converted prices are shown instead of symbols, e.g. "min -
		// max" or just " - max".
		if ((minPrice == null) || (maxPrice == null)) {
			if ((minPrice != null) && (minPrice != 0)) {
				currencySymbol.append(currencyOrigin.convertToUserPrefCurrency(minPrice.intValue()));
			}

			if ((maxPrice != null) && (maxPrice != 0)) {
				currencySymbol.append(" - " + currencyOrigin.convertToUserPrefCurrency(maxPrice.intValue()));
			}
		} else {
			// Both zero means no price data, shown as an empty string.
			if ((minPrice == 0) && (maxPrice == 0)) {
				return "";
			} else if ((minPrice != 0) && (maxPrice != 0)) {
				double price;
				if (showMinPriceOnly) {
					price = minPrice.floatValue();
				} else {
					price = (minPrice + maxPrice) / 2;
				}

				for (int i = 0; i < priceRanges.length; i++) {
					if (price > priceRanges[i].mUpperBound) {
						currencySymbol.append("$");
					}
				}
			}
		}
		return currencySymbol.toString();
	}
}
