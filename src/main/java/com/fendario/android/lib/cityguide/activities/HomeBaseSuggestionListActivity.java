/*
 * Each text change rebuilds the list from scratch, filling mPlaces and the adapter in the same
 * order, so a row's position indexes the place it shows. A tap stores that place's primary key and
 * search entity type as two preferences. It then logs an analytics event and closes the screen
 * with RESULT_OK.
 */
package com.fendario.android.lib.cityguide.activities;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the user's home base as the user types its name: the user's own places first, then the
 * guide's places, hotels first. The pick is stored as HomeBaseHelper reads it. "intent_parent"
 * names the screen that asked, for the analytics event.
 */
public class HomeBaseSuggestionListActivity extends CGListActivity {

    private static final int MAX_SUGGESTIONS = 20;

    /**
     * This list runs parallel to the adapter's rows: element i is the place shown at row i, and
     * both are cleared together.
     */
    private final List<ILocationObject> mPlaces = new ArrayList<ILocationObject>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_base_suggestion_list);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header_layout);
        header.setTitle(getString(R.string.settings_home_base));

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        setListAdapter(mAdapter);

        EditText searchText = (EditText) findViewById(R.id.homeBaseSearchText);
        searchText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showSuggestions(s.toString().trim());
            }
        });
        // Empty text fills the list before the user types: every fetched user place with a name
        // passes the prefix test, and the guide search gets null.
        showSuggestions("");
    }

    private void showSuggestions(String text) {
        mPlaces.clear();
        mAdapter.clear();
        // At most MAX_SUGGESTIONS user places are fetched and then filtered, so up to twenty user
        // rows come before up to twenty guide rows. Matching is a case-insensitive prefix test:
        // "ho" keeps "Hotel Roma" but not "The Hotel". Places without a name are skipped.
        for (ILocationObject place : MUserPointOfInterest.getListUserPointOfInterests(null, MAX_SUGGESTIONS)) {
            String name = ((MUserPointOfInterest) place).name;
            if (name != null && name.toLowerCase().startsWith(text.toLowerCase())) {
                mPlaces.add(place);
                mAdapter.add(name);
            }
        }
        // Empty text is passed to the search as null rather than as an empty string.
        for (MPointOfInterest poi : MPointOfInterest.search(text.length() > 0 ? text : null, MAX_SUGGESTIONS, true, true)) {
            mPlaces.add(poi);
            mAdapter.add(poi.name);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes mPlaces directly because both lists were filled in step.
        ILocationObject place = mPlaces.get(position);
        PreferenceHelper.set(getApplicationContext(), PreferenceConst.HOME_BASE_PREFERENCE, place.getPrimaryKeyValue());
        PreferenceHelper.set(getApplicationContext(), PreferenceConst.HOME_BASE_PREFERENCE_TYPE, place.getSearchEntityType());
        AnalyticsHelper.trackEvent(this, "HomeBaseSelected", getIntent().getStringExtra("intent_parent"));
        setResult(RESULT_OK);
        finish();
    }
}
