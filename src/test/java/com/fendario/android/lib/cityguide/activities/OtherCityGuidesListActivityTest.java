/*
 * Covers the per-continent list and the instant search opened from the catalogue, which setUp
 * builds with the korvasund guide installed. names and cities read the adapter's items, so they
 * see every entry rather than only laid-out rows. tap turns a name into its adapter position and
 * clicks that row. The tests follow the intents each screen starts and build the next screen from
 * them, since Robolectric launches nothing by itself.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.OtherCityGuidesListItemAdapter;
import com.fendario.android.lib.cityguide.models.MCity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OtherCityGuidesListActivityTest {

    private OtherCityGuidesActivity mCatalogue;

    @Before
    public void setUp() {
        ScreenTestSupport.runTasksInline();
        ScreenTestSupport.installGuide("korvasund");
        mCatalogue = Robolectric.buildActivity(OtherCityGuidesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherCityGuidesActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MCity) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static List<MCity> cities(ListView list) {
        List<MCity> cities = new ArrayList<MCity>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            cities.add((MCity) list.getAdapter().getItem(i));
        }
        return cities;
    }

    private static void tap(ListView list, String name) {
        int position = names(list).indexOf(name);
        // The position doubles as the child index, which only holds while the first row is on
        // screen; an absent name gives -1 and a null row.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void continentListOpensInstalledGuidesAndTheStoreForOthers() {
        ((View) mCatalogue.findViewById(R.id.europeCities).getParent()).performClick();
        // The click went to the Europe count's parent, the continent row, which starts the list
        // with the continent's name as an extra.
        Intent intent = shadowOf(mCatalogue).getNextStartedActivity();
        assertEquals("Europe", intent.getStringExtra(OtherCityGuidesListActivity.INTENT_CONTINENT_NAME));

        ActivityController<OtherCityGuidesListActivity> controller = Robolectric.buildActivity(OtherCityGuidesListActivity.class, intent).setup();
        Activity activity = controller.get();
        assertEquals("Europe", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Sorted by name; these are the three European cities the catalogue counts.
        assertEquals(List.of("Korvasund", "Liraport", "Valmora"), names(list));
        // the download mark shows on the guide that is not installed only
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageRightLayout).getVisibility());
        // Row 0 is the installed Korvasund and row 1 the uninstalled Liraport.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imageRightLayout).getVisibility());
        // an adapter told to hide the download mark hides it on the guide that is not installed too
        OtherCityGuidesListItemAdapter hiding = new OtherCityGuidesListItemAdapter(activity,
                R.layout.other_city_guide_list_item, cities(list), list, true);
        // The adapter is built over the same cities, so position 1 is Liraport again; a null
        // convertView makes getView inflate a new row.
        assertEquals(View.GONE, hiding.getView(1, null, list).findViewById(R.id.imageRightLayout).getVisibility());

        tap(list, "Liraport");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the guide's package and carries a referrer.
        assertTrue(store.getDataString().startsWith("market://details?id=com.fendario.android.lib.liraport&referrer="));

        tap(list, "Korvasund");
        assertEquals(ScreenTestSupport.PREFIX + "korvasund",
                shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // turned to landscape, the same continent shows in the cover flow
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotating the list finishes it and starts the cover flow for the same continent.
        controller.configurationChange(landscape);
        Intent coverFlow = shadowOf(activity).getNextStartedActivity();
        assertEquals("Europe", coverFlow.getStringExtra(OtherCityGuidesCoverFlowActivity.INTENT_CONTINENT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void instantSearchKeepsTheGuidesMatchingCityOrCountry() {
        mCatalogue.findViewById(R.id.searchEditText).performClick();
        Intent intent = shadowOf(mCatalogue).getNextStartedActivity();
        assertEquals(OtherCityGuidesInstantSearchActivity.class.getName(), intent.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(OtherCityGuidesInstantSearchActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        EditText search = (EditText) activity.findViewById(R.id.searchEditText);
        // All eight guides: 3 in Europe, 2 in America and 1 each in Asia, Central America and the
        // Middle East, as the catalogue counts.
        assertEquals(8, list.getAdapter().getCount());

        // Matches city or country names; "SUND" below still finds Korvasund, so case does not
        // matter.
        search.setText("lake");
        assertEquals(List.of("Brightwater", "Cedarholm"), names(list));

        search.setText("SUND");
        assertEquals(List.of("Korvasund"), names(list));
        // Lets work posted by the text change run before the row is looked up by child index.
        shadowOf(Looper.getMainLooper()).idle();
        tap(list, "Korvasund");
        assertEquals(ScreenTestSupport.PREFIX + "korvasund",
                shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
