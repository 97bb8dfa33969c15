/*
 * The full list of live guides, each marked as installed or not, is loaded once in onCreate and
 * kept in mCities. Each text change filters that list anew and passes the matches to the adapter.
 * Taps read the row from the list view, so they open the guide shown after filtering.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.OtherCityGuidesListItemAdapter;
import com.fendario.android.lib.cityguide.helpers.InstalledAppsHelper;
import com.fendario.android.lib.cityguide.models.MCity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search over all guides: as the user types, the list keeps the guides whose city or country
 * name contains the text; a tap opens the guide or its store page.
 */
public class OtherCityGuidesInstantSearchActivity extends Activity {

    private List<MCity> mCities;
    private OtherCityGuidesListItemAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_city_guides_instant_search);

        mCities = OtherCityGuidesListActivity.markInstalled(this, InstalledAppsHelper.getListOfLiveCities(this, null, true));
        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter gets its own copy of the list, so updating its rows never changes mCities.
        mAdapter = new OtherCityGuidesListItemAdapter(this, R.layout.other_city_guide_list_item, new ArrayList<MCity>(mCities), listView, false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OtherCityGuidesListActivity.openGuide(OtherCityGuidesInstantSearchActivity.this, (MCity) parent.getItemAtPosition(position));
            }
        });

        ((EditText) findViewById(R.id.searchEditText)).addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mAdapter.update(search(s.toString()));
            }
        });
    }

    private List<MCity> search(String text) {
        // The text is trimmed and lowercased with the same default locale as the names, so
        // matching ignores case. Empty text matches every city whose name or country is not null.
        String query = text.trim().toLowerCase(Locale.getDefault());
        List<MCity> found = new ArrayList<MCity>();
        for (MCity city : mCities) {
            if (contains(city.name, query) || contains(city.country, query)) {
                found.add(city);
            }
        }
        return found;
    }

    private static boolean contains(String value, String query) {
        // Null names or countries never match. This is a substring test: "fra" matches the city
        // "Frankfurt" and the country "France".
        return value != null && value.toLowerCase(Locale.getDefault()).contains(query);
    }
}
