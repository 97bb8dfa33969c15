package com.fendario.android.lib.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class FileUtils {

    /**
     * Decompresses the gzip stream in into out. Both streams are closed. Throws when the input
     * is not valid gzip or the output cannot be written (e.g. the disk is full).
     */
    public static void extractFileToDestination(InputStream in, OutputStream out) throws IOException {
        try {
            // If the gzip header is invalid, the constructor throws before copyFile runs, so only
            // this finally closes the streams.
            copyFile(new GZIPInputStream(in), out);
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Copies in to out as is. Both streams are closed.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            // An 8 KB buffer keeps memory flat however large the stream is.
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 only at the end of the stream; a short read just loops again.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String getStringFromHtmlFile(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copyFile(in, bytes);
        // The whole stream is held in memory before decoding, so this suits small files only.
        return bytes.toString("UTF-8");
    }

    /**
     * Downloads url into directory under the name ImageManagerHelper.getImageFormatedName gives
     * it (every character but letters, digits, '.', '_' and '-' made '_'), so the image helpers
     * find it by URL. A failed download is logged and leaves no file behind.
     */
    public static void downloadFile(String url, String directory) {
        File dir = new File(directory);
        // The mkdirs result is ignored; if the directory is missing, opening the file throws and
        // the failure is logged below.
        dir.mkdirs();
        File file = new File(dir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // getResponseCode sends the request. Any status but 200, including redirects that
                // are not followed, counts as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                copyFile(connection.getInputStream(), new FileOutputStream(file));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            TALog.e(e);
            // This also removes a partial file left by a copy that broke off midway.
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
