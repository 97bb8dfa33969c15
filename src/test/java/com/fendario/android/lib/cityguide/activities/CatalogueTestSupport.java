package com.fendario.android.lib.cityguide.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the catalogue tests share: other guides' apps on the device, the screens' AsyncTasks run
 * at once, no network.
 */
final class CatalogueTestSupport {

    static final String PREFIX = "com.fendario.android.lib.";

    private CatalogueTestSupport() {
    }

    /** Puts the guide's app on the device: its package with a launcher activity. */
    static void installGuide(String normalizedName) {
        ComponentName main = new ComponentName(PREFIX + normalizedName, PREFIX + normalizedName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The screens' AsyncTasks run on the calling thread, their results on the next idle. */
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The row (a child of the group) whose title reads the given name. */
    static View rowTitled(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView title = (TextView) group.getChildAt(i).findViewById(R.id.title);
            if (title != null && name.contentEquals(title.getText())) {
                return group.getChildAt(i);
            }
        }
        return null;
    }
}
