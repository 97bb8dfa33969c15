/*
 * Loads the tour and its stops once in onCreate and pads the stops with an empty slot at each end.
 * That one list feeds both the map markers and the gallery, so index i means the same slot on the
 * map, in mMarkers and in the gallery. Gallery selection focuses and centers the matching marker,
 * a marker tap selects the matching slot, and a tap on a middle slot toggles that stop's text
 * callout. Numbered marker pictures are drawn at run time over drawable resources. finish is
 * overridden so that closing through it sets the result whenever a tour was loaded.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.controller.IMapInteractionListener;
import com.android.lib.map.osm.overlay.MapMarker;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.TourStopGalleryAdapter;
import com.fendario.android.lib.cityguide.helpers.DrawableHelper;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTourStop;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.cityguide.views.TourMapItemView;
import com.fendario.android.lib.cityguide.views.TourStopGalleryView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A tour on the map: its start, its stops in order and its end, as markers and as the slots of
 * the gallery below; choosing a slot or a marker moves to that stop. The result gives back the
 * list position it was opened with and whether the tour is saved.
 */
public class TourMapActivity extends CGActivity implements IMapInteractionListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    public static final String INTENT_TOUR_ID = "tour_id";
    public static final String INTENT_POI_LIST_POSITION = "POI_LIST_POSITION";
    public static final String INTENT_BOOKMARK_FLAG = "bookmark_flag";
    /**
     * Zoom applied once in initMap; later selections only recenter the map.
     */
    private static final int TOUR_ZOOM_LEVEL = 15;

    private MTour mTour;
    /**
     * Handed back unchanged in the result.
     */
    private int mListPosition;
    private OsmMapView mOsmMapView;
    private TourStopGalleryView mGallery;
    private LinearLayout mTourStopCallout;
    private TourMapItemView mTourMapItemView;
    private TourMapItemView.ViewHolder mTourMapItemHolder;
    /** One marker per gallery slot, null for a stop without coordinates. */
    private final List<MapMarker> mMarkers = new ArrayList<MapMarker>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_map);

        mListPosition = getIntent().getIntExtra(INTENT_POI_LIST_POSITION, 0);
        mTour = MTour.getById(getIntent().getIntExtra(INTENT_TOUR_ID, 0));
        // With an unknown tour id the screen closes; finish then sets no result because mTour is
        // null.
        if (mTour == null) {
            finish();
            return;
        }
        // loadTour must run before showTour, initMap and initGallery, which all read the tour and
        // its slot list.
        loadTour();

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.showHomeButton(this);
        header.setTitle(mTour.title);

        mTourMapItemView = (TourMapItemView) findViewById(R.id.tourMapItem);
        mTourStopCallout = (LinearLayout) findViewById(R.id.tourStopCallout);
        mGallery = (TourStopGalleryView) findViewById(R.id.tourStopGallery);
        mTourMapItemView.setListView(mGallery);
        mTourMapItemHolder = mTourMapItemView.initView();
        showTour();

        initMap();
        initGallery();
    }

    /**
     * The tour's picture and save state, and its stops in their order with their pictures, between
     * an empty first and last stop that stand for the start and end slots.
     */
    private void loadTour() {
        // Wrapped in a one-element list because the fetch helpers take lists.
        List<MTour> tours = Collections.singletonList(mTour);
        MTour.fetchPictureOverview(tours);
        MTour.fetchBookmarks(tours);

        List<MTourStop> stops = MTourStop.getByTourId(mTour.tourId);
        Collections.sort(stops, new Comparator<MTourStop>() {
            @Override
            public int compare(MTourStop a, MTourStop b) {
                // Stops without a position sort last; positions 2, null, 1 become 1, 2, null.
                int pa = a.position != null ? a.position : Integer.MAX_VALUE;
                int pb = b.position != null ? b.position : Integer.MAX_VALUE;
                // Compared explicitly rather than as pa - pb, which could overflow against
                // MAX_VALUE.
                return pa < pb ? -1 : (pa == pb ? 0 : 1);
            }
        });
        MTourStop.fetchPictures(stops);

        mTour.mTourStops = new ArrayList<MTourStop>();
        // The two empty stops take the start and end slots, so a tour with n stops has n + 2 slots
        // and stop k sits at index k.
        mTour.mTourStops.add(new MTourStop());
        mTour.mTourStops.addAll(stops);
        mTour.mTourStops.add(new MTourStop());
    }

    private void showTour() {
        mTourMapItemView.setView(mTour, mTourMapItemHolder, mAppContext.mLocationListener.getLastKnownLocation(),
                new ImageManagerHelper());
    }

    private void initMap() {
        mOsmMapView = new OsmMapView(this, new OsmMapView.OsmMapViewBuilder(), this);
        ((FrameLayout) findViewById(R.id.mapLayout)).addView(mOsmMapView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        List<MTourStop> slots = mTour.mTourStops;
        // Slot 0 is the start marker at the tour's own coordinates, tagged with the tour and
        // without a focused picture.
        mMarkers.add(newMarker(mTour.latitude, mTour.longitude, mTour,
                DrawableHelper.getStartDrawableMarkerForTourTrack(), null));
        // Middle slots get markers numbered by slot index from 1 to n, with a second picture for
        // the focused state.
        for (int i = 1; i < slots.size() - 1; i++) {
            MTourStop stop = slots.get(i);
            mMarkers.add(newMarker(stop.latitude, stop.longitude, stop, new BitmapDrawable(getResources(),
                    numberedMarker(R.drawable.tourmap_marker_before, i)), new BitmapDrawable(getResources(),
                    numberedMarker(R.drawable.tourmap_marker_now, i))));
        }
        // Without stops this is the empty start slot, which has no coordinates and so no marker.
        MTourStop last = slots.get(slots.size() - 2);
        // The end marker sits on the last stop's coordinates and carries the tour as its tag.
        mMarkers.add(newMarker(last.latitude, last.longitude, mTour, DrawableHelper.getEndDrawableMarkerForTourTrack(), null));

        // Null entries stay in mMarkers to keep the indexes aligned but are not added to the map.
        for (MapMarker marker : mMarkers) {
            if (marker != null) {
                mOsmMapView.addMarker(marker);
            }
        }
        mOsmMapView.setZoom(TOUR_ZOOM_LEVEL);
        // Centers on the start only when the tour has coordinates.
        if (mMarkers.get(0) != null) {
            mOsmMapView.setCenter(mMarkers.get(0).getCoordinate());
        }
    }

    private MapMarker newMarker(Double latitude, Double longitude, Object tag, Drawable drawable, Drawable focused) {
        if (latitude == null || longitude == null) {
            return null;
        }
        // GeoPoint takes microdegrees, so 48.8566 becomes 48856600.
        MapMarker marker = new MapMarker(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)), tag);
        marker.setDrawable(drawable);
        marker.setDrawableFocused(focused);
        return marker;
    }

    private void initGallery() {
        TourStopGalleryAdapter adapter = new TourStopGalleryAdapter(this, getLayoutInflater(),
                R.layout.tour_stop_gallery_item, mTour, mGallery, mTourStopCallout);
        adapter.mParentActivity = this;
        // Each middle stop gets three numbered pictures from the before, now and after resources;
        // the start and end slots get none.
        adapter.mBitmapDrawableStates = new HashMap<MTourStop, BitmapDrawable[]>();
        for (int i = 1; i < mTour.mTourStops.size() - 1; i++) {
            adapter.mBitmapDrawableStates.put(mTour.mTourStops.get(i), new BitmapDrawable[] {
                    new BitmapDrawable(getResources(), numberedMarker(R.drawable.tourbar_marker_before, i)),
                    new BitmapDrawable(getResources(), numberedMarker(R.drawable.tourbar_marker_now, i)),
                    new BitmapDrawable(getResources(), numberedMarker(R.drawable.tourbar_marker_after, i)) });
        }
        mGallery.setAdapter(adapter);
        mGallery.setOnItemSelectedListener(this);
        mGallery.setOnItemClickListener(this);
        mTourStopCallout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the callout itself hides it.
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The marker picture with the stop's number written in its middle.
     */
    private Bitmap numberedMarker(int resId, int number) {
        // decodeResource gives an immutable bitmap, so a mutable ARGB_8888 copy is made to draw
        // on.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is half the marker's height.
        paint.setTextSize(bitmap.getHeight() / 2f);
        // A baseline at (height - ascent - descent) / 2 centers the glyphs vertically; ascent is
        // negative, so height 40 with ascent -15 and descent 4 puts it at 25.5.
        new Canvas(bitmap).drawText(String.valueOf(number), bitmap.getWidth() / 2f,
                (bitmap.getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        return bitmap;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the marker at the selected slot is focused; slots without a marker are skipped.
        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i) != null) {
                mMarkers.get(i).setFocused(i == position);
            }
        }
        if (mMarkers.get(position) != null) {
            mOsmMapView.setCenter(mMarkers.get(position).getCoordinate());
        }
        // Forces a redraw so the focus change shows at once.
        mOsmMapView.invalidate();
        mGallery.refreshStopMarkers();
        mTourStopCallout.setVisibility(View.GONE);
        // The save button of the start and end slots may have changed the save state.
        showTour();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** A stop's slot shows the stop's text over the map, or hides it when it shows already. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The start and end slots have no stop text to show.
        if (position == 0 || position == mTour.mTourStops.size() - 1) {
            return;
        }
        // A second tap while the callout is showing only hides it.
        if (mTourStopCallout.getVisibility() == View.VISIBLE) {
            mTourStopCallout.setVisibility(View.GONE);
            return;
        }
        MTourStop stop = mTour.mTourStops.get(position);
        ((TextView) mTourStopCallout.findViewById(R.id.tourStopCalloutTitle)).setText(Html.fromHtml(stop.title));
        ((TextView) mTourStopCallout.findViewById(R.id.tourStopCalloutText))
                .setText(stop.overview != null ? Html.fromHtml(stop.overview) : null);
        mTourStopCallout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapMarkerTap(MapMarker mapMarker) {
        // indexOf gives the slot because mMarkers is in slot order; a marker not in the list does
        // nothing.
        int position = mMarkers.indexOf(mapMarker);
        if (position >= 0) {
            // Selecting the slot leaves the focusing and centering to onItemSelected.
            mGallery.setSelection(position, true);
        }
    }

    @Override
    public void finish() {
        // The result is set only when a tour was loaded; the saved flag is read at closing time,
        // so changes made on this screen are included.
        if (mTour != null) {
            Intent data = new Intent();
            data.putExtra(INTENT_POI_LIST_POSITION, mListPosition);
            data.putExtra(INTENT_BOOKMARK_FLAG, mTour.mIsBookmarked);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onMapSingleTapConfirmed(MotionEvent motionEvent) {
        // A tap on the map hides the stop callout.
        mTourStopCallout.setVisibility(View.GONE);
    }

    @Override
    public void onMapLongClick(MotionEvent motionEvent) {
    }

    @Override
    public void onMapStopPanning() {
    }

    @Override
    public boolean onMapTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves every touch to the map's own handling.
        return false;
    }

    @Override
    public void onMapZoomChanged(int newZoomLevel) {
    }

    @Override
    public void onMapCalloutTap(MotionEvent motionEvent) {
    }

    @Override
    public void onMapDraw(Canvas canvas) {
    }
}
