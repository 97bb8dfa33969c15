/*
 * Builds each list row for a trip idea. It reuses a recycled row when the list passes one, and
 * otherwise inflates the layout id given to the constructor. The title and overview text are set
 * directly. The thumbnail is read from the device through the image helper, and the placeholder
 * drawable is used whenever no small overview picture is named or none could be loaded.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MTripIdea;

import java.util.List;

/**
 * Rows of trip ideas: the overview thumbnail when it is saved on the device, else the
 * placeholder, with the title and overview.
 */
public class TripIdeaItemAdapter extends ListItemAdapter<MTripIdea> {

    /**
     * The constructor's layout id, kept so getView can inflate new rows with it.
     */
    private final int mLayoutResId;
    private final ImageManagerHelper mImageLoader = new ImageManagerHelper();

    public TripIdeaItemAdapter(Context context, int resource, List<MTripIdea> objects) {
        super(context, resource, objects);
        mLayoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);
        }
        MTripIdea tripIdea = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(tripIdea.title);
        ((TextView) convertView.findViewById(R.id.overview)).setText(tripIdea.overview);

        // If either null check fails, or the helper returns null, the bitmap stays null and the
        // row falls back to the placeholder.
        Bitmap bitmap = null;
        if (tripIdea.mPictureOverview != null && tripIdea.mPictureOverview.smallPicture != null) {
            bitmap = mImageLoader.getThumbnailLocallyForListView(tripIdea.mPictureOverview.smallPicture);
        }
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        // An image is set on both branches because a recycled row would otherwise keep the
        // previous idea's picture.
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
        } else {
            thumbnail.setImageResource(R.drawable.tour_stop_placeholder);
        }
        return convertView;
    }
}
