package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.models.MCity;
import com.fendario.android.lib.cityguide.services.thrift.TProtocolService;
import com.fendario.android.lib.cityguide.services.thrift.gen.AppConfig;
import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;
import com.fendario.android.lib.common.location.TALocationClient;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that look up installed city apps and load the list of city guides, either from
 * the service or from the local database.
 */
public class InstalledAppsHelper {

    /** Thrift endpoint used to fetch the city configurations */
    public static final String API_THRIFT_URL = CGContext.getInstance().mConfig.getProperty("API_THRIFT_URL");

    /**
     * This is an attempt to find out if an app is installed from a given package.
     * 
     * The package name is built as the package root followed by the app name.
     * 
     * @return { @link Boolean } true if app is installed.
     */
    public static boolean isAppInstalled(Context context, String packageRootName, String appName) {
        try {
            // getLaunchIntentForPackage returns null when nothing with that package name can be
            // launched, so a missing app reads as false, not as an error.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageRootName + "." + appName);
            return launchIntent != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the lookup threw; a failed lookup is treated as not installed.
        return false;
    }

    /**
     * 
     * This method gets a list of cities and filter by a specific continent, if needed.
     * 
     * @param continent { @link String } name
     * @param isLoadFromDb { @link Boolean } True if load from database
     * @return { @link List } of { @link MCity }
     */
    public static List<MCity> getListOfLiveCities(Context context, String continent, boolean isLoadFromDb) {

        List<MCity> appList = new ArrayList<MCity>();
        // Sent to the service with every configuration request.
        String backendVersion = "13";

        try {
            // These keys name the configuration fields the service is asked to return for each
            // city.
            List<String> returnKeys = new ArrayList<String>();
            returnKeys.add("CITY_NAME");
            returnKeys.add("APP_ICON_HIGH_RES");
            returnKeys.add("HERO_IMAGE_HIGH_RES_TITLED");
            returnKeys.add("CITY_NAME_NORMALIZED");
            returnKeys.add("CITY_BOUNDS_MAX_LAT");
            returnKeys.add("CITY_BOUNDS_MAX_LON");
            returnKeys.add("CITY_BOUNDS_MIN_LAT");
            returnKeys.add("CITY_BOUNDS_MIN_LON");
            returnKeys.add("HERO_IMAGE");
            returnKeys.add("CONTINENT_GROUP");
            returnKeys.add("PARENT_LOCATION");

            // The service is used only when a network is available and the caller did not ask for
            // the database; otherwise the stored cities are read.
            if (NetworkInfoUtils.isNetworkConnectivityAvailable(context) && !isLoadFromDb) {

                CityGuideService.Client cityGuideClient = new CityGuideService.Client(
                        TProtocolService.getHttpProtocol(CityGuideService.class, API_THRIFT_URL));
                List<AppConfig> appConfigList = cityGuideClient.getAllConfigurations(null, returnKeys, backendVersion);

                // A null or empty reply leaves both the database and the returned list unchanged,
                // so the caller gets an empty list.
                if (appConfigList != null && appConfigList.size() > 0) {
                    // Images are downloaded after all cities have been saved.
                    List<MCity> downloadList = new ArrayList<MCity>();
                    for (AppConfig appConfig : appConfigList) {
                        MCity cityGuide = new MCity(appConfig);
                        cityGuide.save();

                        // Every city is persisted, but only the ones of the given continent, if any, are returned.
                        if (continent == null || cityGuide.continent.equalsIgnoreCase(continent)) {
                            appList.add(cityGuide);
                        }

                        downloadList.add(cityGuide);
                    }

                    // Each download has its own try, so one failing image does not stop the rest.
                    for (MCity cityGuide : downloadList) {
                        try {
                            LauncherImageManagerHelper downloader = new LauncherImageManagerHelper(context);
                            downloader.downloadFile(cityGuide.heroImageUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (continent != null) {
                    appList = MCity.fetchCitiesByContinent(continent);
                } else {
                    appList = MCity.fetchCitiesOrderByName();
                }
            }
            
            // Runs on both paths, so every returned city gets its in-city flag set, even when no
            // location is known.
            TALocationClient locationHelper = new TALocationClient(context);
            for (MCity cityGuide : appList) {
                cityGuide.mIsUserInThisCity = isUserinCity(locationHelper.getLastKnownLocation(), cityGuide.maxLat, cityGuide.minLat, cityGuide.maxLon, cityGuide.minLon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return appList;
    }

    /**
     * This method evaluate if a user's location is or not inside a given city.
     *
     * @return true if the location lies within the given bounds.
     */
    public static boolean isUserinCity(Location lastLocation, double destinationMaxLat, double destinationMinLat, double destinationMaxLon, double destinationMinLon) {
        // A null location always yields false.
        boolean result = false;
        if(lastLocation != null) {
            try {
                // Bounds are inclusive on all four sides. A city with a minimum longitude greater
                // than its maximum never matches.
                if(lastLocation.getLatitude() <= destinationMaxLat) {
                    if(lastLocation.getLatitude() >= destinationMinLat) {
                        if(lastLocation.getLongitude() <= destinationMaxLon) {
                            if(lastLocation.getLongitude() >= destinationMinLon) {
                                result = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
