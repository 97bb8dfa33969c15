/*
 * Pages a Gallery through MMedia photos, one full-screen page per photo. setImage first decodes
 * the photo's large picture from the local media directory, downsampled to the screen's pixel
 * count. If that fails and the path starts with "http", it shows a spinner and starts a remote
 * download. The download callback later finds the page by the tags set on its image and spinner. A
 * single caption TextView outside the gallery is rewritten on every getView call with the
 * description of the photo just built.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.cityguide.views.ScalableImageView;
import com.fendario.android.lib.common.helpers.ImageHelper;
import com.fendario.android.lib.common.utils.DisplayUtil;

import java.io.File;
import java.util.List;

public class PhotoGalleryAdapter extends ListItemAdapter<MMedia>
{
    private CGContext mAppContext = CGContext.getInstance();
    /**
     * Optional: getView updates it only after setCaption has supplied a view, and since every page
     * build overwrites it, it shows the description of the most recently built page.
     */
    private TextView mCaption;
    private Gallery  mGalleryView;
    /**
     * Pixel budget passed to the downsampler, the screen area; for example a 480 x 800 screen
     * gives 384000.
     */
    private int mMaxPhotoNumberPixels;
    private ImageManagerHelper mImageManagerHelper = new ImageManagerHelper();

    public PhotoGalleryAdapter(Context context, int textViewResourceId, List<MMedia> objects, Gallery galleryView)
    {
        super(context, textViewResourceId, objects);
        mGalleryView = galleryView;
        int screenWidth = DisplayUtil.getWidth(context);
        int screenHeight = DisplayUtil.getHeight(context);
        mMaxPhotoNumberPixels = screenWidth * screenHeight;
    }

    public void setCaption(TextView caption)
    {
        mCaption = caption;
    }

    /**
     * Reuses the recycled page's ViewHolder from its tag, so the layout is inflated only when no
     * page is recycled.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.photo_viewer, null);
            holder.scalableImageView = (ScalableImageView) convertView.findViewById(R.id.photo);
            holder.loading = (ProgressBar) convertView.findViewById(R.id.loading);

            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // A failing getItem is only logged; photo stays null, so the page is returned without a
        // new image and the caption is hidden.
        MMedia photo = null;
        try
        {
            photo = getItem(position);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (photo != null)
        {
            setImage(holder, photo);
        }

        if (mCaption != null)
        {
            // A null or empty description hides the caption instead of leaving the previous page's
            // text.
            if (photo != null && photo.description != null && photo.description.length() > 0)
            {
                mCaption.setText(photo.description);
                mCaption.setVisibility(View.VISIBLE);
            } else
            {
                mCaption.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Cached in the page's tag so findViewById runs once per inflated page.
     */
    private static class ViewHolder
    {
        ScalableImageView scalableImageView;
        ProgressBar loading;
    }


    /**
     * Catches exceptions and OutOfMemoryError from the decode or the download start, so a failed
     * picture leaves the page blank instead of ending the app.
     */
    private void setImage(final ViewHolder holder, MMedia photo)
    {
        try
        {
            // Get the picture from local storage
            String picturePath = mAppContext.mStorageManager.mMediaDir.getAbsolutePath() + File.separator
                                         + ImageManagerHelper.getImageFormatedName(photo.largePicture);
            // A null bitmap here is what sends the page down the remote path below.
            Bitmap bitmap = ImageHelper.createDownSampledBitmap(picturePath, mMaxPhotoNumberPixels);
            // A recycled page drops the tags and spinner of a download still pending for its
            // earlier photo, so that download can no longer find it.
            holder.scalableImageView.setTag(null);
            holder.loading.setTag(null);
            holder.loading.setVisibility(View.GONE);
            if (bitmap != null)
            {
                holder.scalableImageView.setImageBitmap(bitmap);
            } else if (photo.largePicture.startsWith("http"))
            {
                // It is not available locally, so let's get it from the server
                holder.scalableImageView.setTag(photo);
                holder.loading.setTag("loading_" + photo);
                holder.loading.setVisibility(View.VISIBLE);

                mImageManagerHelper.getRemotely(photo.largePicture,
                                                photo,
                                                true,
                                                false,
                                                new ImageManagerHelper.IImageDownloader()
                                                {
                                                    // Runs with the photo object passed to getRemotely,
                                                    // so it can look up whichever page still carries
                                                    // that photo as its tag.
                                                    public void onMediaLoaded(Bitmap bitmap, String url, Object o)
                                                    {
                                                        try
                                                        {
                                                            MMedia photo = (MMedia) o;
                                                            // If the page was recycled for another photo, its
                                                            // tags were cleared or replaced, so no view matches
                                                            // and the downloaded bitmap is not shown.
                                                            ImageView img = (ImageView) mGalleryView.findViewWithTag(photo);
                                                            ProgressBar bar = (ProgressBar) mGalleryView.findViewWithTag("loading_"
                                                                                                                                 + photo);
                                                            // The spinner is hidden even when the download
                                                            // produced no bitmap.
                                                            if (bar != null)
                                                            {
                                                                bar.setVisibility(View.GONE);
                                                            }
                                                            if (img != null && bitmap != null)
                                                            {
                                                                img.setImageBitmap(bitmap);
                                                            }
                                                        } catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
    }

}
