package com.fendario.android.lib.cityguide;

import android.app.Application;

/**
 * The application class: builds the app's CGContext when the process starts.
 */
public class CGApplication extends Application {

    private static CGApplication sInstance;

    /**
     * Null until onCreate has run in this process.
     */
    public static CGApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before CGContext.init, so getInstance() is already non-null while the context
        // starts.
        sInstance = this;
        CGContext.init(this);
    }
}
