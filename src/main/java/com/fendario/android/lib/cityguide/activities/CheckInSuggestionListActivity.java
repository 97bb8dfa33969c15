package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the place to check in at: the nearest places first, or the places whose name matches
 * what the user types. A pick opens CheckInActivity for it.
 */
public class CheckInSuggestionListActivity extends CGListActivity {

    private static final int MAX_SUGGESTIONS = 50;

    private List<MPointOfInterest> mPlaces = new ArrayList<MPointOfInterest>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in_suggestion_list);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.setTitle(getString(R.string.check_in_title));
        header.showHomeButton(this);

        EditText searchText = (EditText) findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                loadPlaces(s.toString().trim());
            }
        });
        loadPlaces("");
    }

    private void loadPlaces(String name) {
        mPlaces = MPointOfInterest.search(name.length() > 0 ? name : null, MAX_SUGGESTIONS, true, false);
        List<String> names = new ArrayList<String>();
        for (MPointOfInterest poi : mPlaces) {
            names.add(poi.name);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, CheckInActivity.class);
        intent.putExtra(CheckInActivity.INTENT_POI_ID, mPlaces.get(position).pointOfInterestServerId);
        startActivity(intent);
        finish();
    }
}
