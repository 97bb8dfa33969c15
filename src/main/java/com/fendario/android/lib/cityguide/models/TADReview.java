/*
 * Maps the "reviews" table through ORMLite. It offers lookup by review id, a fetch of all rows,
 * and a capped fetch of the reviews for one location. Each query error is printed and yields an
 * empty list.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "reviews")
public class TADReview extends TAModel<TADReview, Integer> {
    @DatabaseField public int review_id;
    @DatabaseField public String title;
    @DatabaseField public String text;
    @DatabaseField public double rating;
    @DatabaseField public String member_id;
    @DatabaseField public String username;
    @DatabaseField public int is_translation;
    @DatabaseField public String language;
    @DatabaseField public String first_name;
    @DatabaseField public String last_initial;
    @DatabaseField public int user_location_id;
    @DatabaseField public String user_location_name;
    @DatabaseField public String user_locale;
    @DatabaseField public String published_date;
    @DatabaseField public int location_id;

    @Override
    protected Class<TADReview> getModelClass(){
        return TADReview.class;
    }

    @Override
    protected TADReview getInstance(){
        return this;
    }

    @Override
    public Integer getPrimaryKeyValue(){
        // The key is review_id, while location_id only ties the review to the location it rates.
        return review_id;
    }

    public static TADReview getById(int id) {
        return getById(TADReview.class, id);
    }

    public static List<TADReview> getAllReviews() {
        List<TADReview> allReviews = new ArrayList<TADReview>();
        try {
            TADReview review = new TADReview();
            QueryBuilder<TADReview, Integer> qb = review.queryBuilder();
            PreparedQuery<TADReview> query = qb.prepare();
            allReviews = review.fetchAll(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return allReviews;
    }

    public static List<TADReview> getReviewsForLocationID(int location_id, int number_of_reviews) {
        List<TADReview> reviews = new ArrayList<TADReview>();
        try {
            TADReview review = new TADReview();
            // The cap is widened to long for ORMLite's limit. No orderBy is set, so which rows
            // survive depends on the database's row order. With 12 matching reviews and a cap of
            // 5, some 5 of them are returned.
            QueryBuilder<TADReview, Integer> qb = review.queryBuilder().limit((long)number_of_reviews);
            // The where clause is added to the same builder after the limit, and both apply to the
            // prepared query.
            qb.where().eq("location_id", location_id);
            PreparedQuery<TADReview> query = qb.prepare();
            reviews = review.fetchAll(query);
        } catch (SQLException e) {
            // On failure the empty list is returned, so a database error looks like a location
            // without reviews.
            e.printStackTrace();
        }
        return reviews;
    }
}
