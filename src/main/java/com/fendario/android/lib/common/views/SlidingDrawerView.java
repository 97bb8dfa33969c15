package com.fendario.android.lib.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * Drawer that slides its content (the search list) over the screen. It is declared in a layout
 * with android:handle and android:content naming its two children, as SlidingDrawer requires.
 */
public class SlidingDrawerView extends SlidingDrawer {

    /**
     * Only the layout constructor exists, so the drawer cannot be built in code.
     */
    public SlidingDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
