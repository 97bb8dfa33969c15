/*
 * Draws its image through one matrix. fitImage resets the matrix to fit the view whenever the size
 * or the image changes, and pinch gestures then scale that same matrix about the fingers. mZoom
 * tracks the scale relative to the fitted size, so it can be clamped and so touch handling knows
 * when the photo is zoomed in.
 */
package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A photo that fits the view and can be pinched to zoom between its fitted size and four times
 * that.
 */
public class ScalableImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * This is the scale relative to the fitted image, kept between 1 and MAX_ZOOM. It goes back to
     * 1 on each fit.
     */
    private float mZoom = 1f;

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix takes effect only with ScaleType.MATRIX. Any other scale type would
        // ignore mMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is clamped before it is applied. From mZoom 3.5 and a gesture
                // factor of 1.5 the result would be 5.25, which is cut to 4, so the matrix is
                // scaled by 4 / 3.5, about 1.14.
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                float factor = zoom / mZoom;
                mZoom = zoom;
                // postScale about the focus point keeps the spot between the fingers fixed on
                // screen while the rest grows or shrinks around it.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size means a new fit, and any zoom is lost.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image is fitted straight away and starts at zoom 1.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // While zoomed in the photo keeps the touch, so the gallery does not swipe away.
        return mZoom > 1f || super.onTouchEvent(event);
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // mMatrix can still be null when this runs from the superclass constructor, before this
        // class's fields are set. A view without a size cannot be fitted yet, and onSizeChanged
        // fits the image later.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mZoom = 1f;
        // ScaleToFit.CENTER keeps the image's aspect ratio, makes it as large as fits inside the
        // view and centres it. A 2000x1000 photo in a 1000x1000 view, for example, becomes
        // 1000x500, centred vertically.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }
}
