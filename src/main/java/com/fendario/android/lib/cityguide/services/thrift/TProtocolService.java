/*
 * Builds a Thrift binary protocol over HTTP for a service client class. The service is named by
 * the class's simple name and its package is chosen from that name. The two shorter overloads
 * forward with no locale and no timeout.
 */
package com.fendario.android.lib.cityguide.services.thrift;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.THttpClient;

public class TProtocolService {
    public static TBinaryProtocol getHttpProtocol(Class<?> client, String apiUrl) {
        return getHttpProtocol(client, apiUrl, null);
    }

    public static TBinaryProtocol getHttpProtocol(Class<?> client, String apiUrl, String locale) {
        return getHttpProtocol(client, apiUrl, locale, 0);
    }

    public static TBinaryProtocol getHttpProtocol(Class<?> client, String apiUrl, String locale, int timeout) {
        TBinaryProtocol protocol = null;
        try {
            String baseApiUrl = apiUrl;
            // CityGuideService.class yields "CityGuideService" here. A nested class would give
            // only its own inner name.
            String service = client.getSimpleName();
            String packageName = "everytrail";
            // Use correct package name when calling TripAdvisor service
            if (service.equals("TripAdvisor")) {
                packageName = "tripadvisor";
            }
            // Base "u" with CityGuideService and locale en gives
            // "u?package=everytrail&service=CityGuideService&locale=en".
            apiUrl = baseApiUrl + "?package=" + packageName + "&service=" + service;
            // A null or empty locale leaves out the locale parameter.
            if (locale != null && locale.length() > 0) {
                apiUrl = apiUrl + "&locale=" + locale;
            }

            THttpClient httpClient = new THttpClient(apiUrl);
            // A timeout of zero or less keeps THttpClient's default connect timeout.
            if (timeout > 0) {
                httpClient.setConnectTimeout(timeout);
            }

            protocol = new TBinaryProtocol(httpClient);
        } catch (Exception e) {
            // Any failure, including a malformed URL, is printed and null is returned instead of a
            // protocol.
            e.printStackTrace();
        }
        return protocol;
    }
}
