package com.fendario.android.lib.cityguide.io;

import com.fendario.android.lib.cityguide.models.MMedia;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a place's server photos with the paging values the server answered.
 */
public class POIPhotoContainerIO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so a page without photos reads as an empty list rather than null.
     */
    public ArrayList<MMedia> mPhotos = new ArrayList<MMedia>();
    public int mOffset;
    public int mLimit;
    public int mTotal;
}
