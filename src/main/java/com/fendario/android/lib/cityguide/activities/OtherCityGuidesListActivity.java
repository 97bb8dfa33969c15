/*
 * Lists the live city guides of one continent and marks each as installed or not by checking for a
 * package built from this app's package prefix and the city's normalized name. A tap goes to
 * openGuide, which picks one of four outcomes from that mark and from the network state. The two
 * static helpers keep no state and take the Activity as a parameter, so other screens in the
 * package can call them. mContinent and mListView are kept from onCreate so that a turn to
 * landscape can pass the continent and the first visible row on to the cover flow screen.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.OtherCityGuidesListItemAdapter;
import com.fendario.android.lib.cityguide.helpers.InstalledAppsHelper;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.models.MCity;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.util.List;

/**
 * The guides of one continent (INTENT_CONTINENT_NAME), installed ones marked; a tap opens the
 * guide or its store page. Turning to landscape shows the same continent in the cover flow.
 */
public class OtherCityGuidesListActivity extends Activity {

    /**
     * Extra key read in onCreate; its string is used both as the screen title and as the continent
     * filter given to InstalledAppsHelper.
     */
    public static final String INTENT_CONTINENT_NAME = "INTENT_CONTINENT_NAME";

    /**
     * Kept after onCreate because onConfigurationChanged forwards it to the cover flow screen.
     */
    private String mContinent;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_city_guides_list);

        mContinent = getIntent().getStringExtra(INTENT_CONTINENT_NAME);
        ((TextView) findViewById(R.id.title)).setText(mContinent);

        mListView = (ListView) findViewById(R.id.list);
        // markInstalled runs before the adapter is built, so every MCity already carries its
        // installed flag when openGuide reads it.
        List<MCity> cities = markInstalled(this, InstalledAppsHelper.getListOfLiveCities(this, mContinent, true));
        mListView.setAdapter(new OtherCityGuidesListItemAdapter(this, R.layout.other_city_guide_list_item, cities, mListView, false));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's item is cast to MCity and handled by the shared static
                // openGuide.
                openGuide(OtherCityGuidesListActivity.this, (MCity) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent intent = new Intent(this, OtherCityGuidesCoverFlowActivity.class);
            intent.putExtra(OtherCityGuidesCoverFlowActivity.INTENT_CONTINENT, mContinent);
            // The first visible row, not a tapped one, becomes the cover flow's starting
            // selection.
            intent.putExtra(OtherCityGuidesCoverFlowActivity.INTENT_CURRENT_SELECTION, mListView.getFirstVisiblePosition());
            startActivity(intent);
            // With no enter or exit animation, the switch reads as one screen changing layout.
            overridePendingTransition(0, 0);
            // Finishing removes this list, so the cover flow takes its place instead of sitting on
            // top of it.
            finish();
        }
    }

    /**
     * Sets each city's installed flag: its package is this app's package prefix plus its
     * normalized name.
     */
    static List<MCity> markInstalled(Activity activity, List<MCity> cities) {
        // Computed once for the whole loop instead of once per city.
        String prefix = getPackagePrefix(activity);
        for (MCity city : cities) {
            city.mIsInstalled = InstalledAppsHelper.isAppInstalled(activity, prefix, city.normalizedName);
        }
        return cities;
    }

    /**
     * This guide closes the screen, another installed guide is launched, and one not installed
     * opens its store page (the no-internet dialog when offline).
     */
    static void openGuide(Activity activity, MCity city) {
        // Full package of the tapped guide; for example, if this app is a.b.paris and the city is
        // normalized as rome, this gives a.b.rome.
        String packageName = getPackagePrefix(activity) + "." + city.normalizedName;
        try {
            // A case-insensitive match with this app's own package means the tapped guide is the
            // one already running, so the list just closes.
            if (packageName.equalsIgnoreCase(activity.getPackageName())) {
                activity.finish();
            } else if (city.mIsInstalled) {
                // Relies on the flag stored on the city rather than checking again; a failure to
                // launch ends in the catch below.
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
                EasyTracker.getTracker().trackEvent("City Guides Catalog Events", "OpenApplication", city.name, 0);
            } else if (NetworkInfoUtils.isNetworkConnectivityAvailable(activity)) {
                // The referrer query is URL-encoded campaign data appended to the store link.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName
                        + "&referrer=utm_source%3DCity%2520Guides%2520Launcher%26utm_medium%3DList%26utm_campaign%3Dlauncher"));
                // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(goToMarket);
                EasyTracker.getTracker().trackEvent("City Guides Catalog Events", "OpenPlayStore", city.name, 0);
            } else {
                OnlineAccessHelper.showAlertDialogNoInternetConnection(activity);
            }
        } catch (Exception e) {
            // An exception in any branch, such as no app handling the market URI, ends in this
            // toast instead of a crash.
            Toast.makeText(activity, activity.getString(R.string.mobile_no_app_can_perform_this_action_8e0), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private static String getPackagePrefix(Activity activity) {
        String packageName = activity.getPackageName();
        // Cuts the package at its last dot, so a.b.paris gives a.b.
        return packageName.substring(0, packageName.lastIndexOf("."));
    }
}
