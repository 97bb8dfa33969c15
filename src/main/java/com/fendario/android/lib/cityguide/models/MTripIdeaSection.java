/*
 * Stores a trip idea's sections and the ordered list of points of interest each one suggests. A
 * section built from server data holds the suggested ids in mPointOfInterestServerIds until
 * saveAll writes the section row and one TripIdeaSectionsPointOfInterests row per id.
 * getTripIdeaSections reads the sections back by position and, for each one, loads its points of
 * interest through the link table, then their types and pictures.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.TATripIdeaSection;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a trip idea: a title, a text and the points of interest it suggests, in order
 * (through "TripIdeaSectionsPointOfInterests").
 */
@DatabaseTable(tableName = "TripIdeaSections")
public class MTripIdeaSection extends Model<MTripIdeaSection, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public int tripIdeaSectionId;
    @DatabaseField
    public int tripIdeaId;
    @DatabaseField
    public String title;
    @DatabaseField
    public String overview;
    @DatabaseField
    public int position;

    /**
     * Not a stored column and filled only by the server constructor, so a section read from the
     * database has it empty and saveAll on it writes no links.
     */
    private List<Integer> mPointOfInterestServerIds = new ArrayList<Integer>();
    public List<MPointOfInterest> mPointOfInterests = new ArrayList<MPointOfInterest>();

    public MTripIdeaSection() {
    }

    public MTripIdeaSection(TATripIdeaSection section, int tripIdeaId, int position) {
        this.tripIdeaSectionId = section.objId;
        this.tripIdeaId = tripIdeaId;
        this.title = section.title;
        this.overview = section.overview;
        this.position = position;
        // Null locationIds leave the list empty, so the section is saved with no links.
        if (section.locationIds != null) {
            mPointOfInterestServerIds.addAll(section.locationIds);
        }
    }

    /**
     * Saves the section and its links to its points of interest.
     */
    public void saveAll() {
        save();
        for (int i = 0; i < mPointOfInterestServerIds.size(); i++) {
            MTripIdeaSectionPointOfInterest link = new MTripIdeaSectionPointOfInterest();
            link.tripIdeaSectionId = tripIdeaSectionId;
            link.pointOfInterestServerId = mPointOfInterestServerIds.get(i);
            // The list index becomes the position, e.g. ids [12, 7, 30] get positions 0, 1 and 2,
            // the order getPointOfInterestServerIds reads them back in.
            link.position = i;
            link.save();
        }
    }

    /**
     * The trip idea's sections in order, each with its points of interest (with their types and
     * pictures) in order.
     */
    public static List<MTripIdeaSection> getTripIdeaSections(int tripIdeaId) {
        // Set before the try so a failure before fetchAll returns an empty list; a later failure
        // returns the sections read so far, some still without their points of interest.
        List<MTripIdeaSection> sections = new ArrayList<MTripIdeaSection>();
        try {
            MTripIdeaSection section = new MTripIdeaSection();
            QueryBuilder<MTripIdeaSection, Integer> queryBuilder = section.queryBuilder();
            queryBuilder.where().eq("tripIdeaId", tripIdeaId);
            queryBuilder.orderBy("position", true);
            sections = section.fetchAll(queryBuilder.prepare());
            for (MTripIdeaSection s : sections) {
                s.mPointOfInterests = MPointOfInterest.getPointOfInterests(
                        MTripIdeaSectionPointOfInterest.getPointOfInterestServerIds(s.tripIdeaSectionId));
                MPointOfInterest.fetchPOIType(s.mPointOfInterests);
                for (MPointOfInterest poi : s.mPointOfInterests) {
                    poi.fetchPictures();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sections;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return tripIdeaSectionId;
    }

    @Override
    protected Class<MTripIdeaSection> getModelClass() {
        return MTripIdeaSection.class;
    }

    @Override
    protected MTripIdeaSection getInstance() {
        return this;
    }
}
