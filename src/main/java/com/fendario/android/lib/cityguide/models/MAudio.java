/*
 * Stores an audio item as a row of the Medias table, marked by the AUDIO media type, and builds
 * one from a server Audio by copying its id, title and URL.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.MediaType;
import com.fendario.android.lib.cityguide.services.thrift.gen.Audio;

/**
 * An audio guide for a tour stop, kept in "Medias" with its URL.
 */
@DatabaseTable(tableName = "Medias")
public class MAudio extends MMedia {
    private static final long serialVersionUID = 1L;

    public MAudio() {
        mediaType = MediaType.AUDIO.getValue();
    }

    public MAudio(Audio audio) {
        // Sets the media type first, before the fields are copied.
        this();
        mediaServerId = audio.objId;
        title = audio.title;
        url = audio.url;
    }

    @Override
    protected MAudio getInstance() {
        return this;
    }
}
