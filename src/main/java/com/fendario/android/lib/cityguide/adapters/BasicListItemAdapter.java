/*
 * Each getView reuses the row or inflates the caller's layout. It then sets the text, drawable and
 * visibility of every optional view from the item. Because every view is reset, a recycled row
 * never keeps an earlier item's image or text.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.io.BasicListItemIO;

import java.util.List;

/**
 * Rows of a plain list, in the layout it is given: an optional image, the title, an optional text
 * and an optional image (the check mark) on the right.
 */
public class BasicListItemAdapter extends ListItemAdapter<BasicListItemIO> {
    /**
     * Kept because getView inflates this layout itself.
     */
    private final int mLayoutResId;

    public BasicListItemAdapter(Context context, int layoutResId, List<BasicListItemIO> items) {
        super(context, layoutResId, items);
        mLayoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);
        }
        BasicListItemIO item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.mTitle);

        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // Only R.id.image may be absent from the layout. textRight and imageRight are used
        // unchecked, so every layout passed in must contain them.
        if (image != null) {
            image.setImageDrawable(item.mImage);
            image.setVisibility(item.mImage == null ? View.GONE : View.VISIBLE);
        }
        TextView textRight = (TextView) convertView.findViewById(R.id.textRight);
        textRight.setText(item.mTextRight);
        textRight.setVisibility(item.mTextRight == null ? View.GONE : View.VISIBLE);

        ImageView imageRight = (ImageView) convertView.findViewById(R.id.imageRight);
        imageRight.setImageDrawable(item.mImageRight);
        // INVISIBLE, unlike the GONE used for the other optional views, keeps the right image's
        // space even when there is no check mark.
        imageRight.setVisibility(item.mImageRight == null ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
