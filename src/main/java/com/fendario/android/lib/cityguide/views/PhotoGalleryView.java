package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A full-screen photo gallery that moves one photo per swipe, however fast the fling.
 */
@SuppressWarnings("deprecation")
public class PhotoGalleryView extends Gallery {

    public PhotoGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward fling (positive velocity) goes to the previous photo; one arrow-key step
        // replaces the fling, whatever its speed.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
