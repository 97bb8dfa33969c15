package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery drawn as a cover flow: the items beside the selected one are turned away from the
 * viewer (drawn narrower, their outer edge shorter, in perspective); the centred item faces the
 * viewer.
 */
public class CoverFlow extends Gallery {

    /** Share of its width an item one item-width or more from the centre loses. */
    private static final float MAX_NARROWING = 0.3f;
    /** Share of its height such an item's outer edge loses, half at the top and half below. */
    private static final float MAX_SHORTENING = 0.3f;

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, Gallery never calls getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float width = child.getWidth();
        float height = child.getHeight();
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        // Before layout the width is 0; returning the cleared identity avoids dividing by it
        // below.
        if (width == 0) {
            return true;
        }
        // -1 (an item-width or more to the left) .. 1 (to the right), 0 in the centre.
        float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;
        // Example: for an item 100 px wide whose centre is 150 px right of the gallery's centre,
        // the offset is 1.5, clamped to 1.
        float offset = (child.getLeft() + width / 2.0f - centre) / width;
        offset = Math.max(-1.0f, Math.min(1.0f, offset));

        // Example: width 200, height 300, offset 0.5 give narrow 30 px and shorten 22.5 px.
        float narrow = width * MAX_NARROWING * Math.abs(offset);
        float shorten = height * MAX_SHORTENING * Math.abs(offset) / 2.0f;
        float[] corners = {0, 0, width, 0, width, height, 0, height};
        float[] turned;
        if (offset > 0) {
            // the right edge is the far one
            turned = new float[] {0, 0, width - narrow, shorten, width - narrow, height - shorten, 0, height};
        } else {
            // Left and centred items: the left edge is the far one. At offset 0 both insets are 0,
            // so the item is drawn unchanged.
            turned = new float[] {narrow, shorten, width, 0, width, height, narrow, height - shorten};
        }
        Matrix matrix = t.getMatrix();
        // Maps the four corners onto the turned ones; the near edge keeps its full height.
        matrix.setPolyToPoly(corners, 0, turned, 0, 4);
        return true;
    }
}
