package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.TABookableExperience;

/**
 * Something a place lets the user book on the web (a table, a ticket, a tour): its booking URL,
 * the place's type bits and the partner (a CommercePartner value) that sells it.
 */
@DatabaseTable(tableName = "BookableExperiences")
public class MBookableExperience extends Model<MBookableExperience, Integer> {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the id on save, so a new instance holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    public int bookableId;
    @DatabaseField
    public String url;
    @DatabaseField
    public Long bookableEntityType;
    @DatabaseField
    public Integer partnerId;

    public MBookableExperience() {
    }

    /**
     * The URL gets urlSuffix (e.g. a partner tracking parameter) appended when one is given.
     */
    public MBookableExperience(TABookableExperience experience, long pointOfInterestType, String urlSuffix) {
        url = experience.url;
        if (url != null && urlSuffix != null) {
            // The suffix is appended as is and must bring its own separator: "/book" and "?ref=1"
            // give "/book?ref=1". A null URL stays null.
            url = url + urlSuffix;
        }
        bookableEntityType = pointOfInterestType;
        if (experience.partner != null) {
            // With no partner, partnerId stays null.
            partnerId = experience.partner.getValue();
        }
    }

    public static MBookableExperience getById(int bookableId) {
        return getById(MBookableExperience.class, bookableId);
    }

    /**
     * Saves the experience unless one with the same URL is stored; either way bookableId is set.
     */
    public void saveIfNotExist() {
        try {
            QueryBuilder<MBookableExperience, Integer> queryBuilder = queryBuilder();
            // Matches on the full URL, suffix included. SelectArg binds it as a parameter, so
            // quotes in the URL cannot break the query.
            queryBuilder.where().eq("url", new SelectArg(url));
            MBookableExperience stored = fetchFirst(queryBuilder.prepare());
            if (stored == null) {
                save();
            } else {
                // Taking the stored row's id lets callers link to it as if it had just been saved.
                bookableId = stored.bookableId;
            }
        } catch (Exception e) {
            // On failure nothing is saved and bookableId keeps its old value.
            e.printStackTrace();
        }
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return bookableId;
    }

    @Override
    protected Class<MBookableExperience> getModelClass() {
        return MBookableExperience.class;
    }

    @Override
    protected MBookableExperience getInstance() {
        return this;
    }
}
