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
import com.fendario.android.lib.cityguide.models.MRecent;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Write a review, first step: pick the place. Lists the places the user has been to (as Home's
 * check-in prompt scores them), or, while the user types, the places whose name matches, hotels
 * first. A pick opens WriteReviewActivity for it.
 */
public class HaveBeenThereActivity extends CGListActivity {

    private static final int MAX_RESULTS = 50;

    private List<MPointOfInterest> mPlaces = new ArrayList<MPointOfInterest>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.have_been_there);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.setTitle(getString(R.string.write_review_title));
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
        mPlaces = name.length() > 0 ? MPointOfInterest.search(name, MAX_RESULTS, true, true)
                : MRecent.getHaveBeenThereByLocation(HomeActivity.HAVE_BEEN_THERE_MIN_SCORE);
        List<String> names = new ArrayList<String>();
        for (MPointOfInterest poi : mPlaces) {
            names.add(poi.name);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, WriteReviewActivity.class);
        intent.putExtra(WriteReviewActivity.INTENT_POI_ID, mPlaces.get(position).pointOfInterestServerId);
        startActivity(intent);
        finish();
    }
}
