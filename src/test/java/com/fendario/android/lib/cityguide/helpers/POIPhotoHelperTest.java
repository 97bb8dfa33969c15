/*
 * Pages through one point of interest's photos from the test server with
 * POIPhotoHelper.getPhotos(id, offset, count). Checks the reported total, the size of each page,
 * the offset echoed back, the first photo's title and picture URL, and that no photo appears on
 * both pages.
 */
package com.fendario.android.lib.cityguide.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cityguideserver.CityGuideServer;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.activities.ScreenTestSupport;
import com.fendario.android.lib.cityguide.io.POIPhotoContainerIO;
import com.fendario.android.lib.cityguide.models.MMedia;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class POIPhotoHelperTest {

    private CityGuideServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = ScreenTestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        ScreenTestSupport.stopServer(mServer);
    }

    @Test
    public void photosComeFromTheServerPageByPage() {
        POIPhotoHelper helper = new POIPhotoHelper();
        // The maritime museum (30001) has 8 photos on the server.
        POIPhotoContainerIO first = helper.getPhotos(30001, 0, 5);
        // The second page starts at offset 5 and asks for 5 photos, but only 8 − 5 = 3 remain.
        POIPhotoContainerIO second = helper.getPhotos(30001, 5, 5);

        // mTotal counts every photo on the server, not just those on this page.
        assertEquals(8, first.mTotal);
        assertEquals(5, first.mPhotos.size());
        assertEquals(5, second.mOffset);
        assertEquals(3, second.mPhotos.size());
        assertEquals("Main hall", first.mPhotos.get(0).title);
        // The small picture URL ends in a media path built from the photo's id.
        assertTrue(first.mPhotos.get(0).smallPicture.endsWith("/media/photo_700001_small.png"));
        // Five and three ids giving 8 distinct values means the two pages share no photo.
        Set<Integer> ids = new HashSet<Integer>();
        for (MMedia photo : first.mPhotos) {
            ids.add(photo.mediaId);
        }
        for (MMedia photo : second.mPhotos) {
            ids.add(photo.mediaId);
        }
        assertEquals(8, ids.size());
    }
}
