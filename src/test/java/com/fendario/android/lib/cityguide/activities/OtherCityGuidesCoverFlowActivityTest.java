/*
 * Checks that turning the catalogue to landscape hands over to the cover-flow screen. It also
 * checks that the cover flow's single button opens an installed guide, sends others to the store,
 * or shows a dialog when offline. select finds a city in the CoverFlow adapter by name, selects it
 * and idles the main looper, after which the button's tag must hold that city. Each tap then reads
 * the start it produced.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MCity;
import com.fendario.android.lib.cityguide.views.CoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherCityGuidesCoverFlowActivityTest {

    private static Button select(OtherCityGuidesCoverFlowActivity activity, String name) {
        CoverFlow coverFlow = (CoverFlow) activity.findViewById(R.id.coverFlow);
        // The loop does not stop at a match, so with repeated names the last one is selected; an
        // absent name selects nothing and the tag check fails.
        for (int i = 0; i < coverFlow.getCount(); i++) {
            if (name.equals(((MCity) coverFlow.getItemAtPosition(i)).name)) {
                coverFlow.setSelection(i);
            }
        }
        // Lets the work the selection posted run before the button's text and tag are read.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = (Button) activity.findViewById(R.id.button);
        assertEquals(name, ((MCity) button.getTag()).name);
        return button;
    }

    @Test
    public void landscapeShowsTheCoverFlowToOpenOrDownloadGuides() {
        ScreenTestSupport.runTasksInline();
        ScreenTestSupport.installGuide("korvasund");
        ActivityController<OtherCityGuidesActivity> portrait = Robolectric.buildActivity(OtherCityGuidesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherCityGuidesActivity.class)).setup();

        // The qualifier makes resources resolve as landscape. configurationChange then delivers
        // the new orientation to the running catalogue, which finishes and starts the cover flow.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(portrait.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        portrait.configurationChange(landscape);
        assertTrue(portrait.get().isFinishing());
        Intent intent = shadowOf(portrait.get()).getNextStartedActivity();
        assertEquals(OtherCityGuidesCoverFlowActivity.class.getName(), intent.getComponent().getClassName());

        OtherCityGuidesCoverFlowActivity activity = Robolectric.buildActivity(OtherCityGuidesCoverFlowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Korvasund, installed in this test, is expected ahead of every guide that is not
        // installed.
        CoverFlow coverFlow = (CoverFlow) activity.findViewById(R.id.coverFlow);
        // installed guides come first
        assertEquals("Korvasund", ((MCity) coverFlow.getItemAtPosition(0)).name);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.descriptionLayout).getVisibility());

        Button button = select(activity, "Liraport");
        assertEquals("Download", button.getText().toString());
        button.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id=com.fendario.android.lib.liraport&referrer="));

        // Offline, the same Download tap shows the dialog and starts no store activity.
        ScreenTestSupport.goOffline();
        button.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        button = select(activity, "Korvasund");
        // For an installed guide the button reads Open and launches the guide's own package.
        assertEquals("Open", button.getText().toString());
        button.performClick();
        assertEquals(ScreenTestSupport.PREFIX + "korvasund",
                shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
