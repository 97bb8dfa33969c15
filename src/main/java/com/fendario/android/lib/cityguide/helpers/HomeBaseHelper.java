package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;

import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.SearchEntityType;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

/**
 * The user's home base: a place id in HOME_BASE_PREFERENCE, and in HOME_BASE_PREFERENCE_TYPE its
 * search entity type (131072 for the user's own places, else a catalogue point of interest).
 */
public class HomeBaseHelper {

    public static ILocationObject getHomeBase(Context context) {
        // The id must have been stored as an Integer, or this cast throws. With no id there is no
        // home base, whatever type is stored.
        Integer id = (Integer) PreferenceHelper.get(context, PreferenceConst.HOME_BASE_PREFERENCE);
        if (id == null) {
            return null;
        }
        // The type is read as a Number and compared through longValue, so it matches whether it
        // was stored as an Integer or a Long.
        Number type = (Number) PreferenceHelper.get(context, PreferenceConst.HOME_BASE_PREFERENCE_TYPE);
        if (type != null && type.longValue() == SearchEntityType.CUSTOM_LOCATION.getValue()) {
            return MUserPointOfInterest.getById(id);
        }
        // When the type is missing or any other value, the id is treated as a catalogue server id.
        // A user place is looked up by its own id instead.
        return MPointOfInterest.getByServerId(id);
    }
}
