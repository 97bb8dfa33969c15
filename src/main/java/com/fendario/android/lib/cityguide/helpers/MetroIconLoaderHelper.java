package com.fendario.android.lib.cityguide.helpers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.models.MTransitStop;

/**
 * Builds a stop's transit line icons image off the main thread.
 */
public class MetroIconLoaderHelper {

    public interface IMetroIconGenerator {
        void onIconLoaded(Bitmap bitmap, int moreLines, Object tag);
    }

    /**
     * Draws the stop's line icons (see DrawableHelper.setTransitLinesImage) into stop.mLinesImage
     * in the background, then hands the image, the count of lines left out and the tag to the
     * listener on the main thread. The lines are read first when the stop has none loaded.
     * DrawableHelper measures what fits on one row itself, so maxLineLimitForSingleLine is not
     * needed here.
     */
    public static void getIcon(final MTransitStop stop, final Object tag, final boolean onlyOneLine, final int maxLineLimitForSingleLine,
            final IMetroIconGenerator listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // The lines are fetched here on the background thread, and only when none are
                // loaded, whether the list is null or empty.
                if (stop.mTransitLines == null || stop.mTransitLines.size() == 0) {
                    stop.fetchTransitLines();
                }
                final int moreLines = DrawableHelper.setTransitLinesImage(CGContext.getInstance().mContext, stop, 0, 0, onlyOneLine);
                handler.post(new Runnable() {
                    public void run() {
                        // The image is read from the stop after setTransitLinesImage has drawn
                        // into it, on the main thread.
                        listener.onIconLoaded(stop.mLinesImage, moreLines, tag);
                    }
                });
            }
        }).start();
    }
}
