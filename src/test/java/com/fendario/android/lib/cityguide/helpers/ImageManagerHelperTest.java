/*
 * Tests ImageManagerHelper and LauncherImageManagerHelper against a JDK HttpServer on the loopback
 * address that answers every path with the PNG bytes and counts the requests it gets. The first
 * test writes a file where the helper expects it and checks that it is served with no request. It
 * then fetches and saves a second image and checks that its bytes match. The second test downloads
 * a launcher image and deletes it by its formatted name.
 */
package com.fendario.android.lib.cityguide.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendario.android.lib.cityguide.CGApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class ImageManagerHelperTest {

    /**
     * Bytes decoded once from the Base64 literal; they are the body of every response and the
     * expected content of saved files.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8DA8B+MgBgAHfAD/dPQfSYAAAAASUVORK5CYII=");

    /**
     * Atomic because the handler runs on the server's threads while the test reads the count on
     * its own thread.
     */
    private final AtomicInteger mRequests = new AtomicInteger();
    private HttpServer mServer;
    private String mBaseUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                mRequests.incrementAndGet();
                // Sending the exact length lets the client read a fixed-length body.
                exchange.sendResponseHeaders(200, PNG.length);
                OutputStream body = exchange.getResponseBody();
                body.write(PNG);
                // Closing the body stream completes the exchange.
                body.close();
            }
        });
        mServer.start();
        // The actual port is read back after start, so each test's URLs reach its own server.
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/img/";
    }

    @After
    public void stopServer() {
        // stop(0) shuts the server down without waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void servesSavedFileWithoutFetchingAndSavesFetchedOne() throws Exception {
        ImageManagerHelper helper = new ImageManagerHelper();

        String saved = mBaseUrl + "saved.png";
        // Writes the bytes straight to the path the helper derives from the URL, so the helper
        // finds the file without fetching it.
        FileOutputStream output = new FileOutputStream(helper.getLocalImagePath(saved));
        output.write(PNG);
        output.close();
        assertNotNull(helper.getLocally(saved));
        assertNotNull(helper.getThumbnailLocallyForListView(saved));
        // A count of zero shows both local reads were served from disk.
        assertEquals(0, mRequests.get());

        String remote = mBaseUrl + "remote.png";
        assertNull(helper.getLocally(remote));
        // synchronousRequest fetches the image once, and saveLocally writes it to the same derived
        // path that getLocally reads.
        helper.saveLocally(remote, helper.synchronousRequest(remote));
        assertEquals(1, mRequests.get());
        // The saved file must match the served bytes exactly.
        assertArrayEquals(PNG, Files.readAllBytes(new File(helper.getLocalImagePath(remote)).toPath()));
        assertNotNull(helper.getLocally(remote));
    }

    @Test
    public void launcherImageIsDeletedFromItsCacheByName() throws Exception {
        LauncherImageManagerHelper helper = new LauncherImageManagerHelper(RuntimeEnvironment.getApplication());
        String url = mBaseUrl + "hero.png";
        helper.downloadFile(url);
        File saved = new File(helper.getLocalImagePath(url));
        assertTrue(saved.exists());

        // The cache entry is found by the name that getImageFormatedName derives from the URL;
        // true means a file was deleted.
        assertTrue(helper.deleteImagesFromCache(ImageManagerHelper.getImageFormatedName(url)));
        assertFalse(saved.exists());
    }
}
