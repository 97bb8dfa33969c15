/*
 * Builds the filter panel over the search filter held by the search context singleton. Every
 * change is written straight into that shared object rather than into a copy. Which sections
 * appear depends on the filter's entity types when the view is created: restaurant rows when type
 * bit 2 is present, and lodging rows when the filter reports a lodging type. Rows that open
 * selector screens start them for a result. The labels are rebuilt from the shared filter both on
 * resume and on every activity result. The search button hands this fragment to the hosting search
 * activity.
 */
package com.fendario.android.lib.cityguide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.LocationFilterSelectorActivity;
import com.fendario.android.lib.cityguide.activities.LodgingTypeListSelectorActivity;
import com.fendario.android.lib.cityguide.activities.SearchFilterListSelectorActivity;
import com.fendario.android.lib.cityguide.activities.SearchFragmentActivity;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.CurrencyHelper;
import com.fendario.android.lib.cityguide.helpers.MealTypeHelper;
import com.fendario.android.lib.cityguide.helpers.PriceHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.helpers.SearchFilterLocationHelper;
import com.fendario.android.lib.cityguide.io.MealTypeIO;
import com.fendario.android.lib.cityguide.io.PriceRangeIO;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.models.MAmenity;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter panel. Its rows edit the shared search filter in place: the location (and with it
 * the sort), and for restaurants the cuisines, price, meal type and "open now", for lodging the
 * type, amenities and price. Search closes the panel and searches.
 */
public class SearchFilterFragment extends CGFragment {
    /**
     * One request code serves every selector screen. onActivityResult ignores both it and the
     * result code, and refreshes the labels on any return.
     */
    private static final int REQUEST_CODE_LIST_SELECTOR = 1;

    private SearchContextHelper mSearchContext;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSearchContext = SearchContextHelper.getInstance();
        mView = inflater.inflate(R.layout.search_filter_fragment, container, false);
        // Final so the listeners below can write into this same shared filter object.
        final SearchFilterIO filter = mSearchContext.mSearchFilter;

        // The cast assumes the host is SearchFragmentActivity, which receives this fragment when
        // Search is tapped.
        mView.findViewById(R.id.filterSearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchFragmentActivity) getActivity()).onSearchFilterSearchButtonClick(SearchFilterFragment.this);
            }
        });
        setRowTarget(R.id.filterLocationRow, new Intent(getActivity(), LocationFilterSelectorActivity.class));

        // The restaurant section is shown only when bit value 2 is in the filter's entity types,
        // and its listeners are attached only in that case.
        boolean restaurants = filter.isSearchEntityTypeContains(2L);
        mView.findViewById(R.id.restaurantFilters).setVisibility(restaurants ? View.VISIBLE : View.GONE);
        if (restaurants) {
            setRowTarget(R.id.filterCuisinesRow, new Intent(getActivity(), SearchFilterListSelectorActivity.class)
                    .putExtra(SearchFilterListSelectorActivity.INTENT_SHOW_CUISINES, true));
            PriceHelper.populatePriceRangeSegmentControllers((LinearLayout) mView.findViewById(R.id.restaurantPriceLayout),
                    PreferenceConst.RESTAURANT_PRICE_RANGE);
            initMealTypes(filter);
            CheckBox openNow = (CheckBox) mView.findViewById(R.id.openNowCheckBox);
            // The checkbox is hidden only when the stored preference is exactly "0". It still
            // starts from mIsOpenNow and writes back to it.
            openNow.setVisibility(isShown(PreferenceConst.SHOW_HOURS_FILTER) ? View.VISIBLE : View.GONE);
            openNow.setChecked(filter.mIsOpenNow);
            openNow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    filter.mIsOpenNow = checked;
                }
            });
        }

        // Tested separately from restaurants, so both sections can show when the filter holds both
        // kinds of type.
        boolean lodging = filter.isSearchEntityTypeLodging();
        mView.findViewById(R.id.hotelFilters).setVisibility(lodging ? View.VISIBLE : View.GONE);
        if (lodging) {
            setRowTarget(R.id.filterLodgingTypeRow, new Intent(getActivity(), LodgingTypeListSelectorActivity.class));
            setRowTarget(R.id.filterAmenitiesRow, new Intent(getActivity(), SearchFilterListSelectorActivity.class)
                    .putExtra(SearchFilterListSelectorActivity.INTENT_SHOW_AMENITIES, true));
            initHotelPrices(filter);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLabels();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateLabels();
    }

    /**
     * Each tap starts the selector for a result, reusing the same Intent object every time.
     */
    private void setRowTarget(int rowId, final Intent intent) {
        mView.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent, REQUEST_CODE_LIST_SELECTOR);
            }
        });
    }

    /** A filter the server's configuration did not turn off ("0"). */
    private boolean isShown(String preference) {
        // Any other stored value, including a missing one, counts as shown.
        return !"0".equals(PreferenceHelper.get(getActivity(), preference));
    }

    private void initMealTypes(final SearchFilterIO filter) {
        final MealTypeHelper mealTypeHelper = MealTypeHelper.getInstance(getActivity());
        List<String> names = new ArrayList<String>();
        for (MealTypeIO mealType : mealTypeHelper.getMealTypeList()) {
            names.add(mealType.mMealTypeText);
        }
        Spinner spinner = (Spinner) mView.findViewById(R.id.mealTypeSpinner);
        spinner.setVisibility(isShown(PreferenceConst.SHOW_MEALTYPES_FILTER) ? View.VISIBLE : View.GONE);
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names));
        // The spinner lists the helper's meal types in order, so a position maps straight back to
        // the same list. The initial selection comes from the filter's current meal type.
        spinner.setSelection(mealTypeHelper.getIndexFromMealType(filter.mMealType));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen type's value, not its label. Android also calls this once
                // after layout for the initial selection, which writes back the same value.
                filter.mMealType = mealTypeHelper.getMealTypeList().get(position).mMealTypeValue;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Lodging prices: any, under each bound, or over the last one (in the user's currency). */
    private void initHotelPrices(final SearchFilterIO filter) {
        // Position 0 is any price and position i+1 is range i, so indexes are offset by one both
        // when choosing the start selection and when reading a choice.
        CurrencyHelper currency = CurrencyHelper.getInstance(getActivity());
        final PriceRangeIO[] ranges = PreferenceConst.HOTEL_PRICE_FILTER_RANGE;
        List<String> names = new ArrayList<String>();
        names.add(getString(R.string.filter_any_price));
        int selected = 0;
        for (int i = 0; i < ranges.length; i++) {
            // An upper bound of -1 marks the open-ended range, labelled "over" its lower bound.
            // Every other range is labelled "under" its upper bound, both rounded in the user's
            // currency. For example, three ranges give four entries.
            names.add(ranges[i].mUpperBound == -1
                    ? getString(R.string.filter_price_over, currency.convertToRoundedUserPrefCurrency(ranges[i].mLowerBound))
                    : getString(R.string.filter_price_under, currency.convertToRoundedUserPrefCurrency(ranges[i].mUpperBound)));
            // A range is preselected only when both prices are set and match that range's bounds
            // exactly. Otherwise the spinner starts on any price.
            if (filter.locationFilter.isSetMinPrice() && filter.locationFilter.isSetMaxPrice()
                    && filter.locationFilter.minPrice == ranges[i].mLowerBound
                    && filter.locationFilter.maxPrice == ranges[i].mUpperBound) {
                selected = i + 1;
            }
        }
        Spinner spinner = (Spinner) mView.findViewById(R.id.hotelPriceSpinner);
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names));
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any price clears both bounds. Another position copies its range's bounds, so the
                // open-ended range stores -1 as the maximum.
                if (position == 0) {
                    filter.locationFilter.unsetMinPrice();
                    filter.locationFilter.unsetMaxPrice();
                } else {
                    filter.locationFilter.setMinPrice(ranges[position - 1].mLowerBound);
                    filter.locationFilter.setMaxPrice(ranges[position - 1].mUpperBound);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Every label is refreshed, including those in a hidden section.
     */
    private void updateLabels() {
        SearchFilterIO filter = mSearchContext.mSearchFilter;
        ((TextView) mView.findViewById(R.id.filterLocationText)).setText(getLocationText());
        ((TextView) mView.findViewById(R.id.filterCuisinesText)).setText(filter.mRestaurantCuisines.isEmpty()
                ? getString(R.string.mobile_all_cuisines_8e0) : TextUtils.join(", ", filter.mRestaurantCuisinesName));
        ((TextView) mView.findViewById(R.id.filterAmenitiesText)).setText(filter.mHotelAmenities.isEmpty()
                ? getString(R.string.mobile_cgGK_11_fffff8e2)
                : TextUtils.join(", ", MAmenity.getAmenitieNames(filter.mHotelAmenities)));
        // The label defaults to the hotels string. Bit 0x80000 is checked before 0x100000, so a
        // filter holding both shows the first one's string.
        int lodgingType = R.string.SAT_ta_hotels_tab_ffffffe6;
        if (filter.isSearchEntityTypeContains(0x80000L)) {
            lodgingType = R.string.mobile_cg2_65_fffff8e2;
        } else if (filter.isSearchEntityTypeContains(0x100000L)) {
            lodgingType = R.string.common_SpecialtyLodging_fffff3a0;
        }
        ((TextView) mView.findViewById(R.id.filterLodgingTypeText)).setText(lodgingType);
    }

    private String getLocationText() {
        // Type 4 shows the chosen neighbourhood's name, and type 5 shows the near string plus the
        // home base name. Types 1 and 3 use fixed strings, and any other value falls back to a
        // fixed string followed by the city name.
        switch (SearchFilterLocationHelper.getSearchFilterLocationType(mSearchContext)) {
        case 1:
            return getString(R.string.mobile_best_nearby_8e0);
        case 3:
            return getString(R.string.mobile_cg23_1ad3);
        case 4:
            // Relies on mNeighbourhood being set whenever the helper reports type 4.
            return mSearchContext.mSearchFilter.mNeighbourhood.name;
        case 5:
            return getString(R.string.mobile_cgGK_near_fffff8e2) + " "
                    + SearchFilterLocationHelper.getHomeBaseName(mSearchContext);
        default:
            return getString(R.string.mobile_cg2_135_fffff8e2) + " " + mAppContext.mCityName;
        }
    }
}
