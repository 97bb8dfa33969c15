package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An instant-search suggestion of "KeywordContexts": the text shown, the search entity type bits
 * it stands for (a place, or a category when level is not 0), and where the place is.
 */
@DatabaseTable(tableName = "KeywordContexts")
public class MKeywordContext extends Model<MKeywordContext, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int keywordContextId;
    @DatabaseField
    public String fulltext;
    /**
     * Bits of the search entity type. They decide, together with level, whether this is a place or
     * a category.
     */
    @DatabaseField
    public long entityType;
    /**
     * Id of the entity that entityType names.
     */
    @DatabaseField
    public int entityTypeId;
    @DatabaseField
    public int level;
    @DatabaseField
    public String address;
    @DatabaseField
    public Double latitude;
    @DatabaseField
    public Double longitude;

    @Override
    public Integer getPrimaryKeyValue() {
        return keywordContextId;
    }

    @Override
    protected Class<MKeywordContext> getModelClass() {
        return MKeywordContext.class;
    }

    @Override
    protected MKeywordContext getInstance() {
        return this;
    }
}
