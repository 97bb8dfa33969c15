package com.fendario.android.lib.cityguide.activities;

import android.net.Uri;
import android.os.Bundle;

import com.fendario.android.lib.cityguide.models.MBookableExperience;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;

/**
 * A lodging's rates: one tab per booking partner page of the place (titled by the partner's site),
 * then the place's own website. Opened by BookPOIHelper with tab_webview_title and poi_id.
 */
public class CheckRateActivity extends TabWebViewActivity {
    public static final String INTENT_POI_ID = "poi_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation the base class has restored the tabs already.
        if (!mTabTitles.isEmpty()) {
            return;
        }
        MPointOfInterest poi = MPointOfInterest.getByServerId(getIntent().getIntExtra(INTENT_POI_ID, 0));
        if (poi == null) {
            finish();
            return;
        }
        // Must run before mBookableExperiences is read below.
        poi.fetchBookableExperience();
        for (MBookableExperience experience : poi.mBookableExperiences) {
            // Experiences without a URL get no tab.
            if (experience != null && experience.url != null) {
                addTab(experience.url);
            }
        }
        if (poi.website != null && poi.website.length() > 0) {
            addTab(poi.website);
        }
        // Loaded once, after all the tabs are added.
        loadContent();
    }

    private void addTab(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        String host = Uri.parse(url).getHost();
        // Continuing the example, the title is "example.com"; a URL without a host gives a null
        // title. mTabTitles and mUrls always grow together, so a title's index is its URL's index.
        mTabTitles.add(host != null && host.startsWith("www.") ? host.substring(4) : host);
        mUrls.add(url);
    }
}
