package com.fendario.android.lib.cityguide;

import android.app.Application;

/**
 * The application class of the city guides catalogue app. In a city guide it never runs, so
 * getInstance() answers null there.
 */
public class CTApplication extends Application {

    private static CTApplication sInstance;

    public static CTApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only when this application class runs; getInstance() answers null otherwise.
        sInstance = this;
    }
}
