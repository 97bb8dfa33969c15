/*
 * Runs CityGuideCacheService against a local CityGuideServer that each test starts. The first case
 * checks that a first call fetches over HTTP and writes a cache file, and that the file answers
 * the repeat call once the server is down. The second checks that calls differing in guide id or
 * in the polygon flag are not served each other's cached result.
 */
package com.fendario.android.lib.cityguide.services.thrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cityguideserver.CityGuideServer;

import com.fendario.android.lib.cityguide.services.thrift.gen.Options;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;

@RunWith(RobolectricTestRunner.class)
public class CityGuideCacheServiceTest {

    private CityGuideServer mServer;

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void firstCallAsksTheServerAndWritesTheCacheFileTheNextReadsIt() throws Exception {
        mServer = CityGuideServer.start();
        File cacheDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thrift");
        CityGuideCacheService service = new CityGuideCacheService(cacheDir.getAbsolutePath(),
                mServer.getBaseUrl() + "/thrift", "en");

        List<TALocation> first = service.getRestaurants(1001, new Options().setOffset(0).setLimit(3));
        assertEquals(3, first.size());
        assertEquals("The Gull & Anchor", first.get(0).name);
        // The cache file name includes the guide id 1001, the method name and the language given
        // to the constructor.
        assertTrue(new File(cacheDir, "DBCache_cg1001_getRestaurants_en_0").isFile());

        mServer.stop();
        // Set to null so @After doesn't stop the server a second time; the next call can now only
        // be answered from the file.
        mServer = null;
        assertEquals(first, service.getRestaurants(1001, new Options().setOffset(0).setLimit(3)));
    }

    @Test
    public void callsThatAskForOtherGuidesOrPolygonsAreNotServedTheEarlierFile() throws Exception {
        mServer = CityGuideServer.start();
        File cacheDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thrift");
        CityGuideCacheService service = new CityGuideCacheService(cacheDir.getAbsolutePath(),
                mServer.getBaseUrl() + "/thrift", "en");

        assertEquals(1001, service.getAllConfigurations(Arrays.asList(1001), null, "13").get(0).cityGuideId);
        assertEquals(1002, service.getAllConfigurations(Arrays.asList(1002), null, "13").get(0).cityGuideId);

        // The same guide asked with and without polygons must give different answers, so the flag
        // is part of what tells cached calls apart.
        assertFalse(service.getNeighborhoods(1001, false).get(0).isSetPolygon());
        assertTrue(service.getNeighborhoods(1001, true).get(0).isSetPolygon());
    }
}
