/*
 * Turns a server Video into a row of the Medias table: the no-argument constructor marks the row
 * as VIDEO, and the Video constructor copies the server id, title and URL.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.MediaType;
import com.fendario.android.lib.cityguide.services.thrift.gen.Video;

/**
 * A video of a tour stop, kept in "Medias" with its URL.
 */
@DatabaseTable(tableName = "Medias")
public class MVideo extends MMedia {
    private static final long serialVersionUID = 1L;

    public MVideo() {
        mediaType = MediaType.VIDEO.getValue();
    }

    public MVideo(Video video) {
        // this() has to run first so that mediaType is set to VIDEO before the server fields are
        // filled in.
        this();
        mediaServerId = video.objId;
        title = video.title;
        url = video.url;
    }

    @Override
    protected MVideo getInstance() {
        return this;
    }
}
