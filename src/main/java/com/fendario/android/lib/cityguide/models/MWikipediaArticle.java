/*
 * Stores encyclopedia articles linked to a point of interest by its server id, and reads them back
 * through the query helpers of Model. The static lookup builds a filtered, optionally limited
 * query on a throwaway instance, because Model's query methods are instance methods.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.WikipediaArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * An encyclopedia article about a place.
 */
@DatabaseTable(tableName = "WikipediaArticles")
public class MWikipediaArticle extends Model<MWikipediaArticle, Integer> {
    private static final long serialVersionUID = 1L;

    /**
     * ORMLite fills this in when the row is created. Because it is an int, getPrimaryKeyValue is
     * never null, so save() always goes through createOrUpdate.
     */
    @DatabaseField(generatedId = true)
    public int wikipediaArticleId;
    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public String title;
    @DatabaseField
    public String url;

    public MWikipediaArticle() {
    }

    /**
     * Only title and url are copied. pointOfInterestServerId stays 0 until the caller sets it, and
     * it must be set before the article can be found by getBypointOfInterestServerId.
     */
    public MWikipediaArticle(WikipediaArticle article) {
        title = article.title;
        url = article.url;
    }

    /**
     * A maxCount of 0 or less means no limit.
     */
    public static List<MWikipediaArticle> getBypointOfInterestServerId(int pointOfInterestServerId, int maxCount) {
        try {
            // This instance only gives access to the DAO; it is never saved.
            MWikipediaArticle article = new MWikipediaArticle();
            QueryBuilder<MWikipediaArticle, Integer> queryBuilder = article.queryBuilder();
            queryBuilder.where().eq("pointOfInterestServerId", pointOfInterestServerId);
            if (maxCount > 0) {
                // For example, a maxCount of 5 adds LIMIT 5 to the query, while 0 or -1 adds no
                // limit at all.
                queryBuilder.limit((long) maxCount);
            }
            return article.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            // Any failure, in building the query as well as in running it, ends up returning an
            // empty list, so callers never see null.
            e.printStackTrace();
        }
        return new ArrayList<MWikipediaArticle>();
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return wikipediaArticleId;
    }

    @Override
    protected Class<MWikipediaArticle> getModelClass() {
        return MWikipediaArticle.class;
    }

    @Override
    protected MWikipediaArticle getInstance() {
        return this;
    }
}
