package com.fendario.android.lib.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that holds at most maxSize entries; adding one more drops the entry added first.
 */
public class FIFOMap<K, V> extends LinkedHashMap<K, V> {
    private final int mMaxSize;

    public FIFOMap(int maxSize) {
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked after each insert. Re-putting an existing key keeps its place in the order.
        return size() > mMaxSize;
    }
}
