/*
 * Maps picture records stored in the Medias table, builds them from several server photo types,
 * and looks them up by media id. Each constructor copies fields from one source object and sets
 * mediaType to the picture value. The static helpers build ORMLite queries through a throwaway
 * MMedia instance and return MMedia rows. Check-in pictures carry entityType 7, which both the
 * check-in lookup and the pending count filter on. Query failures are printed and swallowed, so
 * callers get an empty, partial or -1 result instead of an exception.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.CheckInPicture;
import com.fendario.android.lib.cityguide.services.thrift.gen.MediaType;
import com.fendario.android.lib.cityguide.services.thrift.gen.Picture;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAPhoto;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "Medias")
public class MPicture extends MMedia
{
    public MPicture()
    {
        mediaType = MediaType.PICTURE.getValue();
    }

    public MPicture(Picture pic)
    {
        this.mediaServerId = pic.objId;
        this.mediaType = MediaType.PICTURE.getValue();
        this.captureTime = pic.captureTime;
        this.description = pic.desc;
        this.title = pic.title;
        this.largePicture = pic.fullsize;
        this.smallPicture = pic.thumbnail;

        // The coordinate is wrapped only when present; otherwise mCoordinate keeps its default.
        if( pic.coordinate != null )
            this.mCoordinate = new MCoordinate(pic.coordinate);
    }

    public MPicture(TAPhoto photo)
    {
        this.mediaType = MediaType.PICTURE.getValue();
        this.title = photo.title;
        // The large, small and medium sizes are read directly, so each must be non-null or a
        // NullPointerException is thrown.
        this.largePicture = photo.large.url;
        this.smallPicture = photo.small.url;
        this.mediumPicture = photo.medium.url;
        this.publishedDate = photo.publishedDate;
    }

    public MPicture(CheckInPicture photo)
    {
        this.mediaType = MediaType.PICTURE.getValue();
        // This is the entity type that getPicturesForAllCheckInsByIds and
        // countPendingCheckInPhotos filter on.
        this.entityType = 7;
        this.largePicture = photo.fullsizeUrl;
        this.smallPicture = photo.thumbnailUrl;
        this.title = photo.caption;
        this.captureTime = photo.captureTime;
        this.mediaServerId = photo.objId;
    }

    /**
     * Only an id and a single file are available here, and the file is stored as the small
     * picture.
     */
    public MPicture(TADPhoto photo)
    {
        this.mediaServerId = photo.photo_id;
        this.mediaType = MediaType.PICTURE.getValue();
        this.smallPicture = photo.file;
    }

    @Override
    protected MPicture getInstance()
    {
        return this;
    }

    public static MPicture getById(int id)
    {
        return getById(MPicture.class, id);
    }

    /**
     * Fetches all ids in one IN query, so rows come back in whatever order the database returns
     * them, not the order of ids.
     */
    public static List<MMedia> getPictures(List<Integer> ids)
    {
        List<MMedia> pictures = new ArrayList<MMedia>();
        MMedia p = new MMedia();
        try
        {
            QueryBuilder<MMedia, Integer> statementBuilder = p.queryBuilder();
            Where<MMedia, Integer> where = statementBuilder.where();
            where.in("mediaId", ids);
            pictures = p.query(statementBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return pictures;
    }

    /**
     * Runs one query per id so the result follows the order of ids, and each fetchFirst result is
     * added as returned. A SQLException ends the loop, and the rows fetched so far are returned.
     */
    public static List<MMedia> getPicturesByOrder(List<Integer> ids)
    {
        List<MMedia> pictures = new ArrayList<MMedia>();
        MMedia p = new MMedia();
        try
        {
            for (Integer id : ids)
            {
                QueryBuilder<MMedia, Integer> statementBuilder = p.queryBuilder();
                Where<MMedia, Integer> where = statementBuilder.where();
                where.in("mediaId", id);
                pictures.add(p.fetchFirst(statementBuilder.prepare()));
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return pictures;
    }

    /**
     * Both mediaId and entityType 7 must match. Ids with no match are skipped, so the result can
     * be shorter than ids.
     */
    public static List<MMedia> getPicturesForAllCheckInsByIds(List<Integer> ids)
    {
        List<MMedia> pictures = new ArrayList<MMedia>();
        MMedia p = new MMedia();
        try
        {
            for (Integer id : ids)
            {
                QueryBuilder<MMedia, Integer> statementBuilder = p.queryBuilder();
                Where<MMedia, Integer> where = statementBuilder.where();
                where.eq("mediaId", id);
                // Setting entity type to check-in
                where.and();
                where.eq("entityType", (short) 7);
                MMedia pic = p.fetchFirst(statementBuilder.prepare());
                if (pic != null)
                {
                    pictures.add(pic);
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return pictures;
    }

    public static long countPendingCheckInPhotos()
    {
        // Stays -1 if the query fails or yields no row, which keeps an error apart from a real
        // count of 0.
        long count = -1L;
        try
        {
            // A pending photo is a check-in picture that has no server id yet, meaning its
            // mediaServerId is null or 0.
            String sql = "SELECT COUNT(*) FROM medias WHERE mediaType="
                	+ MediaType.PICTURE.getValue() + " and entityType = 7 and (mediaServerId is null or mediaServerId = 0) ";

            // This instance is used only to run the raw SQL; the table is named in the SQL string
            // itself.
            MPointOfInterest poi = new MPointOfInterest();
            GenericRawResults<String[]> results = poi.queryRaw(sql);

            for (String[] resultArray : results)
            {
                count = new Long(resultArray[0]);
                System.out.println("Count = " + count);
                // COUNT(*) yields a single row, so only the first row is read.
                break;
            }
            results.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }


    private static final long serialVersionUID = 1L;
}
