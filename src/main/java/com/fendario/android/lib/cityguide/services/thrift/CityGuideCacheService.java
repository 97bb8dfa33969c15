/*
 * Each public method builds a cache key from its arguments, asks ThriftCacheManager whether that
 * file exists, and then either deserializes it or calls the remote client and serializes the
 * result to it. The manager keeps the stream it opened in fields, and every method calls close()
 * before returning. Calls on one instance therefore belong one at a time. Locale is fixed at
 * construction and is part of both the request URL and every key.
 */
package com.fendario.android.lib.cityguide.services.thrift;

import com.fendario.android.lib.cityguide.services.thrift.gen.ATM;
import com.fendario.android.lib.cityguide.services.thrift.gen.AppConfig;
import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;
import com.fendario.android.lib.cityguide.services.thrift.gen.Currency;
import com.fendario.android.lib.cityguide.services.thrift.gen.InformationCategory;
import com.fendario.android.lib.cityguide.services.thrift.gen.LocationRecommendation;
import com.fendario.android.lib.cityguide.services.thrift.gen.Neighborhood;
import com.fendario.android.lib.cityguide.services.thrift.gen.Options;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;
import com.fendario.android.lib.cityguide.services.thrift.gen.TATripIdea;
import com.fendario.android.lib.cityguide.services.thrift.gen.Tour;
import com.fendario.android.lib.cityguide.services.thrift.gen.TransitLine;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.TException;

/**
 * Wraps the remote CityGuideService with a file cache. Each call first looks for a cache file
 * named from the method, city guide id, locale and sometimes a version, page offset, id list or
 * polygon flag. If that
 * file exists it is read, otherwise the remote call is made and its result is written to the file.
 * No entry ever expires here, so a cached result is served until its file is deleted.
 */
public class CityGuideCacheService {
    /**
     * Built once in the constructor over the HTTP binary protocol from TProtocolService, and used
     * for every cache miss.
     */
    private  CityGuideService.Client mCityGuideService;
    /**
     * Fixed for the instance's life, so results for another locale need a new instance.
     */
    private String mLocale;
    private ThriftCacheManager mThriftStorageHelper = null;

    public CityGuideCacheService(String cachePath, String ApiUrl, String locale){
        // A null locale becomes "en", so keys such as "cg7_getTours_en" always carry a locale
        // segment and the URL always gets a locale parameter.
        if (locale == null) {
            locale = "en";
        }
        mLocale = locale;
        // The protocol's URL carries the package, the service name "CityGuideService" and the
        // locale as query parameters.
        mCityGuideService = new CityGuideService.Client(
                TProtocolService.getHttpProtocol(CityGuideService.class, ApiUrl, locale));

        // The manager creates the cache directory if it is missing, and every cache file is placed
        // inside it.
        mThriftStorageHelper = new ThriftCacheManager(cachePath);
    }

    public AppConfig getConfiguration(int cityGuideId, List<String> returnKeys, String version) throws Exception {
        // Version is in the key, so a new version misses the old file. Guide 7, locale en and
        // version "2" give "cg7_getConfiguration_en_v2", stored as
        // "DBCache_cg7_getConfiguration_en_v2".
        String suffix = "cg" + cityGuideId + "_getConfiguration_" + mLocale + "_v" + version;
        boolean isFileRead = mThriftStorageHelper.isReadFromCache(suffix);
        AppConfig appConfig = null;
        if (isFileRead) {
            // A single struct is read into a fresh AppConfig. Read errors are only printed by the
            // manager, so on failure this empty or partly filled object is returned.
            appConfig = new AppConfig();
            mThriftStorageHelper.readObjectFromFile(appConfig, suffix);
        } else {
            appConfig = mCityGuideService.getConfiguration(cityGuideId, null, version);
            // A write failure is printed and the file deleted, so the remote result is still
            // returned and the next call goes remote again.
            mThriftStorageHelper.writeObjectToFile(appConfig, suffix);
        }

        // Closes whichever input or output stream the manager opened during this call.
        mThriftStorageHelper.close();
        return appConfig;
    }

    public List<AppConfig> getAllConfigurations(List<Integer> cityGuideIds,
            List<String> returnKeys, String version) throws Exception {
        // The key carries the requested ids, so each id list has its own cache file; a null list
        // (every guide) keeps the plain key.
        String suffix = "cg_all_getConfiguration_" + mLocale + "_v" + version + (cityGuideIds == null ? "" : "_" + StringUtils.join(cityGuideIds, "_"));
        // With locale en, version "2" and ids [3, 5] the key is
        // "cg_all_getConfiguration_en_v2_3_5". An empty id list gives a key ending "_v2_".
        boolean isFileRead = mThriftStorageHelper.isReadFromCache(suffix);
        List<AppConfig> appConfigList = null;
        if (isFileRead) {
            // Structs are read one after another until the file has no more bytes. On an error the
            // manager returns whatever it read so far, possibly an empty list.
            appConfigList = mThriftStorageHelper.readObjectsFromFile(AppConfig.class, suffix);
        } else {
            appConfigList = mCityGuideService.getAllConfigurations(cityGuideIds, returnKeys, version);
            mThriftStorageHelper.writeObjectToFile(appConfigList, suffix);
        }

        mThriftStorageHelper.close();
        return appConfigList;
    }

    public List<Tour> getTours(int cityGuideId, Options options) throws TException {
        // The Options are not in the key, so every call for the same guide and locale shares one
        // file whatever options are passed.
        String suffix = "cg" + cityGuideId + "_getTours_" + mLocale;
        List<Tour> tourList;
        if (mThriftStorageHelper.isReadFromCache(suffix)) {
            tourList = mThriftStorageHelper.readObjectsFromFile(Tour.class, suffix);
        } else {
            tourList = mCityGuideService.getTours(cityGuideId, options);
            mThriftStorageHelper.writeObjectToFile(tourList, suffix);
        }

        mThriftStorageHelper.close();
        return tourList;
    }

    public List<InformationCategory> getInformation(int cityGuideId, Options options) throws TException {
        String suffix = "cg" + cityGuideId + "_getInformation_" + mLocale;
        List<InformationCategory> infoList = null;
        boolean isFileRead = mThriftStorageHelper.isReadFromCache(suffix);
        // Logs hit or miss to standard output on every call.
        System.out.println("FileRead = " + isFileRead);
        if (isFileRead) {
            infoList = mThriftStorageHelper.readObjectsFromFile(InformationCategory.class, suffix);
        } else {
            infoList = mCityGuideService.getInformation(cityGuideId, options);

            mThriftStorageHelper.writeObjectToFile(infoList, suffix);
        }
        mThriftStorageHelper.close();
        return infoList;
    }

    public List<Neighborhood> getNeighborhoods(int cityGuideId, boolean returnPolygons) throws TException {
        // Results with and without polygons go to separate files, for example
        // "cg7_getNeighborhoods_en_polygons" and "cg7_getNeighborhoods_en".
        String suffix = "cg" + cityGuideId + "_getNeighborhoods_" + mLocale + (returnPolygons ? "_polygons" : "");
        List<Neighborhood> neighbourhoodList;

        if (mThriftStorageHelper.isReadFromCache(suffix)) {
            neighbourhoodList = mThriftStorageHelper.readObjectsFromFile(Neighborhood.class, suffix);
        } else {
            neighbourhoodList = mCityGuideService.getNeighborhoods(cityGuideId, returnPolygons);
            mThriftStorageHelper.writeObjectToFile(neighbourhoodList, suffix);
        }
        mThriftStorageHelper.close();
        return neighbourhoodList;
    }

    public List<TALocation> getHotels(int cityGuideId, Options options) throws TException {
        // The page offset keeps each page apart: guide 7, locale en and offset 20 give
        // "cg7_getHotels_en_20". options must be non-null, since getOffset is called before any
        // cache check. Other option fields are not in the key.
        String suffix = "cg" + cityGuideId + "_getHotels_" + mLocale + "_" + options.getOffset();
        boolean isFileRead = mThriftStorageHelper.isReadFromCache(suffix);
        List<TALocation> hotelsList = null;
        if (isFileRead) {
            hotelsList = mThriftStorageHelper.readObjectsFromFile(TALocation.class, suffix);
        } else {
            hotelsList = mCityGuideService.getHotels(cityGuideId, options);
            mThriftStorageHelper.writeObjectToFile(hotelsList, suffix);
        }

        mThriftStorageHelper.close();
        return hotelsList;
    }

    public List<TALocation> getRestaurants(int cityGuideId, Options options) throws TException {
        // Uses the same offset-per-page key scheme as hotels, so each page of restaurants has its
        // own file.
        String suffix = "cg" + cityGuideId + "_getRestaurants_" + mLocale + "_" + options.getOffset();
        List<TALocation> restaurantList;
        if (mThriftStorageHelper.isReadFromCache(suffix)) {
            restaurantList = mThriftStorageHelper.readObjectsFromFile(TALocation.class, suffix);
        } else {
            restaurantList = mCityGuideService.getRestaurants(cityGuideId, options);
            mThriftStorageHelper.writeObjectToFile(restaurantList, suffix);
        }

        mThriftStorageHelper.close();
        return restaurantList;
    }

    public List<TALocation> getAttractions(int cityGuideId, Options options) throws TException {
        // Uses the same offset-per-page key scheme, with options required to be non-null.
        String suffix = "cg" + cityGuideId + "_getAttractions_" + mLocale + "_" + options.getOffset();
        boolean isFileRead = mThriftStorageHelper.isReadFromCache(suffix);
        List<TALocation> attractionsList = null;
        if (isFileRead) {
            attractionsList = mThriftStorageHelper.readObjectsFromFile(TALocation.class, suffix);
        } else {
            attractionsList = mCityGuideService.getAttractions(cityGuideId, options);
            mThriftStorageHelper.writeObjectToFile(attractionsList, suffix);
        }

        mThriftStorageHelper.close();
        return attractionsList;
    }

    public List<TransitLine> getTransitLines(int cityGuideId) throws TException {
        // The key holds only the guide id and locale, since this call takes no options.
        String suffix = "cg" + cityGuideId + "_getTransitLines_" + mLocale;
        List<TransitLine> transitList;
        if (mThriftStorageHelper.isReadFromCache(suffix)) {
            transitList = mThriftStorageHelper.readObjectsFromFile(TransitLine.class, suffix);
        } else {
            transitList = mCityGuideService.getTransitLines(cityGuideId);
            mThriftStorageHelper.writeObjectToFile(transitList, suffix);
        }

        mThriftStorageHelper.close();
        return transitList;
    }

    public List<TATripIdea> getTripIdeas(int cityGuideId) throws TException {
        String suffix = "cg" + cityGuideId + "_getTripIdeas_" + mLocale;
        List<TATripIdea> tripIdeaList;
        if (mThriftStorageHelper.isReadFromCache(suffix)) {
            tripIdeaList = mThriftStorageHelper.readObjectsFromFile(TATripIdea.class, suffix);
        } else {
            tripIdeaList = mCityGuideService.getTripIdeas(cityGuideId);
            mThriftStorageHelper.writeObjectToFile(tripIdeaList, suffix);
        }

        mThriftStorageHelper.close();
        return tripIdeaList;
    }

    public List<Currency> getCurrencies() throws TException{
        // Currencies take no guide id, so the key has none and one file serves every guide for a
        // locale, for example "cg_getCurrencies_en".
        String suffix = "cg_getCurrencies_" + mLocale;
        boolean isFileRead = mThriftStorageHelper.isReadFromCache(suffix);
        List<Currency> currencyList = null;
        if(isFileRead){
            currencyList = mThriftStorageHelper.readObjectsFromFile(Currency.class, suffix);
        }
        else {

            currencyList = mCityGuideService.getCurrencies();
            mThriftStorageHelper.writeObjectToFile(currencyList, suffix);
        }

        mThriftStorageHelper.close();
        return currencyList;
    }

    public List<ATM> getAtms(int cityGuideId, Options options) throws TException{
        // The offset keeps ATM pages apart, while the remote call is getATMs.
        String suffix = "cg" + cityGuideId + "_getAtms_" + mLocale + "_" + options.getOffset();
        boolean isFileRead = mThriftStorageHelper.isReadFromCache(suffix);
        List<ATM> atmList = null;
        if(isFileRead){
            atmList = mThriftStorageHelper.readObjectsFromFile(ATM.class, suffix);
        }
        else {

            atmList = mCityGuideService.getATMs(cityGuideId, options);
            mThriftStorageHelper.writeObjectToFile(atmList, suffix);
        }

        mThriftStorageHelper.close();
        return atmList;
    }

    public List<LocationRecommendation> getCityGuideRecommendations(int cityGuideId) throws TException{
        // The key segment is "getRecommendations", shorter than the method name, so changing it
        // would orphan files that are already cached.
        String suffix = "cg" + cityGuideId + "_getRecommendations_" + mLocale;
        List<LocationRecommendation> recommendationList;
        if (mThriftStorageHelper.isReadFromCache(suffix)) {
            recommendationList = mThriftStorageHelper.readObjectsFromFile(LocationRecommendation.class, suffix);
        }
        else {
            recommendationList = mCityGuideService.getCityGuideRecommendations(cityGuideId);
            mThriftStorageHelper.writeObjectToFile(recommendationList, suffix);
        }


        mThriftStorageHelper.close();
        return recommendationList;
    }
}
