/*
 * Every text change rebuilds mSuggestions from a query on the keyword table, adds a closing
 * "search for" row, and hands the list to the adapter together with the query. A tap is routed by
 * the keyword's entityType bits. Single places and tours open their own screen with the keyword's
 * id. Cuisines, attraction types and the text row first reset the shared SearchContextHelper
 * filter, then open the search screen, which works from that filter.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.InstantSearchListItemAdapter;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.models.MAttractionType;
import com.fendario.android.lib.cityguide.models.MCuisine;
import com.fendario.android.lib.cityguide.models.MKeywordContext;
import com.fendario.android.lib.cityguide.models.Model;
import com.fendario.android.lib.cityguide.services.thrift.gen.SearchEntityType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * Search by name from Home: as the user types, the suggestions whose name starts (or has a word
 * starting) with the text, categories first, then places nearest first while in the city, and a
 * last row to search every place for the text. A place opens its detail on the search screen; a
 * category or the text opens the search list.
 */
public class InstantSearchActivity extends CGActivity {
    /**
     * These are flag values of entityType for rows that are not a single place or tour;
     * openSuggestion masks them to choose the route.
     */
    private static final long SEARCH_FOR_TEXT = 0x400L;
    private static final long CUISINE = 0x10L;
    private static final long ATTRACTION_TYPE = 0x40L;
    /**
     * This caps the rows fetched from the database; the extra "search for" row comes on top.
     */
    private static final long SUGGESTION_LIMIT = 30;

    private InstantSearchListItemAdapter mAdapter;
    private final List<MKeywordContext> mSuggestions = new ArrayList<MKeywordContext>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instant_search);

        ListView list = (ListView) findViewById(R.id.instantSearchList);
        mAdapter = new InstantSearchListItemAdapter(this, 0, new ArrayList<MKeywordContext>(), null);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSuggestion(mAdapter.getItem(position));
            }
        });

        EditText searchText = (EditText) findViewById(R.id.searchText);
        searchText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showSuggestions(s.toString().trim());
            }
        });
    }

    private void showSuggestions(String query) {
        mSuggestions.clear();
        // Empty text leaves the list empty, without even the "search for" row.
        if (query.length() > 0) {
            mSuggestions.addAll(findKeywords(query));
            MKeywordContext searchFor = new MKeywordContext();
            searchFor.fulltext = query;
            // The text row carries the query as its fulltext, which openSuggestion copies into the
            // search filter.
            searchFor.entityType = SEARCH_FOR_TEXT;
            mSuggestions.add(searchFor);
        }
        mAdapter.update(mSuggestions, query);
    }

    private List<MKeywordContext> findKeywords(String query) {
        List<MKeywordContext> keywords = new ArrayList<MKeywordContext>();
        try {
            MKeywordContext model = new MKeywordContext();
            QueryBuilder<MKeywordContext, Integer> queryBuilder = model.queryBuilder();
            Where<MKeywordContext, Integer> where = queryBuilder.where();
            where.or(where.like("fulltext", new SelectArg(query + "%")), where.like("fulltext", new SelectArg("% " + query + "%")));
            // Higher levels come first, then names run alphabetically within a level, capped at
            // SUGGESTION_LIMIT rows.
            queryBuilder.orderBy("level", false).orderBy("fulltext", true).limit(SUGGESTION_LIMIT);
            keywords = model.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Location location = mAppContext.mLocationListener.getLastKnownLocation();
        // Distance order replaces the database order only when a location is known and the user is
        // inside the city.
        if (location != null && CityLocationHelper.isUserLocationInCity()) {
            SearchContextHelper.sortKeywordsByDistance(keywords, location.getLatitude(), location.getLongitude());
        }
        return keywords;
    }

    private void openSuggestion(MKeywordContext keyword) {
        Intent intent = new Intent(this, SearchFragmentActivity.class);
        // When no text, cuisine or attraction-type bit is set, the keyword names one entity. For
        // example, a cuisine row masks to nonzero and takes the filter path below instead.
        if ((keyword.entityType & (SEARCH_FOR_TEXT | CUISINE | ATTRACTION_TYPE)) == 0) {
            long entityType = keyword.entityType;
            // Any type carrying the point-of-interest bit is reduced to exactly that value before
            // the tour check and the extras.
            if ((entityType & SearchEntityType.POINT_OF_INTEREST.getValue()) != 0) {
                entityType = SearchEntityType.POINT_OF_INTEREST.getValue();
            }
            if (entityType == SearchEntityType.TOUR.getValue()) {
                intent = new Intent(this, TourMapActivity.class);
                intent.putExtra(TourMapActivity.INTENT_TOUR_ID, keyword.entityTypeId);
            } else {
                intent.putExtra(SearchFragmentActivity.INTENT_ENTITY_TYPE, entityType);
                intent.putExtra(SearchFragmentActivity.INTENT_ENTITY_TYPE_ID, keyword.entityTypeId);
            }
            startActivity(intent);
            return;
        }

        SearchContextHelper searchContext = SearchContextHelper.getInstance();
        // The filter is reset first so that choices from an earlier search do not carry into this
        // one; the neighbourhood is cleared as well.
        searchContext.setSearchToDefaultValues();
        SearchFilterIO filter = searchContext.mSearchFilter;
        filter.mNeighbourhood = null;
        long entityType;
        // These are exact comparisons, so any other value, including the text row, takes the last
        // branch.
        if (keyword.entityType == CUISINE) {
            entityType = SearchEntityType.RESTAURANT.getValue();
            filter.mRestaurantCuisines.add(Model.getById(MCuisine.class, keyword.entityTypeId));
        } else if (keyword.entityType == ATTRACTION_TYPE) {
            entityType = SearchEntityType.ATTRACTION.getValue() | SearchEntityType.SHOPPING.getValue()
                    | SearchEntityType.NIGHTLIFE.getValue();
            filter.mAttractionTypes.add(MAttractionType.getById(keyword.entityTypeId));
        } else {
            entityType = SearchEntityType.POINT_OF_INTEREST.getValue();
            filter.text = keyword.fulltext;
        }
        // The chosen type is OR-ed into the filter's existing types and is also set as the
        // priority type.
        filter.setSearchEntityType(filter.getSearchEntityType() | entityType);
        filter.prioritySearchEntityType = entityType;
        startActivity(intent);
    }
}
