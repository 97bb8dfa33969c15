/*
 * Checks FileUtils.extractFileToDestination: a gzip stream built in memory must come out byte for
 * byte. Both non-gzip bytes and a gzip stream cut in half must raise an IOException that has a
 * message.
 */
package com.fendario.android.lib.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class FileUtilsTest {

    /**
     * Closing the GZIPOutputStream writes the stream's trailer; without it the bytes would be a
     * truncated stream.
     */
    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void extractsGzip() throws IOException {
        byte[] content = "SQLite format 3\0 rows".getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.extractFileToDestination(new ByteArrayInputStream(gzip(content)), out);
        // Compared as strings so that a mismatch shows the bytes in the failure message.
        assertEquals(Arrays.toString(content), Arrays.toString(out.toByteArray()));
    }

    @Test
    public void failsOnBrokenGzip() throws IOException {
        byte[] zipped = gzip(new byte[4096]);
        // The second input is the first half of 4096 compressed zero bytes, so it starts as valid
        // gzip but ends early.
        byte[][] broken = {"not gzip".getBytes("UTF-8"), Arrays.copyOf(zipped, zipped.length / 2)};
        for (byte[] input : broken) {
            try {
                FileUtils.extractFileToDestination(new ByteArrayInputStream(input), new ByteArrayOutputStream());
                fail("broken input accepted");
            } catch (IOException expected) {
                // ContentSyncHelper reads the message of the failure
                if (expected.getMessage() == null) {
                    fail("failure without message");
                }
            }
        }
    }
}
