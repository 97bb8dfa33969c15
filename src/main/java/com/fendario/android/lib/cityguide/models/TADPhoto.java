/*
 * Maps the "photos" table through ORMLite. It offers lookup by photo id, a fetch of all rows, and
 * a fetch of the photos whose location_id column equals a given location. Failed queries yield
 * empty lists.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "photos")
public class TADPhoto extends TAModel<TADPhoto, Integer> {
    /**
     * Pins the serialization version id for this model class.
     */
    private static final long serialVersionUID = 5227013945667834946L;
    @DatabaseField public int photo_id;
    @DatabaseField public int location_id;
    @DatabaseField public String file;
    @DatabaseField public int height;
    @DatabaseField public int width;

    @Override
    protected Class<TADPhoto> getModelClass(){
        return TADPhoto.class;
    }

    @Override
    protected TADPhoto getInstance(){
        return this;
    }

    @Override
    public Integer getPrimaryKeyValue(){
        // The key is photo_id, while location_id only links the photo to a location.
        return photo_id;
    }

    public static TADPhoto getById(int id) {
        return getById(TADPhoto.class, id);
    }

    public static List<TADPhoto> getAllPhotos() {
        List<TADPhoto> allPhotos = new ArrayList<TADPhoto>();
        try {
            TADPhoto photo = new TADPhoto();
            QueryBuilder<TADPhoto, Integer> qb = photo.queryBuilder();
            PreparedQuery<TADPhoto> query = qb.prepare();
            allPhotos = photo.fetchAll(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return allPhotos;
    }

    public static List<TADPhoto> getPhotosForLocationID(int location_id) {
        List<TADPhoto> photos = new ArrayList<TADPhoto>();
        try {
            TADPhoto photo = new TADPhoto();
            QueryBuilder<TADPhoto, Integer> qb = photo.queryBuilder();
            // ORMLite names a column after its field by default, so the string "location_id" must
            // match the field declared above.
            qb.where().eq("location_id", location_id);
            PreparedQuery<TADPhoto> query = qb.prepare();
            photos = photo.fetchAll(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return photos;
    }
}
