/*
 * Stores the number of ratings at each level, from excellent down to terrible, as rows of the
 * RatingHistograms table keyed by a generated id. Instances are built from a server
 * TARatingHistogram or from a comma-separated string. The Model overrides give the shared
 * persistence code the id, the class and the instance.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.TARatingHistogram;

@DatabaseTable(tableName = "RatingHistograms")
public class MRatingHistogram extends Model<MRatingHistogram, Integer> {
    @DatabaseField(generatedId = true)
    public int        ratingHistogramId;
    @DatabaseField
    public Integer    numExcellent;
    @DatabaseField
    public Integer    numVeryGood;
    @DatabaseField
    public Integer    numAverage;
    @DatabaseField
    public Integer    numPoor;
    @DatabaseField
    public Integer    numTerrible;

    public MRatingHistogram() {
    }

    public static MRatingHistogram getById(int id) {
        return Model.getById(MRatingHistogram.class, id);
    }

    public MRatingHistogram(TARatingHistogram taRatingHistogram) {
        this.numExcellent = taRatingHistogram.numExcellent;
        this.numVeryGood  = taRatingHistogram.numVeryGood;
        this.numAverage   = taRatingHistogram.numAverage;
        this.numPoor      = taRatingHistogram.numPoor;
        this.numTerrible  = taRatingHistogram.numTerrible;
    }

    /**
     * Expects at least five comma-separated integers ordered from terrible to excellent, e.g.
     * "1,2,3,4,5" gives numTerrible 1 and numExcellent 5. Fewer than five parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric or space-padded part throws
     * NumberFormatException.
     */
    public MRatingHistogram(String rating_histogram) {
        String[] rating = rating_histogram.split(",");
        this.numExcellent = Integer.valueOf(rating[4]);
        this.numVeryGood  = Integer.valueOf(rating[3]);
        this.numAverage   = Integer.valueOf(rating[2]);
        this.numPoor      = Integer.valueOf(rating[1]);
        this.numTerrible  = Integer.valueOf(rating[0]);
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return ratingHistogramId;
    }

    @Override
    protected Class<MRatingHistogram> getModelClass() {
        return MRatingHistogram.class;
    }

    @Override protected MRatingHistogram getInstance() {
        return this;
    }

    private static final long serialVersionUID = 1L;
}
