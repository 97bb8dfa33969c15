package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendario.android.lib.cityguide.R;

/**
 * The map's buttons: my location, which alternates between centring on the user and showing the
 * whole city, and the map layers button.
 */
public class MapToolbarView extends LinearLayout {

    public interface IMapToolbarListener {
        void onCurrentLocationButtonClicked();
    }

    private ImageView mMyLocationButton;
    /**
     * Starts true, so the first image offers centring on the user.
     */
    private boolean mCenterOnMyLocation = true;

    public MapToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before updateMyLocationButtonImage, which uses the button found here.
     */
    public void init(final IMapToolbarListener listener) {
        mMyLocationButton = (ImageView) findViewById(R.id.myLocationButton);
        mMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar never flips the mode itself; the listener must call
                // updateMyLocationButtonImage.
                listener.onCurrentLocationButtonClicked();
            }
        });
        // Shows the image for the current mode before the first tap.
        updateMyLocationButtonImage(mCenterOnMyLocation);
    }

    /** true: the next tap centres on the user; false: the next tap shows the whole city. */
    public void updateMyLocationButtonImage(boolean centerOnMyLocation) {
        mCenterOnMyLocation = centerOnMyLocation;
        mMyLocationButton.setImageResource(centerOnMyLocation ? R.drawable.map_toolbar_my_location
                : R.drawable.map_toolbar_whole_city);
    }

    public boolean isCenterOnMyLocationImage() {
        return mCenterOnMyLocation;
    }

    public void setOverlayControllerButtonVisibility(boolean visible) {
        // GONE frees the button's space in the toolbar.
        findViewById(R.id.overlayController).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
