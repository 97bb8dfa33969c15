/*
 * Maps one row of the Reviews table and builds it from either of two review types sent by the
 * service. Each constructor copies the review text fields and wraps the author in an MTAUser that
 * is held in memory only. saveUser stores that user and copies back its userId, which is the only
 * link the review row keeps, so it must run before the review is saved; fetchUser later rebuilds
 * mUser from that id. getBypointOfInterestServerId loads a point of interest's reviews newest
 * first.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Reviews")
public class MReview extends Model<MReview, Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this id on insert, so it is 0 until the review is saved.
     */
    @DatabaseField(generatedId = true)
    public int reviewId;

    @DatabaseField
    public String userId;

    /**
     * Stored as a Short, so a rating is limited to the short range.
     */
    @DatabaseField
    public Short rating;

    @DatabaseField
    public String title;

    @DatabaseField
    public String text;

    /**
     * Kept as text, exactly as the service sends it.
     */
    @DatabaseField
    public String publishedDate;

    /**
     * Neither constructor sets this, so the caller must fill it before saving or the review will
     * not be found by getBypointOfInterestServerId.
     */
    @DatabaseField
    public Integer pointOfInterestServerId;

    /**
     * Not a DatabaseField, so it is lost on reload until fetchUser is called.
     */
    public MTAUser mUser; // not persisted


    public MReview() {
        // empty contructor needed by ormlite
    }

    /**
     * The author keeps both username and member id from the review.
     */
    public MReview(TAReview review) {
        this.publishedDate = review.publishedDate;
        this.rating = review.rating;
        this.text = review.text;
        this.title = review.title;
        User user = new User();
        user.username = review.username;
        user.objId = review.memberId;
        this.mUser = new MTAUser(user);
    }

    /**
     * Only the username is copied, so this user has no objId.
     */
    public MReview(TADReview review) {
        this.publishedDate = review.published_date;
        // The rating is cast to int and then narrowed to short, keeping the low 16 bits; a rating
        // of 4 stays 4.
        this.rating = (short) (int) review.rating;
        this.text = review.text;
        this.title = review.title;
        User user = new User();
        user.username = review.username;
        this.mUser = new MTAUser(user);
    }

    /**
     * Does nothing when there is no user, leaving userId unchanged.
     */
    public void saveUser() {
        if (mUser != null) {
            mUser.save();
            // userId is read after save, so it picks up whatever id the save produced.
            this.userId = mUser.userId;
        }
    }

    public static MReview getById(int reviewId) {
        return getById(MReview.class, reviewId);
    }

    /**
     * Replaces mUser with the stored user for userId.
     */
    public void fetchUser() {
        this.mUser = MTAUser.getById(this.userId);
    }

    /**
     * On SQLException the error is printed and an empty list is returned, so callers never get
     * null.
     */
    public static List<MReview> getBypointOfInterestServerId(int pointOfInterestServerId, int maxCount) {
        List<MReview> reviews;
        try {
            MReview review = new MReview();
            QueryBuilder<MReview, Integer> queryBuilder = review.queryBuilder();
            queryBuilder.where().eq("pointOfInterestServerId", pointOfInterestServerId);
            // Descending order on a text column, so the order follows the string form of the
            // dates.
            queryBuilder.orderBy("publishedDate", false);
            // A maxCount of 0 or less applies no limit and returns every matching review.
            if (maxCount > 0)
                queryBuilder.limit((long) maxCount);
            reviews = review.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            reviews = new ArrayList<MReview>();
        }
        return reviews;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return this.reviewId;
    }

    @Override
    protected Class<MReview> getModelClass() {
        return MReview.class;
    }

    @Override
    protected MReview getInstance() {
        return this;
    }
}
