package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture, video or audio row of "Medias", tied to what it shows by entityType (2 tour, 3 tour
 * stop, 4 point of interest, 6 trip idea, 7 check-in) and entityTypeId.
 */
@DatabaseTable(tableName = "Medias")
public class MMedia extends Model<MMedia, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int mediaId;
    @DatabaseField
    public int mediaServerId; // 0 until uploaded, -1 while an upload is under way
    @DatabaseField
    public Integer mediaType; // MediaType
    /**
     * A Short column, so queries on it pass a short value, as in (short) 7.
     */
    @DatabaseField
    public Short entityType;
    @DatabaseField
    public Integer entityTypeId;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    @DatabaseField
    public String largePicture;
    @DatabaseField
    public String mediumPicture;
    @DatabaseField
    public String smallPicture;
    @DatabaseField
    public String url; // video or audio
    @DatabaseField
    public String publishedDate;
    @DatabaseField
    public String captureTime;
    @DatabaseField
    public Integer coordinateId;

    public MCoordinate mCoordinate;
    public MShare mShare; // the pending upload share of a check-in picture
    public MTAUser mTAUser; // author of a server photo

    public MMedia() {
    }

    /**
     * Ties this media to an entity and saves it.
     */
    public void save(int entityType, int entityTypeId) {
        // The entity type is narrowed to short to fit the column. Every entity type listed for
        // this class fits.
        this.entityType = (short) entityType;
        this.entityTypeId = entityTypeId;
        save();
    }

    /**
     * Saves only the coordinate, not the media. Call it before the media's save() so the copied
     * coordinateId is stored. It does nothing when mCoordinate is null.
     */
    public void saveCoordinate() {
        if (mCoordinate != null) {
            mCoordinate.save();
            coordinateId = mCoordinate.coordinateId;
        }
    }

    /**
     * Small picture URLs of every content picture; the user's check-in pictures are left out.
     */
    public static List<String> getAllSmallPictureUrls() {
        List<String> urls = new ArrayList<String>();
        try {
            GenericRawResults<String[]> results = new MMedia().queryRaw(
                    "SELECT DISTINCT smallPicture FROM Medias WHERE mediaType = ? AND entityType != ? AND smallPicture IS NOT NULL",
                    String.valueOf(MediaType.PICTURE.getValue()), "7");
            for (String[] row : results) {
                urls.add(row[0]);
            }
            results.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return mediaId;
    }

    @Override
    protected Class<MMedia> getModelClass() {
        return MMedia.class;
    }

    @Override
    protected MMedia getInstance() {
        return this;
    }
}
