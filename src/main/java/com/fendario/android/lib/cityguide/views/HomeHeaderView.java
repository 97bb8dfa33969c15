package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;

/**
 * The home screen's title bar: the city guide's name and, beside it, the icon that leads to the
 * other city guides (the whole headerTitleLayout is the tap target).
 */
public class HomeHeaderView extends LinearLayout {

    private final TextView mTitle;
    private final View mOtherCitiesIcon;

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view, so findViewById finds the children straight away.
        LayoutInflater.from(context).inflate(R.layout.home_header, this, true);
        mTitle = (TextView) findViewById(R.id.homeHeaderTitle);
        mOtherCitiesIcon = findViewById(R.id.otherCitiesIcon);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * GONE, so the icon no longer takes any space in the layout.
     */
    public void hideOtherCitiesIcon() {
        mOtherCitiesIcon.setVisibility(View.GONE);
    }
}
