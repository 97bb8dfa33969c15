package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;

/**
 * One tab of a tab strip: its title, drawn highlighted while selected (the background is a
 * selector on the selected state).
 */
public class TabButtonView extends LinearLayout {

    public TabButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout must contain R.id.tabText; it is looked up on each call.
     */
    public void setTabText(String text) {
        ((TextView) findViewById(R.id.tabText)).setText(text);
    }
}
