package com.fendario.android.lib.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesComeBackWithTheirTypeAndNullClears() {
        PreferenceHelper.set(context, "b", true);
        PreferenceHelper.set(context, "i", 7);
        PreferenceHelper.set(context, "l", 1234567890123L);
        PreferenceHelper.set(context, "s", "1");

        assertEquals(Boolean.TRUE, PreferenceHelper.get(context, "b"));
        assertEquals(Integer.valueOf(7), PreferenceHelper.get(context, "i"));
        assertEquals(Long.valueOf(1234567890123L), PreferenceHelper.get(context, "l"));
        assertEquals("1", PreferenceHelper.get(context, "s"));

        PreferenceHelper.set(context, "l", null);
        assertNull(PreferenceHelper.get(context, "l"));
        assertNull(PreferenceHelper.get(context, "never_set"));
    }
}
