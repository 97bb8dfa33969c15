/*
 * Turns location records from the remote service into restaurant points of interest, filling the
 * cuisine, reservation, menu and opening-hours collections inherited from MPointOfInterest. The
 * TALocation constructor keeps only cuisines that match an entry in the supplied catalogue, while
 * the TADLocation constructor builds cuisines straight from the location's subcategory text.
 * fillExistingPOI adds reservation, menu and hours data to a record returned by the parent's
 * lookup and then saves it. saveCuisines writes each cuisine and a link row keyed by
 * pointOfInterestServerId, so that id must already be set.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.Hours;
import com.fendario.android.lib.cityguide.services.thrift.gen.TACuisine;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Restaurants are stored in the PointOfInterests table, not in a table of their own.
 */
@DatabaseTable(tableName = "PointOfInterests")
public class MRestaurant extends MPointOfInterest {

    private static final long serialVersionUID = 1L;

    public MRestaurant() {
        super();
    }

    public MRestaurant(TALocation location, List<TACuisine> cuisines) {
        super(location);
        // A null cuisine list skips matching, but the catalogue list itself is iterated without a
        // null check.
        List<String> cuisine_string_list = location.getCuisines();
        if (cuisine_string_list != null) {
            String cuisine_string;
            for (Iterator<String> iterator = cuisine_string_list.iterator(); iterator.hasNext(); ) {
                cuisine_string = iterator.next();
                for (Iterator<TACuisine> cuisinesIterator = cuisines.iterator(); cuisinesIterator
                        .hasNext(); ) {
                    TACuisine cuisine = cuisinesIterator.next();
                    // Each location string is compared with every catalogue entry after trimming
                    // and ignoring case, so "Italian " matches "italian"; a string that matches
                    // two catalogue entries adds two MCuisine objects.
                    if (cuisine.cuisine.trim().equalsIgnoreCase(cuisine_string.trim())) {
                        mCuisines.add(new MCuisine(cuisine));
                    }
                }
            }
        }
        // set bookable experience
        this.pointOfInterestType = 2L;
        // bookableEntityType copies pointOfInterestType, so the assignment of 2L just above must
        // stay before this block.
        if (location.reserveUrl != null) {
            MBookableExperience bookableExperience = new MBookableExperience();
            bookableExperience.url = location.reserveUrl;
            bookableExperience.bookableEntityType = this.pointOfInterestType;
            mBookableExperiences.add(bookableExperience);
        }
        // set restaurant Menu
        if (location.menu != null) {
            // The menu is tied to the location's locationId.
            mRestaurantMenu = new MRestaurantMenu(location.menu, location.locationId);
        }
        // One MHours is added per Hours entry, in list order; a null list leaves mHours as the
        // parent left it.
        List<Hours> hours_list = location.getOpenHours();
        if (hours_list != null) {
            for (Iterator<Hours> iterator = hours_list.iterator(); iterator.hasNext(); ) {
                mHours.add(new MHours(iterator.next()));
            }
        }
    }

    /**
     * Constructs a restaurant from a TADLocation; cuisines come from its "|"-separated subcategory.
     */
    public MRestaurant(TADLocation discoverLocation, int reviewsLimit) {
        // The review limit is passed straight to the parent constructor; this class does not use
        // it.
        super(discoverLocation, reviewsLimit);

        if (discoverLocation.subcategory != null &&
                !StringUtils.isEmpty(discoverLocation.subcategory)) {
            // The "|" is escaped because split takes a regex and a bare "|" would split between
            // every character; "Pizza|Cafe" gives two cuisines, and "Pizza||Cafe" also yields an
            // empty title in the middle.
            String[] cuisines = discoverLocation.subcategory.split("\\|");
            if (cuisines != null) {
                for (String cuisineTitle: cuisines) {
                    mCuisines.add(new MCuisine(cuisineTitle));
                }
            }
        }
        this.pointOfInterestType = 2L;
    }

    /**
     * Returns null when the parent lookup returns null; cuisines are not matched here, unlike the
     * TALocation constructor.
     */
    public static MPointOfInterest fillExistingPOI(TALocation existingLocation) {
        MPointOfInterest mExistingPio = MPointOfInterest.fillExistingPOI(existingLocation);
        if (mExistingPio == null) {
            return null;
        }

        // set bookable experience
        if (existingLocation.reserveUrl != null) {
            MBookableExperience bookableExperience = new MBookableExperience();
            bookableExperience.url = existingLocation.reserveUrl;
            // The entity type comes from the existing record's pointOfInterestType, not from the
            // fixed 2L the constructors set.
            bookableExperience.bookableEntityType = mExistingPio.pointOfInterestType;
            mExistingPio.mBookableExperiences.add(bookableExperience);
        }
        // set restaurant Menu
        if (existingLocation.menu != null) {
            mExistingPio.mRestaurantMenu = new MRestaurantMenu(existingLocation.menu, existingLocation.locationId);
        }
        List<Hours> hours_list = existingLocation.getOpenHours();
        if (hours_list != null) {
            for (Iterator<Hours> iterator = hours_list.iterator(); iterator.hasNext();) {
                mExistingPio.mHours.add(new MHours(iterator.next()));
            }
        }

        // saveAll runs only after the reservation, menu and hours have been attached to the
        // record.
        mExistingPio.saveAll();

        return mExistingPio;
    }

    /**
     * Save cuisines when necessary, and update cuisine/restaurant relationship.
     */
    public void saveCuisines(double popIndexFactor) {
        // For each cuisine, the cuisine is saved first, then a restaurant–cuisine link row is
        // written.
        if (mCuisines != null) {
            for (MCuisine cuisine: mCuisines) {
                // Called before cuisineId is read below, so the link row uses whatever id this
                // call leaves on the cuisine.
                cuisine.saveAndUpdateCountPopIndex(popIndexFactor);

                // update relationship table
                MRestaurantCuisine restaurantCuisine = new MRestaurantCuisine();
                restaurantCuisine.cuisineId = cuisine.cuisineId;
                // Uses this restaurant's server id, so calling this before that id is set links
                // cuisines to the default value.
                restaurantCuisine.pointOfInterestServerId = this.pointOfInterestServerId;
                restaurantCuisine.saveRestaurantCuisineIfNotExist();
            }
        }
    }

    @Override
    protected MRestaurant getInstance() {
        return this;
    }

}
