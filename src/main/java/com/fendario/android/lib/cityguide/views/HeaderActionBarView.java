/*
 * Inflates the bar's layout into itself and keeps its title, right button and home button for
 * screens to set up. The right button and the home button are each shown only when a screen asks
 * for them. Screens attach their own click handling to the right button through getRightButton.
 * The home button's click handling is set by showHomeButton.
 */
package com.fendario.android.lib.cityguide.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.HomeActivity;

/**
 * The screens' title bar: an optional home button, the title and an optional right button.
 */
public class HeaderActionBarView extends LinearLayout {

    private final TextView mTitle;
    private final Button mRightButton;
    private final ImageButton mHomeButton;

    public HeaderActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, the layout's children are added directly under this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.header_action_bar, this, true);
        // A background set in the XML that uses this view is kept. The default colour applies only
        // when none was given.
        if (getBackground() == null) {
            setBackgroundResource(R.color.header_background_core);
        }
        mTitle = (TextView) findViewById(R.id.headerTitle);
        mRightButton = (Button) findViewById(R.id.headerRightButton);
        mHomeButton = (ImageButton) findViewById(R.id.headerHomeButton);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showRightButton() {
        mRightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Callers attach their own click listener here, and showRightButton is needed for the button
     * to be visible.
     */
    public Button getRightButton() {
        return mRightButton;
    }

    /**
     * Shows the home button, which takes the user back to the home screen from activity.
     */
    public void showHomeButton(final Activity activity) {
        mHomeButton.setVisibility(View.VISIBLE);
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HomeActivity.class);
                // CLEAR_TOP removes the activities above an existing home screen in the task
                // rather than adding another home screen on top. finish() then ends the current
                // screen, even where that flag already removed it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
