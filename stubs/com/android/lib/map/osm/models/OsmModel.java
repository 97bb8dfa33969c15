// Stand-in for the OSM map view library's OsmModel: it only remembers the map database file the
// app opened. The stand-in map reads no tiles from it.
package com.android.lib.map.osm.models;

import java.io.File;

public class OsmModel {
    /** The open map database, or null before open is called. */
    public static DbHelper mDbHelper;

    /** Makes databaseFile the map database. */
    public static void open(File databaseFile) {
        mDbHelper = new DbHelper(databaseFile);
    }

    public static class DbHelper {
        private final File mDatabaseFile;

        DbHelper(File databaseFile) {
            mDatabaseFile = databaseFile;
        }

        public File getDatabaseFile() {
            return mDatabaseFile;
        }
    }
}
