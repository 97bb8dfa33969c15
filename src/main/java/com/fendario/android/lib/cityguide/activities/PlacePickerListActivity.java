package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.text.Editable;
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
 * Base of the screens that pick the place to act on: a header with the screen's title, a search
 * box and the names of the places found for what is typed. A pick opens the next screen for the
 * place and closes this one.
 */
public abstract class PlacePickerListActivity extends CGListActivity {

    /**
     * Row i of the list is the name of mPlaces.get(i); both are replaced together.
     */
    private List<MPointOfInterest> mPlaces = new ArrayList<MPointOfInterest>();

    /** The places to list for the typed name, trimmed; "" while nothing is typed. */
    protected abstract List<MPointOfInterest> findPlaces(String name);

    /** The intent that opens the next screen for the picked place. */
    protected abstract Intent getPickIntent(MPointOfInterest place);

    /** Shows the layout under the title and lists the places for an empty search box. */
    protected void showPicker(int layoutResId, int titleResId) {
        setContentView(layoutResId);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.setTitle(getString(titleResId));
        header.showHomeButton(this);

        EditText searchText = (EditText) findViewById(R.id.searchText);
        searchText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a box holding only spaces lists the same places as an empty one.
                loadPlaces(s.toString().trim());
            }
        });
        loadPlaces("");
    }

    private void loadPlaces(String name) {
        // The names are built in the order of mPlaces, so a click position indexes the same place.
        mPlaces = findPlaces(name);
        List<String> names = new ArrayList<String>();
        for (MPointOfInterest poi : mPlaces) {
            names.add(poi.name);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(getPickIntent(mPlaces.get(position)));
        // Finishing means Back from the next screen skips the picker.
        finish();
    }
}
