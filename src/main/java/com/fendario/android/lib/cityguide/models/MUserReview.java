package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.ReviewStatusType;

/**
 * A review the user writes on the device, in "UserReviews": a draft, queued to send, or sent
 * (status is a ReviewStatusType value). entityType 0 with entityTypeId names the point of
 * interest reviewed.
 */
@DatabaseTable(tableName = "UserReviews")
public class MUserReview extends Model<MUserReview, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int userReviewId;
    @DatabaseField
    public int entityType;
    @DatabaseField
    public int entityTypeId;
    @DatabaseField
    public int status;
    @DatabaseField
    public String title;
    @DatabaseField
    public String text;
    @DatabaseField
    public int rating;
    @DatabaseField
    public String dateOfVisit; // e.g. "Mar 2012"
    @DatabaseField
    public String visitType; // a TypeOfVisit name
    @DatabaseField
    public String date; // when written, UTC

    /**
     * This flag is not a database field, so it is not stored.
     */
    public boolean mIsFbShareOn;

    /**
     * How many of the user's reviews have the given status; -1 when the count fails.
     */
    public static long countOf(int status) {
        try {
            MUserReview review = new MUserReview();
            QueryBuilder<MUserReview, Integer> queryBuilder = review.queryBuilder();
            // setCountOf makes the query return a COUNT(*) of the matching rows instead of the
            // rows themselves.
            queryBuilder.setCountOf(true).where().eq("status", status);
            return review.getDao().countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 tells a failed count apart from zero reviews.
        return -1;
    }

    /**
     * Deletes the reviews still waiting to be sent.
     */
    public static void deleteQueued() {
        try {
            MUserReview review = new MUserReview();
            DeleteBuilder<MUserReview, Integer> deleteBuilder = review.deleteBuilder();
            // Only queued reviews are removed; drafts and sent reviews stay.
            deleteBuilder.where().eq("status", ReviewStatusType.QUEUED_TO_SEND.getValue());
            review.delete(deleteBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Integer getPrimaryKeyValue() {
        // The key is generated on the first save, so it is 0 until then.
        return userReviewId;
    }

    @Override
    protected Class<MUserReview> getModelClass() {
        return MUserReview.class;
    }

    @Override
    protected MUserReview getInstance() {
        return this;
    }
}
