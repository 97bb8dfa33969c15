package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One action of the user on an entity (entity type 1 is a point of interest), kept in "Recents".
 * An action scores its type value, e.g. 7 for opening a booking; rows whose actionIndicator is
 * set count towards "have you been there?".
 */
@DatabaseTable(tableName = "Recents")
public class MRecent extends Model<MRecent, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int recentId;
    @DatabaseField
    public int recentEntityType;
    @DatabaseField
    public int recentEntityId;
    @DatabaseField
    public int actionType;
    @DatabaseField
    public int score;
    @DatabaseField
    public boolean actionIndicator;
    @DatabaseField
    public String date; // UTC, yyyy-MM-dd HH:mm:ss

    /**
     * Records the action on a background thread.
     */
    public static void logRecentDataAsync(final int entityType, final int entityId, final int actionType) {
        // Each call starts its own thread and the caller does not wait, so the row may not be
        // stored yet when this returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                logRecentData(entityType, entityId, actionType);
            }
        }).start();
    }

    public static void logRecentData(int entityType, int entityId, int actionType) {
        MRecent recent = new MRecent();
        recent.recentEntityType = entityType;
        recent.recentEntityId = entityId;
        recent.actionType = actionType;
        // The score is the action type itself: action 7 scores 7.
        recent.score = actionType;
        // New actions always count towards "have you been there?" until
        // resetRecentActionIndicatorForPOI clears them.
        recent.actionIndicator = true;
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and
        // logRecentDataAsync runs this on other threads. Locale.US keeps the digits ASCII, and UTC
        // makes the stored texts sort in time order.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        recent.date = format.format(new Date());
        recent.save();
    }

    /**
     * Points of interest whose flagged actions add up to at least minScore.
     */
    public static List<MPointOfInterest> getHaveBeenThereByLocation(int minScore) {
        List<Integer> ids = new ArrayList<Integer>();
        try {
            // Only flagged point-of-interest rows are summed per entity. For example, actions 7
            // and 3 on one point of interest give 10, which passes minScore 10. The arguments are
            // bound as text, so the CAST keeps the comparison numeric.
            GenericRawResults<String[]> results = new MRecent().queryRaw(
                    "SELECT recentEntityId FROM Recents WHERE recentEntityType = ? AND actionIndicator = 1"
                            + " GROUP BY recentEntityId HAVING SUM(score) >= CAST(? AS INTEGER)", "1", String.valueOf(minScore));
            for (String[] row : results) {
                // Raw results come back as strings, so each id is parsed again.
                ids.add(Integer.valueOf(row[0]));
            }
            results.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MPointOfInterest.getPointOfInterests(ids, false);
    }

    /**
     * Stops the point of interest's past actions from counting; new actions count again.
     */
    public static void resetRecentActionIndicatorForPOI(int pointOfInterestServerId) {
        try {
            UpdateBuilder<MRecent, Integer> updateBuilder = new MRecent().getDao().updateBuilder();
            // Rows are kept and only unflagged, so the history stays while the "been there" sum
            // starts again from new actions.
            updateBuilder.updateColumnValue("actionIndicator", false);
            // Entity type 1 is the same point-of-interest type that getHaveBeenThereByLocation
            // sums.
            updateBuilder.where().eq("recentEntityType", 1).and().eq("recentEntityId", pointOfInterestServerId);
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return recentId;
    }

    @Override
    protected Class<MRecent> getModelClass() {
        return MRecent.class;
    }

    @Override
    protected MRecent getInstance() {
        return this;
    }
}
