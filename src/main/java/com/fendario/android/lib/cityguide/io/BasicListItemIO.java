package com.fendario.android.lib.cityguide.io;

import android.graphics.drawable.Drawable;

/**
 * One row of a plain list: a title with an optional image on the left, a text and an image (a
 * check mark) on the right, and the object the row stands for.
 */
public class BasicListItemIO {
    public Object mObject;
    public String mTitle;
    public Drawable mImage;
    public String mTextRight;
    public Drawable mImageRight;

    /**
     * Image rows carry no object or right-hand text; fields a constructor does not set stay null.
     */
    public BasicListItemIO(String title, Drawable image) {
        mTitle = title;
        mImage = image;
    }

    public BasicListItemIO(Object object, String title, String textRight) {
        mObject = object;
        mTitle = title;
        mTextRight = textRight;
    }
}
