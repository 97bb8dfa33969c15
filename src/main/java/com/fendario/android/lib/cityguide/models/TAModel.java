/*
 * Shared base for the models, adding only a serialization version id to Model.
 */
package com.fendario.android.lib.cityguide.models;

public abstract class TAModel<T, ID> extends Model<T, ID> {
    private static final long serialVersionUID = 1L;
}
