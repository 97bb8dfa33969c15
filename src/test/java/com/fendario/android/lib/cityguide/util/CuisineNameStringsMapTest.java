/*
 * Checks that CuisineNameStringsMap.getLocalizedCuisine, given the app's resources, returns the
 * Chinese subcategory names Guizhou and Chinese Guizhou unchanged.
 */
package com.fendario.android.lib.cityguide.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CuisineNameStringsMapTest {

    @Test
    public void aChineseSubcategoryShowsItsOwnName() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The bare subcategory and the prefixed form each come back exactly as they were passed
        // in.
        assertEquals("Guizhou", CuisineNameStringsMap.getLocalizedCuisine("Guizhou", resources));
        assertEquals("Chinese Guizhou", CuisineNameStringsMap.getLocalizedCuisine("Chinese Guizhou", resources));
    }
}
