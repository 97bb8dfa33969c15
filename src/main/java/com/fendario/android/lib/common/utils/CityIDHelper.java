package com.fendario.android.lib.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CityIDHelper {

    private static final String CITY_ID_PROPERTIES = "cities_mapping.properties";
    private static Properties mProperties;

    /**
     * Reloads the properties from app assets on every call. Returns 0 when reading the asset
     * fails or the city is not in it.
     */
    public static int getEveryTrailID(final String cityID, final Context context){

        int result=0;

        try {
            mProperties = new Properties();

            InputStream pis = context.getResources().getAssets().open(CITY_ID_PROPERTIES);
            mProperties.load(pis);
            pis.close();
            // The key must match cityID exactly; a city missing from the mapping gives 0.
            String id = mProperties.getProperty(cityID, "0");

            result=Integer.parseInt(id);

        } catch (IOException ex) {

            TALog.e(ex);
            ex.printStackTrace();
        }

        return result;
    }

    public static int getEveryTrailID(final String cityID){

        mProperties = new Properties();

        int result=0;

        try {


            // The relative path resolves against the process working directory. When the file is
            // absent, the lookup runs against empty properties and gives 0.
            File propFile = new File(CITY_ID_PROPERTIES);
            if(propFile.exists())
            {
                FileInputStream fis = new FileInputStream(CITY_ID_PROPERTIES);
                mProperties.load(fis);
                fis.close();
            }

            String id = mProperties.getProperty(cityID, "0");

            result=Integer.parseInt(id);

        } catch (final FileNotFoundException ex) {

            TALog.e(ex);
            ex.printStackTrace();
        }
        catch (IOException ex) {

            TALog.e(ex);
            ex.printStackTrace();
        }
        return result;

    }

}
