/*
 * Writes lists of thrift objects into the app's cache directory through ThriftCacheManager and
 * reads them back, including through a second manager on the same directory. It also checks that a
 * file never written reads as a miss, returning an empty list and leaving a target object as it
 * was.
 */
package com.fendario.android.lib.cityguide.services.thrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fendario.android.lib.cityguide.services.thrift.gen.EncodedTrack;

@RunWith(RobolectricTestRunner.class)
public class ThriftCacheManagerTest {

    /**
     * Every call builds a new manager over the same directory, so a new one sees the files an
     * earlier one wrote.
     */
    private ThriftCacheManager newManager() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thrift");
        return new ThriftCacheManager(dir.getAbsolutePath());
    }

    @Test
    public void listRoundTripsThroughTheCacheFile() throws Exception {
        ThriftCacheManager manager = newManager();
        List<EncodedTrack> tracks = Arrays.asList(
                new EncodedTrack().setEncodedPoints("_p~iF~ps|U").setEncodedLevels("BB").setZoomFactor(2).setNumLevels(18),
                new EncodedTrack().setEncodedPoints("_ulLnnqC").setEncodedLevels("A").setZoomFactor(3).setNumLevels(4));
        manager.writeObjectToFile(tracks, "tours_1");
        manager.close();

        assertTrue(manager.isReadFromCache("tours_1"));
        // A different manager does the reading, so the list must come from the file and not from
        // any state kept by the writer.
        ArrayList<EncodedTrack> read = newManager().readObjectsFromFile(EncodedTrack.class, "tours_1");
        assertEquals(tracks, read);
    }

    @Test
    public void missingCacheFileIsAMiss() {
        ThriftCacheManager manager = newManager();
        assertFalse(manager.isReadFromCache("never_written"));
        assertTrue(manager.readObjectsFromFile(EncodedTrack.class, "never_written").isEmpty());

        // nor after the same manager has read part of another file
        manager.writeObjectToFile(Arrays.asList(new EncodedTrack().setNumLevels(1), new EncodedTrack().setNumLevels(2)), "tracks_2");
        EncodedTrack first = new EncodedTrack();
        manager.readObjectFromFile(first, "tracks_2");
        assertEquals(1, first.getNumLevels());
        EncodedTrack missing = new EncodedTrack();
        manager.readObjectFromFile(missing, "never_written");
        // A miss leaves the target equal to a fresh EncodedTrack instead of filling it with the
        // next record of tracks_2.
        assertEquals(new EncodedTrack(), missing);
    }
}
