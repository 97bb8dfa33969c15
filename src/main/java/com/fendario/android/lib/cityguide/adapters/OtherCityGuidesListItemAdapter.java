/*
 * Shows a list of cities with name, country, an optional subtitle, an optional download area, and
 * a hero image. getView recycles rows through a ViewHolder, sets a placeholder image, and then
 * uses a locally cached thumbnail or asks LauncherImageManagerHelper to download the image. The
 * download callback finds the target ImageView again by searching the ListView for the tag set
 * from the city's hashCode, so a row recycled for another city in the meantime does not get the
 * wrong image. The hideDownloadButton flag and each city's install state decide whether the
 * download area is shown.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.LauncherImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MCity;

import java.util.List;

public class OtherCityGuidesListItemAdapter extends ArrayAdapter<MCity> {
    private LauncherImageManagerHelper mImageLoader;
    private LayoutInflater mLayoutInflater;
	/**
	 * Needed only by the download callback, which looks up the target row in this list by tag.
	 */
	private ListView mListView = null;
	private int mTextViewResourceId;
    /**
     * Loaded once and set on every row before its real image is known.
     */
    private Drawable mPlaceHolderImage;
    private boolean mHideDownloadButton = false;

	public OtherCityGuidesListItemAdapter(Context context, int textViewResourceId, List<MCity> cities,
			ListView listView, boolean hideDownloadButton) {
		super(context, textViewResourceId, cities);
        mTextViewResourceId = textViewResourceId;
        mImageLoader = new LauncherImageManagerHelper(context);
        mListView = listView;
        mPlaceHolderImage  = context.getResources().getDrawable(R.drawable.place_holder_city_hero);
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHideDownloadButton = hideDownloadButton;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
            // Rows use the layout id given to the constructor.
            convertView = mLayoutInflater.inflate(mTextViewResourceId, null);
            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.title);
            holder.country = (TextView)convertView.findViewById(R.id.country);
            holder.subtitle = (TextView)convertView.findViewById(R.id.subTitle);
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.imageRight = (ImageView)convertView.findViewById(R.id.imageRight);
            holder.imageRightLayout = (LinearLayout)convertView.findViewById(R.id.imageRightLayout);
            convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		final MCity city = getItem(position);

        // set text labels
		holder.name.setText(city.name);
		holder.country.setText(city.country);

		// This hide is overridden by the reset below; the check after that reset also covers the
		// flag, so the result is the same.
		if(mHideDownloadButton) {
            holder.imageRightLayout.setVisibility(View.GONE);
        }


        // The subtitle's text comes from the layout; it is only shown for the city the user is in,
        // and it is reset first so recycled rows do not keep it.
        holder.subtitle.setVisibility(View.GONE);

        if (city.mIsUserInThisCity) {
            holder.subtitle.setVisibility(View.VISIBLE);
        }

		// Reset for recycled rows; installed cities, or all cities when the flag is set, then hide
		// the download area.
		holder.imageRightLayout.setVisibility(View.VISIBLE);

		// set icons
		if (city.mIsInstalled || mHideDownloadButton) {
			holder.imageRightLayout.setVisibility(View.GONE);
		}

        // set city image
        holder.image.setImageDrawable(mPlaceHolderImage);
        // The tag is how the callback finds this image later; if the row is reused for another
        // city before the download ends, the tag changes and the lookup finds nothing for the old
        // one.
        holder.image.setTag(city.hashCode());
        if(city.heroImageUrl != null && city.heroImageUrl.length() > 0) {
            // A non-null local thumbnail is shown at once; only a miss starts a remote download.
            Bitmap bmp = mImageLoader.getThumbnailLocallyForListView(city.heroImageUrl);
            if (bmp == null && city.heroImageUrl != null && city.heroImageUrl.length() > 0) {
                // The callback may run after this row has been recycled, so it must not use holder
                // and searches the list again by tag instead.
                mImageLoader.getRemotely(city.heroImageUrl, city.hashCode(), true, true, new ImageManagerHelper.IImageDownloader() {
                    public void onMediaLoaded(Bitmap bmp, String url, Object tag) {
                        try {
                            if (bmp != null) {
                                ImageView currentImage = (ImageView)mListView.findViewWithTag(tag);

                                if (currentImage != null) {
                                    currentImage.setImageBitmap(bmp);
                                    currentImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else {
                holder.image.setImageBitmap(bmp);
                holder.image.setVisibility(View.VISIBLE);
            }
        }

		return convertView;
	}

    /**
     * Replaces all cities and refreshes the list once after adding them.
     */
    public void update(List<MCity> cities) {
        clear();
        for (MCity cityBasic : cities) {
            add(cityBasic);
        }
        notifyDataSetChanged();
    }

    protected static class ViewHolder {
        TextView name;
        TextView country;
        TextView subtitle;
        ImageView image;
        ImageView imageRight;
        LinearLayout imageRightLayout;
    }
}
