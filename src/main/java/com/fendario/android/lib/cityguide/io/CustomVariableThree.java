package com.fendario.android.lib.cityguide.io;

/**
 * The value of the third analytics custom variable, which scopes a page view or an event; callers
 * pass null when there is none.
 */
public class CustomVariableThree {
    public final String mValue;

    /**
     * Kept as given; null means no scope.
     */
    public CustomVariableThree(String value) {
        mValue = value;
    }
}
