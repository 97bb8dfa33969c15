/*
 * Checks the catalogue of city guides against the seeded city data, with the korvasund guide
 * marked installed before each test. The installed rows, continent counts and install check are
 * read straight from the screen or from helpers. The two refresh tests start a CityGuideServer on
 * the port named in API_THRIFT_URL, so the app's configured client reaches it. They stop it in
 * finally even when the code under test throws. The first expects one new European city and its
 * hero image saved on disk, and the second compares the server's list with every city in the
 * database.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.InstalledAppsHelper;
import com.fendario.android.lib.cityguide.models.MCity;

import cityguideserver.CityGuideServer;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherCityGuidesActivityTest {

    @Before
    public void setUp() {
        ScreenTestSupport.runTasksInline();
        ScreenTestSupport.installGuide("korvasund");
    }

    private OtherCityGuidesActivity open() {
        OtherCityGuidesActivity activity = Robolectric.buildActivity(OtherCityGuidesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherCityGuidesActivity.class)).setup().get();
        // Runs what the screen posted to the main looper during setup, so the rows exist before
        // the tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsTheInstalledGuidesAndOpensThem() {
        // The last-known GPS fix is set before the screen is built; with it, only Valmora's row
        // shows its subtitle.
        Location inValmora = new Location(LocationManager.GPS_PROVIDER);
        inValmora.setLatitude(41.84);
        inValmora.setLongitude(-31.26);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, inValmora);

        OtherCityGuidesActivity activity = open();
        ViewGroup installed = (ViewGroup) activity.findViewById(R.id.currentCitiesLayout);
        assertEquals(View.VISIBLE, installed.getVisibility());
        View korvasund = ScreenTestSupport.rowTitled(installed, "Korvasund");
        View valmora = ScreenTestSupport.rowTitled(installed, "Valmora");
        // Liraport is in the data but not installed, so it has no row in this section.
        assertNull(ScreenTestSupport.rowTitled(installed, "Liraport"));
        assertEquals(View.GONE, korvasund.findViewById(R.id.subTitle).getVisibility());
        assertEquals(View.VISIBLE, valmora.findViewById(R.id.subTitle).getVisibility());

        korvasund.performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenTestSupport.PREFIX + "korvasund", launch.getComponent().getPackageName());
        // Opening another installed guide leaves the catalogue open; only this app's own row
        // closes it, below.
        assertFalse(activity.isFinishing());

        // this guide's own row closes the catalogue
        valmora.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continentsShowTheirCityCounts() {
        OtherCityGuidesActivity activity = open();
        assertEquals("3 cities", ((TextView) activity.findViewById(R.id.europeCities)).getText().toString());
        assertEquals("2 cities", ((TextView) activity.findViewById(R.id.americaCities)).getText().toString());
        assertEquals("1 cities", ((TextView) activity.findViewById(R.id.asiaCities)).getText().toString());
        assertEquals("1 cities", ((TextView) activity.findViewById(R.id.centralAmericaCities)).getText().toString());
        assertEquals("1 cities", ((TextView) activity.findViewById(R.id.middleEastCities)).getText().toString());
    }

    @Test
    public void aGuideCountsAsInstalledOnlyWhenItsPackageCanBeLaunched() {
        Context context = RuntimeEnvironment.getApplication();
        // Korvasund counts because setUp installed it; liraport was never installed.
        assertTrue(InstalledAppsHelper.isAppInstalled(context, "com.fendario.android.lib", "korvasund"));
        assertTrue(InstalledAppsHelper.isAppInstalled(context, "com.fendario.android.lib", "cityguide"));
        assertFalse(InstalledAppsHelper.isAppInstalled(context, "com.fendario.android.lib", "liraport"));
    }

    @Test
    public void refreshSavesTheServersNewCitiesAndTheirHeroImages() throws Exception {
        // Three European cities before the refresh and four after, so exactly one new city is
        // saved.
        assertEquals(3, MCity.countCitiesByContinent("Europe"));
        URI api = URI.create(CGContext.getInstance().mConfig.getProperty("API_THRIFT_URL"));
        CityGuideServer server = CityGuideServer.start(api.getPort());
        try {
            // Opening the screen is what fetches from the server, so the server must be up while
            // it builds.
            open();
        } finally {
            server.stop();
        }

        assertEquals(4, MCity.countCitiesByContinent("Europe"));
        // by name: Korvasund, Liraport, Saltmere, Valmora
        MCity saltmere = MCity.fetchCitiesByContinent("Europe").get(2);
        assertEquals("saltmere", saltmere.normalizedName);
        assertEquals("Nordmarch", saltmere.country);
        File hero = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "thumbnails/" + ImageManagerHelper.getImageFormatedName(saltmere.heroImageUrl));
        // File.length is 0 for a missing file, so this shows the image was both fetched and
        // written under files/thumbnails.
        assertTrue(hero.length() > 0);
    }

    @Test
    public void withoutAContinentTheServersListHoldsEveryCity() throws Exception {
        URI api = URI.create(CGContext.getInstance().mConfig.getProperty("API_THRIFT_URL"));
        CityGuideServer server = CityGuideServer.start(api.getPort());
        List<MCity> cities;
        try {
            cities = InstalledAppsHelper.getListOfLiveCities(RuntimeEnvironment.getApplication(), null, false);
        } finally {
            server.stop();
        }

        // Equal sizes show a null continent filters nothing out: every city the database holds
        // comes back.
        assertEquals(MCity.fetchCitiesOrderByName().size(), cities.size());
    }
}
