/*
 * Returns the user's A/B testing group, drawing one at random on first use and saving it so that
 * later calls return the same group.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;

import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.util.Random;

/**
 * The user's A/B testing group (1 to 3), drawn at random on first use and kept in preferences.
 */
public class ABTesting {

    private static final int GROUP_COUNT = 3;

    public static Integer getGroupInPreference(Context context) {
        // The cast expects the preference to hold an Integer. Null means no group has been drawn
        // yet.
        Integer group = (Integer) PreferenceHelper.get(context, PreferenceConst.AB_TESTING_GROUP);
        if (group == null) {
            // nextInt(3) returns 0 to 2, so the group is 1, 2 or 3.
            group = 1 + new Random().nextInt(GROUP_COUNT);
            setGroupInPreference(context, group);
        }
        return group;
    }

    public static void setGroupInPreference(Context context, int group) {
        PreferenceHelper.set(context, PreferenceConst.AB_TESTING_GROUP, group);
    }
}
