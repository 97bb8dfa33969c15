/*
 * Shows a full-screen sponsored image for the current country, or finishes at once when
 * SponsoredCountryHelper reports that the country is not sponsored. onCreate takes the ad image
 * from ImageManagerHelper's local store when the helper gives a URL, and otherwise uses a bundled
 * drawable chosen by country checks. It then applies the helper's background colour and makes the
 * image open the link from getLinkToAppStore. The nested ResizableImageView measures itself so
 * that its drawable keeps its aspect ratio inside the bounds it is given.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.SponsoredCountryHelper;
import com.fendario.android.lib.common.utils.TALog;

public class SponsoredBrandActivity extends CGFragmentActivity {

  private ImageButton mCloseButton;
  /**
   * Singleton helper that every country, brand, URL and colour decision in this activity asks.
   */
  private SponsoredCountryHelper mSponsoredCountry;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sponsored_brand_activity);

    // The close button behaves exactly like the back key.
    mCloseButton = (ImageButton) findViewById(R.id.close_button);
    mCloseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    mSponsoredCountry = SponsoredCountryHelper.getInstance(this);

    // finish() does not stop onCreate, so all of the setup below sits in the else branch and is
    // skipped for countries that are not sponsored.
    if (!mSponsoredCountry.isSponsoredCountry()) {
      finish();
    } else {
      ImageManagerHelper imageManager = new ImageManagerHelper();
      ImageView brandImage = (ImageView) findViewById(R.id.brandImage);
      FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
      // Zero means there is no bundled fallback; the later check uses > 0, so leaving it at zero
      // keeps the image background unset.
      int defaultBackgroundResource = 0;
      Bitmap fullScreenImageBitmap = null;

      final String adURL = mSponsoredCountry.getFullScreenImageUrl(getResources());
      if (adURL != null) {
        // Only a locally stored bitmap is used here, and no download is started; a null result
        // leaves the bundled drawable as the fallback.
        fullScreenImageBitmap = imageManager.getLocally(adURL);
      }

      // Checks run in order and later matches overwrite earlier ones: inside the brand branch the
      // default is the Spain image, which is replaced when a Chile, Mexico, Peru or Ecuador match
      // follows.
      if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.UK)) {
        defaultBackgroundResource = R.drawable.o2_fullscreen_en;
      } else if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.GERMANY)) {
        defaultBackgroundResource = R.drawable.o2_fullscreen_de;
      } else if (mSponsoredCountry.isMovistarBrand()) {
        defaultBackgroundResource = R.drawable.movistar_fullscreen_spain;
        if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.CHILE)) {
          defaultBackgroundResource = R.drawable.movistar_fullscreen_chile;
        }
        if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.MEXICO)) {
          defaultBackgroundResource = R.drawable.movistar_fullscreen_mx;
        }
        if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.PERU) || mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.ECUADOR)) {
          defaultBackgroundResource = R.drawable.movistar_fullscreen_pe;
        }
      }

      // The colour fills any part of the frame that the image does not cover.
      frameLayout.setBackgroundColor(mSponsoredCountry.getFullAdBackgroundColor(getResources()));

      // A stored bitmap takes priority over the bundled drawable; when there is neither, the image
      // keeps whatever background the layout gave it.
      if (fullScreenImageBitmap != null) {
        Drawable drawable = new BitmapDrawable(getResources(), fullScreenImageBitmap);
        brandImage.setBackground(drawable);
      } else if (defaultBackgroundResource > 0) {
        brandImage.setBackgroundResource(defaultBackgroundResource);
      }

      // For countries without a link no click listener is set, so tapping the image does nothing.
      final String linkToAppStore = getLinkToAppStore();
      if (linkToAppStore != null) {
        brandImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              // ACTION_VIEW throws when no installed app can handle the link; the catch shows a
              // toast and logs the error instead of crashing.
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkToAppStore)));
            } catch (Exception e) {
              Toast.makeText(SponsoredBrandActivity.this, getString(R.string.mobile_no_app_can_perform_this_action_8e0), Toast.LENGTH_LONG).show();
              TALog.e(e);
            }
          }
        });
      }
      // Moves the close button to the top of its parent's drawing order so that the image cannot
      // cover it.
      mCloseButton.bringToFront();
    }
  }

  /**
   * Returns the link for the first country in this fixed order that matches the helper's MCC, or
   * null when none matches.
   */
  private String getLinkToAppStore() {
    String linkToAppStore = null;
    if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.UK)) {
      linkToAppStore = "https://play.google.com/store/apps/details?id=uk.co.o2.android.travel";
    } else if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.SPAIN)) {
      linkToAppStore = "https://play.google.com/store/apps/details?id=es.movistar.android.travel";
    } else if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.GERMANY)) {
      linkToAppStore = "https://play.google.com/store/apps/details?id=de.o2.android.travel";
    } else if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.PERU)) {
      linkToAppStore = "http://www.movistar.com.pe/movil/roaming-internacional/planes-roaming/roaming-ilimitado";
    } else if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.ECUADOR)) {
      linkToAppStore = "https://www2.movistar.com.ec/site/movil-personas/servicios/roaming/extranjero.html?datos=9";
    } else if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.MEXICO)) {
      linkToAppStore = "https://play.google.com/store/apps/details?id=com.proximate.telefonica.asistente&hl=es";
    } else if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.CHILE)) {
      linkToAppStore = "http://www.movistar.cl/PortalMovistarWeb/appmanager/PortalMovistar/portal?_nfpb=true&_pageLabel=B10600312021339772148821";
    } else if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.VENEZUELA)) {
      linkToAppStore = "http://www.movistar.com.ve/particulares/m/servicios/pospago/menu_roaming_internacional.asp";
    } else if (mSponsoredCountry.isMccEqualToCountry(SponsoredCountryHelper.SponsoredCountry.ARGENTINA)) {
      linkToAppStore = "https://play.google.com/store/apps/details?id=com.fs.android.mvstrv.ar";
    }
    return linkToAppStore;
  }

  /**
   * Image view whose onMeasure shrinks its size to the drawable's aspect ratio within the given
   * width and height.
   */
  public static class ResizableImageView extends ImageView {
    public ResizableImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public ResizableImageView(Context context) {
      super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Without a drawable there is no aspect ratio to keep, so the standard measurement is used.
      Drawable d = getDrawable();

      if (d != null) {
        int height = 0;
        int width = 0;
        // The spec sizes serve as bounds and the measure-spec mode is ignored.
        final int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        // A positive difference means the drawable is larger than the bounds in that dimension.
        final int heightDiff = d.getIntrinsicHeight() - viewHeight;
        final int widthDiff = d.getIntrinsicWidth() - viewWidth;

        // Example: a 1000x2000 drawable in 500x800 bounds gives diffs of 1200 and 500; width 500
        // yields height ceil(500*2000/1000) = 1000 > 800, so height becomes 800 and width
        // ceil(800*1000/2000) = 400, and the result is 400x800.
        if (heightDiff > widthDiff && heightDiff > 0) {
          width = MeasureSpec.getSize(widthMeasureSpec);
          height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());

          if (height > viewHeight) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = (int) Math.ceil((float) height * (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight());
          }
        } else if (widthDiff > 0) {
          height = MeasureSpec.getSize(heightMeasureSpec);
          width = (int) Math.ceil((float) height * (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight());

          if (width > viewWidth) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
          }
        }

        // A drawable that fits in both dimensions leaves width and height at zero, so the view
        // takes the full bounds.
        if (width == 0) {
          width = viewWidth;
        }

        if (height == 0) {
          height = viewHeight;
        }

        setMeasuredDimension(width, height);
      } else {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    }
  }

}
