/*
 * Each getView first resets the item to the placeholder and tags its ImageView with the city's
 * hashCode. It then shows the locally stored hero image, or asks LauncherImageManagerHelper to
 * fetch it remotely with that same tag. When the fetch completes, the callback searches the
 * CoverFlow for a view carrying the tag. The view that made the request may by then show another
 * city.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.LauncherImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MCity;
import com.fendario.android.lib.cityguide.views.CoverFlow;

import java.util.List;

/**
 * The cover flow's items: each guide's hero image (the placeholder until it is saved or fetched)
 * with its city name.
 */
public class CoverFlowGalleryAdapter extends ArrayAdapter<MCity> {

    private final LayoutInflater mLayoutInflater;
    private final LauncherImageManagerHelper mImageLoader;
    /** Where a fetched image finds the item still showing its city, since items are recycled. */
    private final CoverFlow mCoverFlow;

    /**
     * textViewResourceId is only passed on to ArrayAdapter, because getView always inflates
     * cover_flow_item itself.
     */
    public CoverFlowGalleryAdapter(Context context, int textViewResourceId, List<MCity> cities, CoverFlow coverFlow) {
        super(context, textViewResourceId, cities);
        mLayoutInflater = LayoutInflater.from(context);
        mImageLoader = new LauncherImageManagerHelper(context);
        mCoverFlow = coverFlow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.cover_flow_item, parent, false);
        }
        MCity city = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(city.name);

        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // Setting the placeholder first means a recycled item never shows the previous city's
        // image. It stays while loading, and also when no URL exists.
        image.setImageResource(R.drawable.place_holder_city_hero);
        // This tag must equal the one passed to getRemotely. It comes back in onMediaLoaded, which
        // uses it to find the view.
        image.setTag(city.hashCode());
        // A null or empty URL leaves the placeholder in place.
        if (city.heroImageUrl != null && city.heroImageUrl.length() > 0) {
            Bitmap bitmap = mImageLoader.getLocally(city.heroImageUrl);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                mImageLoader.getRemotely(city.heroImageUrl, city.hashCode(), true, false, new ImageManagerHelper.IImageDownloader() {
                    @Override
                    public void onMediaLoaded(Bitmap loaded, String url, Object tag) {
                        // If no item shows this city any more, findViewWithTag returns null. The
                        // fetched bitmap is then not applied, and neither is a null bitmap.
                        ImageView current = (ImageView) mCoverFlow.findViewWithTag(tag);
                        if (loaded != null && current != null) {
                            current.setImageBitmap(loaded);
                        }
                    }
                });
            }
        }
        return convertView;
    }
}
