package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.fendario.android.lib.cityguide.R;

/**
 * The strip of a tour's stops under the tour map: the start slot, one slot per stop and the end
 * slot. A fling moves one slot at a time, and each stop slot shows its marker as passed, current
 * or still to come.
 */
@SuppressWarnings("deprecation")
public class TourStopGalleryView extends Gallery {

    public TourStopGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward fling goes back one slot; one arrow-key step replaces the fling, whatever
        // its speed.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    /**
     * Shows, on each stop slot on screen, the marker for a stop before, at or after the selected
     * slot.
     */
    public void refreshStopMarkers() {
        // Call again whenever the selection changes; the markers do not follow the selection on
        // their own.
        int selected = getSelectedItemPosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View now = child.findViewById(R.id.tourStopIndexImageViewNow);
            // The start and end slots have no markers and are skipped.
            if (now == null) {
                continue;
            }
            // Children are only the slots on screen, so the first visible position turns a child
            // index into an adapter position.
            int position = getFirstVisiblePosition() + i;
            now.setVisibility(position == selected ? View.VISIBLE : View.GONE);
            child.findViewById(R.id.tourStopIndexImageViewBefore)
                    .setVisibility(position < selected ? View.VISIBLE : View.GONE);
            child.findViewById(R.id.tourStopIndexImageViewAfter)
                    .setVisibility(position > selected ? View.VISIBLE : View.GONE);
        }
    }
}
