package com.fendario.android.lib.common.helpers.ssl;

import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP clients with the library defaults: certificates are checked against the system trust
 * store and host names are verified.
 */
public class SecureSSLHelper {

    /**
     * Each call returns a new client with no custom socket factory or host verifier.
     */
    public static HttpClient getHttpClient() {
        return new DefaultHttpClient();
    }

    public static AsyncHttpClient getAsyncHttpClient() {
        return new AsyncHttpClient();
    }

    /**
     * A non-https URL makes this cast throw ClassCastException; the connection is not opened yet.
     */
    public static HttpsURLConnection getHttpsURLConnection(URL url) throws IOException {
        return (HttpsURLConnection) url.openConnection();
    }
}
