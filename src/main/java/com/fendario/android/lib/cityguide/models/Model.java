/*
 * Gives each model the same create, read, update and delete operations, running them through the
 * ORMLite DAO for the concrete class. The concrete class supplies its Class object, itself as the
 * typed T, and its key. Each call looks up the DAO again, and each SQLException is caught where it
 * happens. Every method has its own failure value, so callers must check that value rather than
 * catch anything.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.fendario.android.lib.cityguide.CGContext;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every model: reaches the model's table through the DAO of the current content database
 * (CGContext's DatabaseHelper). Database errors are printed and reported as null, an empty list,
 * false or -1, never thrown.
 */
public abstract class Model<T, ID> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The value that identifies this row to its callers; null for link rows, which have no key.
     */
    public abstract ID getPrimaryKeyValue();

    protected abstract Class<T> getModelClass();

    /**
     * Subclasses return this. The DAO calls need the object typed as T, and this inside Model is
     * only a Model<T, ID>.
     */
    protected abstract T getInstance();

    private static <T, ID> Dao<T, ID> getDao(Class<T> modelClass) {
        // The DAO is not cached. It is fetched from whatever database helper CGContext holds at
        // the time of each call.
        return CGContext.getInstance().mDatabaseHelper.getDao(modelClass);
    }

    protected Dao<T, ID> getDao() {
        return getDao(getModelClass());
    }

    /**
     * The result is null both when no row has this id and when the lookup fails, because any
     * Exception is caught here, not only SQLException.
     */
    public static <T, ID> T getById(Class<T> modelClass, ID id) {
        try {
            Dao<T, ID> dao = getDao(modelClass);
            return dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public QueryBuilder<T, ID> queryBuilder() {
        return getDao().queryBuilder();
    }

    public DeleteBuilder<T, ID> deleteBuilder() {
        return getDao().deleteBuilder();
    }

    public List<T> fetchAll() {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    public List<T> fetchAll(PreparedQuery<T> query) {
        // This is the same as query(query), kept under the fetchAll name alongside the no-argument
        // form.
        return query(query);
    }

    public List<T> query(PreparedQuery<T> query) {
        try {
            return getDao().query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    public T fetchFirst(PreparedQuery<T> query) {
        try {
            return getDao().queryForFirst(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The result is null both when nothing matches and on error.
        return null;
    }

    public GenericRawResults<String[]> queryRaw(String sql, String... args) {
        try {
            return getDao().queryRaw(sql, args);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On error this returns null, not empty results, so callers must check for null before
        // they iterate.
        return null;
    }

    public GenericRawResults<Object[]> queryRaw(String sql, DataType[] columnTypes, String... args) {
        try {
            return getDao().queryRaw(sql, columnTypes, args);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long countOf() {
        try {
            return getDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A count of -1 means the count failed, which tells it apart from a real empty table with
        // a count of 0.
        return -1;
    }

    /**
     * Inserts the row, or updates it when its id is already stored. Rows without a key (link
     * rows) are always inserted.
     */
    public boolean save() {
        try {
            // Rows without a key cannot be matched to a stored row, so they are only ever
            // inserted.
            if (getPrimaryKeyValue() == null) {
                getDao().create(getInstance());
            } else {
                getDao().createOrUpdate(getInstance());
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean update() {
        try {
            // The result is true only if at least one row changed. It is false when no stored row
            // has this key, as well as on error.
            return getDao().update(getInstance()) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean delete() {
        try {
            return getDao().delete(getInstance()) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This returns the number of rows deleted, which may be 0, or -1 on error.
     */
    public int delete(PreparedDelete<T> delete) {
        try {
            return getDao().delete(delete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
