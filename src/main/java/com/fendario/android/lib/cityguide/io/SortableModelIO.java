package com.fendario.android.lib.cityguide.io;

import com.fendario.android.lib.cityguide.map.ILocationObject;

/**
 * A place with its best-match score; sorting puts the highest score first.
 */
public class SortableModelIO implements Comparable<SortableModelIO> {
    public double mSortNumber;
    public ILocationObject mItem;

    @Override
    public int compareTo(SortableModelIO other) {
        // The arguments are swapped to sort descending; Double.compare also gives NaN a fixed
        // place.
        return Double.compare(other.mSortNumber, mSortNumber);
    }
}
