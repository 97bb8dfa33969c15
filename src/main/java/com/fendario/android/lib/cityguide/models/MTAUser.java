package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.User;

/**
 * A member who wrote a review or posted a photo, in "Users".
 */
@DatabaseTable(tableName = "Users")
public class MTAUser extends Model<MTAUser, String> {
    private static final long serialVersionUID = 1L;

    /**
     * The key is supplied, not generated, so it must be set before saving.
     */
    @DatabaseField(id = true)
    public String userId;
    @DatabaseField
    public String username;

    public MTAUser() {
    }

    public MTAUser(User user) {
        userId = user.objId;
        username = user.username;
    }

    public static MTAUser getById(String userId) {
        return getById(MTAUser.class, userId);
    }

    /**
     * A user known only by name is keyed by that name.
     */
    @Override
    public boolean save() {
        // userId is the table key and cannot be null. A user known only by name is stored under
        // the username, so two such users with one name share a row.
        if (userId == null) {
            userId = username;
        }
        return super.save();
    }

    @Override
    public String getPrimaryKeyValue() {
        return userId;
    }

    @Override
    protected Class<MTAUser> getModelClass() {
        return MTAUser.class;
    }

    @Override
    protected MTAUser getInstance() {
        return this;
    }
}
