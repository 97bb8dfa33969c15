/*
 * Chooses the map marker drawables and icon resource IDs for points of interest, tours, user
 * points, transit stops and ATMs, and renders a stop's transit line icons into one bitmap. A
 * static block loads the marker drawables into a cache keyed by resource ID when the class is
 * first used, and all cached marker setters hand out those same Drawable instances.
 * setDrawableMarkerForPoi reads the POI type bits and the current search filter from
 * SearchContextHelper, picks a category, and delegates to a per-category setter. Each per-category
 * setter sets the focused drawable first, then the normal one through setSmallDotMarker or
 * setDrawableForMarker. The icon-ID methods read the same type bits and filter, but match them by
 * a different rule.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.android.lib.map.osm.overlay.MapMarker;
import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTransitLine;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.common.utils.DrawUtils;

/**
 * A helper class that returns the drawable objects given a {@link com.fendario.android.lib.cityguide.models.MPointOfInterest}
 */
public class DrawableHelper {

    /**
     * Cache of marker drawables, filled only by the static block below; SparseArray.get returns
     * null for any resource ID that was not put here, so a new marker drawable must be added there
     * before a setter looks it up.
     */
    private static final SparseArray<Drawable> mDrawableHashMap = new SparseArray<Drawable>();
    /**
     * Markers whose getPosition() is this value or higher are drawn as small dots. Bookmarked POIs
     * are exempt from this, but tours are not.
     */
    public static final int MARKER_SMALL_DOT_LIMIT = 20;

    static {
        // Runs once when the class is first loaded, so CGApplication.getInstance() must already be
        // usable by then or class initialisation fails. Every getDrawable call creates a Drawable
        // that is then shared by all markers given that resource.
        final Resources resources = CGApplication.getInstance().getApplicationContext().getResources();
        mDrawableHashMap.put(R.drawable.atm_small_dot_lighter_green, resources.getDrawable(R.drawable.atm_small_dot_lighter_green));
        mDrawableHashMap.put(R.drawable.atm_medium_dot_darker_green, resources.getDrawable(R.drawable.atm_medium_dot_darker_green));
        mDrawableHashMap.put(R.drawable.atm_large_map_marker, resources.getDrawable(R.drawable.atm_large_map_marker));
        
        mDrawableHashMap.put(R.drawable.metro_small_dot_lighter_blue, resources.getDrawable(R.drawable.metro_small_dot_lighter_blue));
        mDrawableHashMap.put(R.drawable.metro_medium_dot_lighter_blue, resources.getDrawable(R.drawable.metro_medium_dot_lighter_blue));
        mDrawableHashMap.put(R.drawable.map_marker_metro, resources.getDrawable(R.drawable.map_marker_metro));
        
        mDrawableHashMap.put(R.drawable.map_marker_restaurant_smalldot, resources.getDrawable(R.drawable.map_marker_restaurant_smalldot));
        mDrawableHashMap.put(R.drawable.map_marker_restaurant, resources.getDrawable(R.drawable.map_marker_restaurant));
        mDrawableHashMap.put(R.drawable.map_marker_restaurant_selected, resources.getDrawable(R.drawable.map_marker_restaurant_selected));
        mDrawableHashMap.put(R.drawable.map_marker_restaurant_favorite, resources.getDrawable(R.drawable.map_marker_restaurant_favorite));
        mDrawableHashMap.put(R.drawable.map_marker_restaurant_favorite_selected,
                resources.getDrawable(R.drawable.map_marker_restaurant_favorite_selected));

        mDrawableHashMap.put(R.drawable.map_marker_hotel_smalldot, resources.getDrawable(R.drawable.map_marker_hotel_smalldot));
        mDrawableHashMap.put(R.drawable.map_marker_hotel, resources.getDrawable(R.drawable.map_marker_hotel));
        mDrawableHashMap.put(R.drawable.map_marker_hotel_favorite, resources.getDrawable(R.drawable.map_marker_hotel_favorite));
        mDrawableHashMap.put(R.drawable.map_marker_hotel_selected, resources.getDrawable(R.drawable.map_marker_hotel_selected));
        mDrawableHashMap.put(R.drawable.map_marker_hotel_favorite_selected, resources.getDrawable(R.drawable.map_marker_hotel_favorite_selected));

        mDrawableHashMap.put(R.drawable.map_marker_attraction_smalldot, resources.getDrawable(R.drawable.map_marker_attraction_smalldot));
        mDrawableHashMap.put(R.drawable.map_marker_attraction, resources.getDrawable(R.drawable.map_marker_attraction));
        mDrawableHashMap.put(R.drawable.map_marker_attraction_favorite, resources.getDrawable(R.drawable.map_marker_attraction_favorite));
        mDrawableHashMap.put(R.drawable.map_marker_attraction_favorite_selected,
                resources.getDrawable(R.drawable.map_marker_attraction_favorite_selected));
        mDrawableHashMap.put(R.drawable.map_marker_attraction_selected, resources.getDrawable(R.drawable.map_marker_attraction_selected));

        mDrawableHashMap.put(R.drawable.map_marker_nightlife_smalldot, resources.getDrawable(R.drawable.map_marker_nightlife_smalldot));
        mDrawableHashMap.put(R.drawable.map_marker_nightlife, resources.getDrawable(R.drawable.map_marker_nightlife));
        mDrawableHashMap.put(R.drawable.map_marker_nightlife_favorite, resources.getDrawable(R.drawable.map_marker_nightlife_favorite));
        mDrawableHashMap.put(R.drawable.map_marker_nightlife_selected, resources.getDrawable(R.drawable.map_marker_nightlife_selected));
        mDrawableHashMap.put(R.drawable.map_marker_nightlife_favorite_selected,
                resources.getDrawable(R.drawable.map_marker_nightlife_favorite_selected));

        mDrawableHashMap.put(R.drawable.map_marker_shopping_smalldot, resources.getDrawable(R.drawable.map_marker_shopping_smalldot));
        mDrawableHashMap.put(R.drawable.map_marker_shopping, resources.getDrawable(R.drawable.map_marker_shopping));
        mDrawableHashMap.put(R.drawable.map_marker_shopping_favorite, resources.getDrawable(R.drawable.map_marker_shopping_favorite));
        mDrawableHashMap.put(R.drawable.map_marker_shopping_selected, resources.getDrawable(R.drawable.map_marker_shopping_selected));
        mDrawableHashMap.put(R.drawable.map_marker_shopping_favorite_selected,
                resources.getDrawable(R.drawable.map_marker_shopping_favorite_selected));

        mDrawableHashMap.put(R.drawable.map_marker_guided_tour_smalldot, resources.getDrawable(R.drawable.map_marker_guided_tour_smalldot));
        mDrawableHashMap.put(R.drawable.map_marker_guided_tour, resources.getDrawable(R.drawable.map_marker_guided_tour));
        mDrawableHashMap.put(R.drawable.map_marker_guided_tour_favorite, resources.getDrawable(R.drawable.map_marker_guided_tour_favorite));
        mDrawableHashMap.put(R.drawable.map_marker_guided_tour_selected, resources.getDrawable(R.drawable.map_marker_guided_tour_selected));
        mDrawableHashMap.put(R.drawable.map_marker_guided_tour_favorite_selected,
                resources.getDrawable(R.drawable.map_marker_guided_tour_favorite_selected));

        mDrawableHashMap.put(R.drawable.icon_map_checkin, resources.getDrawable(R.drawable.icon_map_checkin));
        mDrawableHashMap.put(R.drawable.icon_map_checkin_selected, resources.getDrawable(R.drawable.icon_map_checkin_selected));

        mDrawableHashMap.put(R.drawable.map_marker_tour_smalldot, resources.getDrawable(R.drawable.map_marker_tour_smalldot));
        mDrawableHashMap.put(R.drawable.map_marker_tour, resources.getDrawable(R.drawable.map_marker_tour));
        mDrawableHashMap.put(R.drawable.map_marker_tour_favorite, resources.getDrawable(R.drawable.map_marker_tour_favorite));

    }

    /**
     * Sets both the normal and focused drawables of a POI marker, together with their anchors. A
     * recent check-in comes first, then the type bits in this order: bit 2, the 0x180001 mask, the
     * 0x388c mask, and any other type.
     */
    public static void setDrawableMarkerForPoi(MPointOfInterest pointOfInterest, MapMarker mapMarker) {
        boolean smallDotDrawable = false;
        SearchContextHelper searchContextHelper = SearchContextHelper.getInstance();
        // A bookmarked POI is always drawn full size, whatever its position.
        if (mapMarker.getPosition() >= MARKER_SMALL_DOT_LIMIT && !pointOfInterest.mIsBookmarked) {
            smallDotDrawable = true;
        }

        // The check-in marker applies only when the search filter has bit 0x10000 and the POI has
        // a recent check-in. It overrides every type branch and anchors both drawables at
        // centre-bottom.
        if ((searchContextHelper.mSearchFilter.searchEntityType & 0x10000L) == 0x10000L
                && pointOfInterest.mRecentCheckIn != null) {
            mapMarker.setDrawable(mDrawableHashMap.get(R.drawable.icon_map_checkin));
            mapMarker.setDrawableFocused(mDrawableHashMap.get(R.drawable.icon_map_checkin_selected));
            mapMarker.setDrawableFocusedBound(MapMarker.BOUND_CENTER_BOTTOM);
            mapMarker.setDrawableBound(MapMarker.BOUND_CENTER_BOTTOM);
        } else if ((pointOfInterest.pointOfInterestType & 2L) == 2L) {
            int id;
            if (pointOfInterest.mIsBookmarked) {
                id = R.drawable.map_marker_restaurant_favorite_selected;
            } else {
                id = R.drawable.map_marker_restaurant_selected;
            }
            // The focused drawable is always the full-size selected variant, even when the normal
            // drawable becomes a small dot.
            mapMarker.setDrawableFocused(mDrawableHashMap.get(id));
            if (smallDotDrawable) {
                setSmallDotMarker(mapMarker, mDrawableHashMap.get(R.drawable.map_marker_restaurant_smalldot));
            } else {
                if (pointOfInterest.mIsBookmarked) {
                    setDrawableForMarker(mapMarker, R.drawable.map_marker_restaurant_favorite);
                } else {
                    setDrawableForMarker(mapMarker, R.drawable.map_marker_restaurant);
                }
            }
        } else if ((pointOfInterest.pointOfInterestType & 0x180001L) != 0) {
            int id;
            if (pointOfInterest.mIsBookmarked) {
                id = R.drawable.map_marker_hotel_favorite_selected;
            } else {
                id = R.drawable.map_marker_hotel_selected;
            }
            mapMarker.setDrawableFocused(mDrawableHashMap.get(id));
            if (smallDotDrawable) {
                setSmallDotMarker(mapMarker, mDrawableHashMap.get(R.drawable.map_marker_hotel_smalldot));
            } else {
                if (pointOfInterest.mIsBookmarked) {
                    setDrawableForMarker(mapMarker, R.drawable.map_marker_hotel_favorite);
                } else {
                    setDrawableForMarker(mapMarker, R.drawable.map_marker_hotel);
                }
            }
        } else if ((pointOfInterest.pointOfInterestType & 0x388cL) != 0) {
            boolean isAttraction = false, isShopping = false, isNightlife = false, isGuidedTour = false;
            if ((pointOfInterest.pointOfInterestType & 4L) == 4L) {
                isAttraction = true;
            }
            if ((pointOfInterest.pointOfInterestType & 0x2000L) == 0x2000L) {
                isNightlife = true;
            }
            if ((pointOfInterest.pointOfInterestType & 0x1000L) == 0x1000L) {
                isShopping = true;
            }
            if ((pointOfInterest.pointOfInterestType & 8L) == 8L) {
                isGuidedTour = true;
            }

            // The first four cases handle a type with exactly one of the four category flags.
            if (isAttraction && !isShopping && !isNightlife && !isGuidedTour) {
                // attraction only
                setAttractionMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (!isAttraction && !isShopping && isNightlife && !isGuidedTour) {
                // nightlife only
                setNightlifeMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (!isAttraction && isShopping && !isNightlife && !isGuidedTour) {
                // shopping only
                setShoppingMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (!isAttraction && !isShopping && !isNightlife && isGuidedTour) {
                // tour only
                setTourAttractionMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (isAttraction && (searchContextHelper.mSearchFilter.searchEntityType & 4L) == 4L) {
                // With several flags, the category the current search filter also contains wins,
                // checked in the order attraction, nightlife, shopping, guided tour. For example,
                // type 0x1004 with filter bit 0x1000 but not bit 4 gets shopping.
                setAttractionMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (isNightlife && (searchContextHelper.mSearchFilter.searchEntityType & 0x2000L) == 0x2000L) {
                setNightlifeMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (isShopping && (searchContextHelper.mSearchFilter.searchEntityType & 0x1000L) == 0x1000L) {
                setShoppingMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (isGuidedTour && (searchContextHelper.mSearchFilter.searchEntityType & 8L) == 8L) {
                setTourAttractionMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (isAttraction) {
                setAttractionMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (isShopping) {
                setShoppingMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (isNightlife) {
                setNightlifeMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else if (isGuidedTour) {
                setTourAttractionMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            } else {
                setAttractionMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
            }

        } else {
            // Types with no bit in any tested mask default to attraction drawables.
            setAttractionMapMarker(pointOfInterest, mapMarker, smallDotDrawable);
        }
    }

    /**
     * Nightlife version of the per-category setter pattern. The focused drawable is chosen by
     * bookmark state, and the normal drawable is either a small dot or a favourite or plain
     * full-size marker.
     */
    private static void setNightlifeMapMarker(MPointOfInterest pointOfInterest, MapMarker mapMarker, boolean smallDotDrawable) {
        int id;
        if (pointOfInterest.mIsBookmarked) {
            id = R.drawable.map_marker_nightlife_favorite_selected;
        } else {
            id = R.drawable.map_marker_nightlife_selected;
        }
        mapMarker.setDrawableFocused(mDrawableHashMap.get(id));
        if (smallDotDrawable) {
            setSmallDotMarker(mapMarker, mDrawableHashMap.get(R.drawable.map_marker_nightlife_smalldot));
        } else {
            if (pointOfInterest.mIsBookmarked) {
                setDrawableForMarker(mapMarker, R.drawable.map_marker_nightlife_favorite);
            } else {
                setDrawableForMarker(mapMarker, R.drawable.map_marker_nightlife);
            }
        }
    }

    /**
     * Guided-tour version of the per-category setter; it has the same structure as
     * setNightlifeMapMarker.
     */
    private static void setTourAttractionMapMarker(MPointOfInterest pointOfInterest, MapMarker mapMarker, boolean smallDotDrawable) {
        int id;
        if (pointOfInterest.mIsBookmarked) {
            id = R.drawable.map_marker_guided_tour_favorite_selected;
        } else {
            id = R.drawable.map_marker_guided_tour_selected;
        }
        mapMarker.setDrawableFocused(mDrawableHashMap.get(id));
        if (smallDotDrawable) {
            setSmallDotMarker(mapMarker, mDrawableHashMap.get(R.drawable.map_marker_guided_tour_smalldot));
        } else {
            if (pointOfInterest.mIsBookmarked) {
                setDrawableForMarker(mapMarker, R.drawable.map_marker_guided_tour_favorite);
            } else {
                setDrawableForMarker(mapMarker, R.drawable.map_marker_guided_tour);
            }
        }
    }

    /**
     * Attraction version of the per-category setter. It is also the fallback for any POI type that
     * no other branch claims.
     */
    private static void setAttractionMapMarker(MPointOfInterest pointOfInterest, MapMarker mapMarker, boolean smallDotDrawable) {
        int id;
        if (pointOfInterest.mIsBookmarked) {
            id = R.drawable.map_marker_attraction_favorite_selected;
        } else {
            id = R.drawable.map_marker_attraction_selected;
        }
        mapMarker.setDrawableFocused(mDrawableHashMap.get(id));
        if (smallDotDrawable) {
            setSmallDotMarker(mapMarker, mDrawableHashMap.get(R.drawable.map_marker_attraction_smalldot));
        } else {
            if (pointOfInterest.mIsBookmarked) {
                setDrawableForMarker(mapMarker, R.drawable.map_marker_attraction_favorite);
            } else {
                setDrawableForMarker(mapMarker, R.drawable.map_marker_attraction);
            }
        }
    }

    /**
     * Shopping version of the per-category setter; it has the same structure as
     * setNightlifeMapMarker.
     */
    private static void setShoppingMapMarker(MPointOfInterest pointOfInterest, MapMarker mapMarker, boolean smallDotDrawable) {
        int id;
        if (pointOfInterest.mIsBookmarked) {
            id = R.drawable.map_marker_shopping_favorite_selected;
        } else {
            id = R.drawable.map_marker_shopping_selected;
        }
        mapMarker.setDrawableFocused(mDrawableHashMap.get(id));
        if (smallDotDrawable) {
            setSmallDotMarker(mapMarker, mDrawableHashMap.get(R.drawable.map_marker_shopping_smalldot));
        } else {
            if (pointOfInterest.mIsBookmarked) {
                setDrawableForMarker(mapMarker, R.drawable.map_marker_shopping_favorite);
            } else {
                setDrawableForMarker(mapMarker, R.drawable.map_marker_shopping);
            }
        }
    }

    /**
     * Full-size marker: takes the cached drawable for resId and resets the z-index and anchor that
     * setSmallDotMarker may have changed on a reused marker.
     */
    private static void setDrawableForMarker(MapMarker mapMarker, int resId) {
        mapMarker.setDrawable(mDrawableHashMap.get(resId));
        // Undoes a small dot's low z-index and centre anchor when a marker moves near the top.
        mapMarker.setZIndex(MapMarker.Z_INDEX_DEFAULT);
        mapMarker.setDrawableBound(MapMarker.BOUND_CENTER_BOTTOM);
    }

    /**
     * Small-dot marker: centred on the point and drawn at low z-index, so full-size markers stay
     * on top of dots.
     */
    private static void setSmallDotMarker(MapMarker mapMarker, Drawable drawable) {
        mapMarker.setDrawable(drawable);
        mapMarker.setZIndex(MapMarker.Z_INDEX_LOW);
        mapMarker.setDrawableBound(MapMarker.BOUND_CENTER);
    }

    /**
     * Returns the drawable icon resource ID used in things to do search results.
     */
    public static int getDrawableIdForThingsToDo(MPointOfInterest pointOfInterest) {
        // The filtered checks need the intersection of type and filter to equal exactly one bit.
        // For type 0x1004 with filter 0x1000 the intersection is 0x1000, giving shopping. With
        // filter 0x1004 the intersection matches none of the four, so the unfiltered checks give
        // attraction.
        int resId;
        // A null POI gets the attraction icon rather than throwing.
        if (pointOfInterest == null) {
            resId = R.drawable.icon_type_ahead_attraction;
        } else {
            // The search filter is read on every call, so the icon can change when the current
            // search context changes.
            long searchFilter = SearchContextHelper.getInstance().mSearchFilter.searchEntityType;
            if ((pointOfInterest.pointOfInterestType & searchFilter) == 4L) {
                resId = R.drawable.icon_type_ahead_attraction;
            } else if ((pointOfInterest.pointOfInterestType & searchFilter) == 0x2000L) {
                resId = R.drawable.icon_type_ahead_nightlife;
            } else if ((pointOfInterest.pointOfInterestType & searchFilter) == 0x1000L) {
                resId = R.drawable.icon_type_ahead_shopping;
            } else if ((pointOfInterest.pointOfInterestType & searchFilter) == 8L) {
                resId = R.drawable.icon_type_ahead_guided_tour;
            } else if ((pointOfInterest.pointOfInterestType & 4L) == 4L) {
                resId = R.drawable.icon_type_ahead_attraction;
            } else if ((pointOfInterest.pointOfInterestType & 0x2000L) == 0x2000L) {
                resId = R.drawable.icon_type_ahead_nightlife;
            } else if ((pointOfInterest.pointOfInterestType & 0x1000L) == 0x1000L) {
                resId = R.drawable.icon_type_ahead_shopping;
            } else if ((pointOfInterest.pointOfInterestType & 8L) == 8L) {
                resId = R.drawable.icon_type_ahead_guided_tour;
            } else {
                // default is attraction
                resId = R.drawable.icon_type_ahead_attraction;
            }
        }

        return resId;
    }

    /**
     * Based on the POI type, returns the appropriate resource ID
     */
    public static int getDrawableIdForPOIType(MPointOfInterest pointOfInterest) {
        // Returns the restaurant icon for bit 2 and the hotel icon for the 0x180001 mask. Null,
        // things-to-do and every other type all go to getDrawableIdForThingsToDo, which gives the
        // attraction icon for null and for unmatched types.
        int resId;
        if (pointOfInterest == null) {
            resId = getDrawableIdForThingsToDo(pointOfInterest);
        } else if ((pointOfInterest.pointOfInterestType & 2L) == 2L) {
            resId = R.drawable.icon_type_ahead_restaurant;
        } else if ((pointOfInterest.pointOfInterestType & 0x180001L) != 0) {
            resId = R.drawable.icon_type_ahead_hotel;
        } else if ((pointOfInterest.pointOfInterestType & 0x388cL) != 0) {
            resId = getDrawableIdForThingsToDo(pointOfInterest);
        } else {
            // default case
            resId = getDrawableIdForThingsToDo(pointOfInterest);
        }
        return resId;
    }

    /**
     * Picks the no-image placeholder for a POI's photo frame, using the same filtered and then
     * unfiltered bit order as getDrawableIdForThingsToDo.
     */
    public static int getPhotoFrameDrawableIdForThingsToDo(MPointOfInterest pointOfInterest) {
        int resId;

        if (pointOfInterest == null) {
            resId = R.drawable.poi_detail_thumb_no_image_attractions;
        } else {
            long searchFilter = SearchContextHelper.getInstance().mSearchFilter.searchEntityType;
            if ((pointOfInterest.pointOfInterestType & searchFilter) == 4L) {
                resId = R.drawable.poi_detail_thumb_no_image_attractions;
            } else if ((pointOfInterest.pointOfInterestType & searchFilter) == 0x2000L) {
                resId = R.drawable.poi_detail_thumb_no_image_nightlife;
            } else if ((pointOfInterest.pointOfInterestType & searchFilter) == 0x1000L) {
                resId = R.drawable.poi_detail_thumb_no_image_shopping;
            } else if ((pointOfInterest.pointOfInterestType & searchFilter) == 8L) {
                resId = R.drawable.poi_detail_thumb_no_image_guided_tour;
            } else if ((pointOfInterest.pointOfInterestType & 4L) == 4L) {
                resId = R.drawable.poi_detail_thumb_no_image_attractions;
            } else if ((pointOfInterest.pointOfInterestType & 0x2000L) == 0x2000L) {
                resId = R.drawable.poi_detail_thumb_no_image_nightlife;
            } else if ((pointOfInterest.pointOfInterestType & 0x1000L) == 0x1000L) {
                resId = R.drawable.poi_detail_thumb_no_image_shopping;
            } else if ((pointOfInterest.pointOfInterestType & 8L) == 8L) {
                resId = R.drawable.poi_detail_thumb_no_image_guided_tour;
            } else if ((pointOfInterest.pointOfInterestType & 0x20000L) == 0x20000L) {
                resId = R.drawable.no_image_placeholder_custom;
            } else {
                resId = R.drawable.poi_detail_thumb_no_image_attractions;
            }
        }
        return resId;
    }

    /**
     * Unlike the cached markers, this creates a new Drawable from Resources on every call.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getStartDrawableMarkerForTourTrack() {
        Resources resources = CGApplication.getInstance().getApplicationContext().getResources();
        return resources.getDrawable(R.drawable.tourmap_marker_go);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getEndDrawableMarkerForTourTrack() {
        Resources resources = CGApplication.getInstance().getApplicationContext().getResources();
        return resources.getDrawable(R.drawable.tourmap_marker_end_before);
    }

    /**
     * Tour markers use the same position limit as POIs, but a bookmark does not keep a tour full
     * size. The z-index is reset to default first so that a reused marker loses any earlier low
     * z-index.
     */
    public static void setDrawableMarkerForTour(MTour tour, MapMarker mapMarker) {
        mapMarker.setZIndex(MapMarker.Z_INDEX_DEFAULT);
        // Only positions below the limit get a full-size marker, chosen by bookmark state.
        if (mapMarker.getPosition() < DrawableHelper.MARKER_SMALL_DOT_LIMIT) {
            if (tour.mIsBookmarked) {
                mapMarker.setDrawable(mDrawableHashMap.get(R.drawable.map_marker_tour_favorite));
            } else {
                mapMarker.setDrawable(mDrawableHashMap.get(R.drawable.map_marker_tour));
            }
        } else {
            mapMarker.setDrawable(mDrawableHashMap.get(R.drawable.map_marker_tour_smalldot));
            mapMarker.setZIndex(MapMarker.Z_INDEX_LOW);
        }
    }

    /**
     * User POIs use the same check-in condition as setDrawableMarkerForPoi, otherwise a custom
     * marker. Their drawables are loaded fresh from Resources on each call instead of from the
     * cache.
     */
    @SuppressWarnings("deprecation")
    public static void setDrawableMarkerForUserPOI(MUserPointOfInterest userPointOfInterest, MapMarker mapMarker) {
        Resources resources = CGApplication.getInstance().getApplicationContext().getResources();
        if ((SearchContextHelper.getInstance().mSearchFilter.searchEntityType & 0x10000L) == 0x10000L
                && userPointOfInterest.mRecentCheckIn != null) {
            mapMarker.setDrawable(resources.getDrawable(R.drawable.icon_map_checkin));
            mapMarker.setDrawableFocused(resources.getDrawable(R.drawable.icon_map_checkin_selected));
            mapMarker.setDrawableBound(MapMarker.BOUND_CENTER_BOTTOM);
            mapMarker.setDrawableFocusedBound(MapMarker.BOUND_CENTER_BOTTOM);
        } else {
            // The normal custom marker is centred, while the focused one uses a custom anchor
            // point computed below.
            mapMarker.setDrawableBound(MapMarker.BOUND_CENTER);
            mapMarker.setDrawableFocusedBound(MapMarker.BOUND_CUSTOM);
            mapMarker.setDrawableFocused(resources.getDrawable(R.drawable.map_marker_custom_selected));
            mapMarker.setDrawable(resources.getDrawable(R.drawable.map_marker_custom));
            // This reads back the focused drawable set just above, so setDrawableFocused must come
            // before it.
            Drawable focusDrawable = mapMarker.getDrawableFocused();
            if (null != focusDrawable) {
                // The anchor is half the intrinsic width across and 23% of the intrinsic height
                // down. For a 60x100 focused drawable the point is (30, 23). If the drawable is
                // null, the bound stays BOUND_CUSTOM with no point set.
                Point p = new Point((focusDrawable.getIntrinsicWidth() / 2), Math.round(0.23f * focusDrawable.getIntrinsicHeight()));
                mapMarker.setDrawableFocusedBound(p);
            }
        }
    }

    /**
     * Picks the stop marker size by zoom: below 14 a small dot, at 14 a medium dot, and at 15 and
     * above the full marker. A null marker is ignored.
     */
    public static void setTransitMarker(MTransitStop transitStop, MapMarker stopMarker, int zoomLevel) {
        if (stopMarker != null) {
            if (zoomLevel < 14) {
                stopMarker.setDrawable(mDrawableHashMap.get(R.drawable.metro_small_dot_lighter_blue));
            } else if (zoomLevel >= 14 && zoomLevel < 15) {
                stopMarker.setDrawable(mDrawableHashMap.get(R.drawable.metro_medium_dot_lighter_blue));
            } else {
                stopMarker.setDrawable(mDrawableHashMap.get(R.drawable.map_marker_metro));
            }
        }
    }
    
    /**
     * Same zoom thresholds as setTransitMarker, with the ATM drawables.
     */
    public static void setAtmMarker(MapMarker atmMarker, int zoomLevel) {
        if (atmMarker != null) {
            if (zoomLevel < 14) {
            	atmMarker.setDrawable(mDrawableHashMap.get(R.drawable.atm_small_dot_lighter_green));
            } else if (zoomLevel >= 14 && zoomLevel < 15) {
            	atmMarker.setDrawable(mDrawableHashMap.get(R.drawable.atm_medium_dot_darker_green));
            } else {
            	atmMarker.setDrawable(mDrawableHashMap.get(R.drawable.atm_large_map_marker));
            }
        }
    }

    /**
     * Draws the stop's transit line icons into one image stored on the stop. When only one row is allowed and
     * the icons don't fit, returns the count used for the remaining lines; otherwise returns 0.
     */
    public static int setTransitLinesImage(Context context, MTransitStop stop, int widthOfPOIName, int widthOfPOIIcon, boolean onlyOneLine) {
        // Works in two passes: the first measures the scaled icons to size the bitmap, and the
        // second scales each icon again and copies its pixels in. Any exception or
        // OutOfMemoryError outside the per-icon catch skips the assignment to stop.mLinesImage and
        // returns 0.
        Bitmap transitLinesImage = null;
        Bitmap transitLineIcon = null;

        int expectedHeightOfEachImage = 0;
        int separationFactor = 0;
        int spaceRemainingForLines = 0;
        int totalWidthForEachImage = 0;
        double rowWidth = 0;

        boolean isAtleastOneIconAvailable = false;
        int lines = 1;
        int fittingLines = 0;
        try {

            // Available row width is the screen width minus two 28dp gaps for multi-row output, or
            // minus 140dp when only one row is allowed. All dp values go through
            // DrawUtils.getPixelsFromDip.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            separationFactor = (int) DrawUtils.getPixelsFromDip(3, context.getResources());
            expectedHeightOfEachImage = Math.round(DrawUtils.getPixelsFromDip(28, context.getResources()));
            if (!onlyOneLine) {
                spaceRemainingForLines = screenWidth - Math.round(2 * DrawUtils.getPixelsFromDip(28, context.getResources()));
            } else {
                spaceRemainingForLines = screenWidth - Math.round(DrawUtils.getPixelsFromDip(140, context.getResources()));
            }

            // Every icon is scaled to the expected height, keeping its aspect ratio. With a 56px
            // height, a 40x20 icon gets ratio 2.8 and a width of 112.
            for (int j = 0; j < stop.mTransitLines.size(); j++) {
                MTransitLine line = stop.mTransitLines.get(j);
                if (line.icon != null) {
                    // decodeByteArray returns null for data it cannot decode. The getHeight call
                    // on the next line then throws, which ends this pass through the outer catch.
                    transitLineIcon = BitmapFactory.decodeByteArray(line.icon, 0, line.icon.length);
                    double ratio = (double) expectedHeightOfEachImage / transitLineIcon.getHeight();
                    // Each icon adds its scaled width plus one separation to the running row
                    // width, floored as a whole.
                    rowWidth = rowWidth + Math.floor(transitLineIcon.getWidth() * ratio + separationFactor);
                    // Only while still on the first row, the bitmap width grows to cover every
                    // icon that fits, plus one extra separation. fittingLines records j - 1 for
                    // the last such icon. Example with separation 6 and space 400: widths 100 and
                    // 150 give rowWidth 106 and then 262, so the bitmap width is 268.
                    if (lines == 1 && rowWidth <= spaceRemainingForLines) {
                        totalWidthForEachImage = (int) rowWidth + separationFactor;
                        fittingLines = j - 1;
                    }
                    // Once the running width reaches the available space, it restarts at zero and
                    // the row count goes up.
                    if (rowWidth >= spaceRemainingForLines) {
                        rowWidth = 0;
                        lines++;
                    }
                    if (!isAtleastOneIconAvailable) {
                        isAtleastOneIconAvailable = true;
                    }
                }

            }
            // In one-row mode the bitmap is one row high, however many rows were counted.
            if (onlyOneLine) {
                lines = 1;
            }
            // With no icons at all no bitmap is made, so stop.mLinesImage becomes null. If even
            // the first icon does not fit, the width stays 0 and createBitmap throws, which is
            // caught below.
            if (isAtleastOneIconAvailable) {
                // Height is rows times (icon height + separation). For example, two rows at 56px
                // with separation 6 give 124.
                transitLinesImage = Bitmap.createBitmap(totalWidthForEachImage, (int) Math.floor((double) lines * (expectedHeightOfEachImage + separationFactor)),
                        Bitmap.Config.ARGB_8888);
            }
            int x = 0, y = 0;
            if (null != transitLinesImage) {
                for (MTransitLine line : stop.mTransitLines) {
                    try {
                        if (line.icon != null) {
                            transitLineIcon = BitmapFactory.decodeByteArray(line.icon, 0, line.icon.length);
                            double ratio = (double) expectedHeightOfEachImage / transitLineIcon.getHeight();
                            // Rescales the icon to exactly the expected height, with the width
                            // floored the same way as in the measuring pass.
                            Bitmap bt = Bitmap.createScaledBitmap(transitLineIcon, (int) Math.floor(transitLineIcon.getWidth() * ratio),
                                    expectedHeightOfEachImage, true);
                            // Wrap to the next row when the icon doesn't fit
                            if (((x + bt.getWidth() + separationFactor) >= transitLinesImage.getWidth())) {
                                x = 0;
                                y = y + bt.getHeight() + separationFactor;

                                // Only one row may be shown
                                if (onlyOneLine) {
                                    // The partly drawn image is stored before returning, so the
                                    // caller gets both the single row image and the count for the
                                    // remaining lines.
                                    stop.mLinesImage = transitLinesImage;
                                    stop.mMoreLinesCount = fittingLines + 2;
                                    return stop.mMoreLinesCount;
                                }
                            }
                            // Copies pixel by pixel. setPixel throws IllegalArgumentException
                            // outside the bitmap; the inner catch then skips the rest of that icon
                            // and moves on to the next line.
                            for (int i = 0; i < bt.getWidth(); i++) {
                                for (int k = 0; k < bt.getHeight(); k++) {
                                    transitLinesImage.setPixel(x + i, y + k, bt.getPixel(i, k));
                                }
                            }
                            // The next icon starts after this one plus one separation, which
                            // matches the spacing used when measuring.
                            x = x + bt.getWidth() + separationFactor;
                        }
                    } catch (Exception e) {
                        // continue to next line Image
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when every step above finished without an uncaught exception. Multi-row
            // images, and single-row images that never wrapped, return 0.
            stop.mLinesImage = transitLinesImage;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return 0;

    }

}
