/*
 * Shows a checklist of either cuisines or hotel amenities and writes each toggle straight into the
 * filter lists of the shared SearchContextHelper instance. A boolean intent extra chooses the
 * mode. Row 0 is an "all" row with a null object. It is checked exactly when the matching filter
 * list is empty, and tapping it clears that list. A row counts as checked when its right image is
 * the check drawable. The Apply button only returns RESULT_OK, because the filter already holds
 * the choices.
 */
package com.fendario.android.lib.cityguide.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.BasicListItemAdapter;
import com.fendario.android.lib.cityguide.constants.AmenityType;
import com.fendario.android.lib.cityguide.constants.AmenityTypeIcon;
import com.fendario.android.lib.cityguide.fragments.POIDetailFragment;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.BasicListItemIO;
import com.fendario.android.lib.cityguide.models.MAmenity;
import com.fendario.android.lib.cityguide.models.MCuisine;
import com.fendario.android.lib.cityguide.util.CuisineNameStringsMap;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterListSelectorActivity extends CGListActivity {
    public static final String INTENT_SHOW_CUISINES = "show_cuisines";
    public static final String INTENT_SHOW_AMENITIES = "show_amenities";
    public static final String INTENT_SHOW_ATTRACTIONS = "show_attractions";
    public static final String INTENT_ATTRACTION_CATEGORY_ID = "attraction_category_id";

    private BasicListItemAdapter mListAdapter;
    /**
     * Singleton whose filter lists are edited in place on every tap, so other users of the same
     * instance see changes before Apply is pressed.
     */
    private SearchContextHelper mSearchContext;
    /**
     * Row model in display order; click positions index straight into it, and index 0 is always
     * the "all" row.
     */
    private List<BasicListItemIO> mBasicListItems;
    /**
     * Used as a row's right image to mark it checked; a null right image means unchecked.
     */
    private Drawable mCheckItemDrawable;
    /**
     * Set by showAmenities or showCuisines before they first call checkFirstItem.
     */
    private BasicListItemIO mFirstItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        mSearchContext = SearchContextHelper.getInstance();
        mCheckItemDrawable = getResources().getDrawable(R.drawable.icon_check);

        initView();
    }

    private void initView() {
        final HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.showRightButton();
        final Button rightButton = header.getRightButton();
        rightButton.setText(getString(R.string.mw_common_apply));
        // No filter is saved here; RESULT_OK only tells the caller that the shared filter may have
        // changed.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // Determine what to display
        if (getIntent().getBooleanExtra(INTENT_SHOW_CUISINES, false)) {
            header.setTitle(getString(R.string.mobile_cgGK_12_fffff8e2));
            showCuisines();
        } else if (getIntent().getBooleanExtra(INTENT_SHOW_AMENITIES, false)) {
            header.setTitle(getString(R.string.GYB_Select) + " " + getString(R.string.all_amenities_ffffdcba));
            showAmenities();
        }
    }

    private void showAmenities() {
        final List<MAmenity> amenities = MAmenity.getAll();
        mBasicListItems = new ArrayList<BasicListItemIO>();
        // The null object is how onListItemClick recognises this row as the "all" choice.
        BasicListItemIO firstItem = new BasicListItemIO(getString(R.string.mobile_cgGK_11_fffff8e2), null);
        mBasicListItems.add(0, firstItem);
        mFirstItem = firstItem;
        // For example, with no amenities in the filter the "all" row starts checked; with two, it
        // starts unchecked and those two rows get marks below.
        if (mSearchContext.mSearchFilter.mHotelAmenities.size() == 0) {
            checkFirstItem();
        }

        for (MAmenity amenity : amenities) {
            BasicListItemIO item = new BasicListItemIO(amenity, AmenityType.getLocalizedName(this, amenity.name), null);
            // Amenities without a known icon are logged and shown with no left image.
            if (AmenityTypeIcon.containsAmenityName(amenity.name)) {
                item.mImage = getResources().getDrawable(AmenityTypeIcon.getDrawableResId(amenity.name));
            } else {
                Log.d(POIDetailFragment.class.getSimpleName(),
                        "MISSING AMENITY ICON:" + amenity.name.trim().toUpperCase());
            }
            // Matching is by amenityId, so freshly loaded amenities still line up with those
            // already held in the filter.
            if (containsAmenity(mSearchContext.mSearchFilter.mHotelAmenities, amenity)) {
                item.mImageRight = mCheckItemDrawable;
            }
            mBasicListItems.add(item);
        }

        // Amenities use their own row layout, which can show the left icon; cuisines use the basic
        // one.
        mListAdapter = new BasicListItemAdapter(this, R.layout.hotel_amenities_list_item, mBasicListItems);
        setListAdapter(mListAdapter);
    }

    private void showCuisines() {
        List<MCuisine> cuisines = MCuisine.getAll();
        mBasicListItems = new ArrayList<BasicListItemIO>();
        BasicListItemIO firstItem = new BasicListItemIO(getString(R.string.mobile_all_cuisines_8e0), null);
        mBasicListItems.add(0, firstItem);
        mFirstItem = firstItem;
        if (mSearchContext.mSearchFilter.mRestaurantCuisines.size() == 0) {
            checkFirstItem();
        }

        for (MCuisine cuisine : cuisines) {
            BasicListItemIO item = new BasicListItemIO(cuisine, CuisineNameStringsMap.getLocalizedCuisine(cuisine.name, getResources()),
                    null);
            if (containsCuisine(mSearchContext.mSearchFilter.mRestaurantCuisines, cuisine)) {
                item.mImageRight = mCheckItemDrawable;
            }
            mBasicListItems.add(item);
        }

        mListAdapter = new BasicListItemAdapter(this, R.layout.basic_list_item, mBasicListItems);
        setListAdapter(mListAdapter);
    }

    /**
     * Only sets the image; callers notify the adapter themselves when a redraw is needed.
     */
    private void checkFirstItem() {
        try {
            mFirstItem.mImageRight = mCheckItemDrawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uncheckFirstItem() {
        try {
            mFirstItem.mImageRight = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uncheckAll() {
        // Only the shown list's filter is cleared, chosen by the same extra as in initView.
        if (getIntent().getBooleanExtra(INTENT_SHOW_CUISINES, false)) {
            mSearchContext.mSearchFilter.mRestaurantCuisines.clear();
        } else {
            mSearchContext.mSearchFilter.mHotelAmenities.clear();
        }
        // Every row's mark is cleared, the "all" row included; the caller re-checks that row
        // afterwards.
        for (int i = 0; i < mBasicListItems.size(); i++) {
            BasicListItemIO item = mListAdapter.getItem(i);
            if (item != null) {
                item.mImageRight = null;
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions match list indexes because the adapter was built on this same list.
        final BasicListItemIO item = mBasicListItems.get(position);
        // The "all" row clears the active filter completely and then marks itself.
        if (item.mObject == null) {
            uncheckAll();
            checkFirstItem();
        } else {
            // Any row outside cuisine mode is cast to MAmenity, matching how initView picked the
            // list.
            if (getIntent().getBooleanExtra(INTENT_SHOW_CUISINES, false)) {
                final MCuisine cuisine = (MCuisine) item.mObject;
                // A checked cuisine is removed. For example, with cuisines {A, B} chosen, tapping
                // A leaves {B} and the "all" row stays unchecked; tapping B next empties the list
                // and re-checks the "all" row.
                if (containsCuisine(mSearchContext.mSearchFilter.mRestaurantCuisines, cuisine)) {
                    removeCuisine(mSearchContext.mSearchFilter.mRestaurantCuisines, cuisine);
                    item.mImageRight = null;
                    if (mSearchContext.mSearchFilter.mRestaurantCuisines.size() == 0) {
                        checkFirstItem();
                    }
                } else {
                    // Choosing any single cuisine means "all" no longer holds, so its mark is
                    // dropped first.
                    uncheckFirstItem();
                    mSearchContext.mSearchFilter.mRestaurantCuisines.add(cuisine);
                    item.mImageRight = mCheckItemDrawable;
                }
            } else {
                final MAmenity amenity = (MAmenity) item.mObject;
                if (containsAmenity(mSearchContext.mSearchFilter.mHotelAmenities, amenity)) {
                    removeAmenity(mSearchContext.mSearchFilter.mHotelAmenities, amenity);
                    item.mImageRight = null;
                    if (mSearchContext.mSearchFilter.mHotelAmenities.size() == 0) {
                        checkFirstItem();
                    }
                } else {
                    // Same rule as for cuisines: a specific amenity replaces the "all" choice.
                    uncheckFirstItem();
                    mSearchContext.mSearchFilter.mHotelAmenities.add(amenity);
                    item.mImageRight = mCheckItemDrawable;
                }
            }
            // Redraws the list so the changed right images appear.
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares by cuisineId with ==, not by object identity or equals, so the result does not
     * depend on which instance the filter holds.
     */
    private boolean containsCuisine(List<MCuisine> list, MCuisine cuisine) {
        for (MCuisine item : list) {
            if (item.cuisineId == cuisine.cuisineId) {
                return true;
            }
        }
        return false;
    }

    private boolean containsAmenity(List<MAmenity> list, MAmenity amenity) {
        for (MAmenity item : list) {
            if (item.amenityId == amenity.amenityId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with a matching id. The break stops the for-each before its
     * iterator advances over the changed list, which for the usual java.util lists could throw
     * ConcurrentModificationException.
     */
    private void removeCuisine(List<MCuisine> list, MCuisine cuisine) {
        for (MCuisine item : list) {
            if (item.cuisineId == cuisine.cuisineId) {
                list.remove(item);
                break;
            }
        }
    }

    /**
     * Same single-match removal as removeCuisine, keyed on amenityId, with the break needed for
     * the same reason.
     */
    private void removeAmenity(List<MAmenity> list, MAmenity amenity) {
        for (MAmenity item : list) {
            if (item.amenityId == amenity.amenityId) {
                list.remove(item);
                break;
            }
        }
    }
}
