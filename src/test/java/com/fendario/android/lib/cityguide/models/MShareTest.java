/*
 * Saves bookmarks that queue shares and stores one share already marked SUCCESS. It then checks
 * the pending counts per share entity type and per share type. Finally it deletes an unsent
 * bookmark and checks that one pending save becomes a pending unsave.
 */
package com.fendario.android.lib.cityguide.models;

import static org.junit.Assert.assertEquals;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Pending share counts as saving and unsaving places and tours queue them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class MShareTest {

    /**
     * An unsaved bookmark of the given entity type and id; callers save it along with the share
     * entity type to queue.
     */
    private static MBookmark bookmark(int entityType, int id) {
        MBookmark bookmark = new MBookmark();
        bookmark.bookmarkEntityType = entityType;
        bookmark.bookmarkEntityTypeId = id;
        return bookmark;
    }

    @Test
    public void countsPendingSharesByEntityType() {
        MBookmark harbourRestaurant = bookmark(1, 10001);
        harbourRestaurant.saveAndShareIfNotExist(2);
        MBookmark hotel = bookmark(1, 20001);
        // Only this bookmark has the Facebook flag set, and exactly one pending share of the
        // FACEBOOK type is expected below.
        hotel.mIsFBEnabled = true;
        hotel.saveAndShareIfNotExist(2);
        bookmark(2, 501).saveAndShareIfNotExist(6);
        MShare sent = new MShare();
        sent.shareType = ShareType.TRIPADVISOR.getValue();
        sent.shareEntityType = 2;
        sent.shareEntityId = 30001;
        sent.status = ShareStatusType.SUCCESS.getValue();
        // Saved directly with SUCCESS status, so it represents a share that has already gone out.
        sent.save();

        assertEquals(3, MShare.countPendingByShareEntityType(2));
        assertEquals(1, MShare.countPendingByShareEntityType(2, ShareType.FACEBOOK.getValue()));
        assertEquals(1, MShare.countPendingByShareEntityType(6));
        assertEquals(0, MShare.countPendingByShareEntityType(8));
        assertEquals(4, MBookmark.countPendingSaves());

        // Unsaving before the save was sent turns the pending save into a pending unsave.
        harbourRestaurant.delete(3);
        assertEquals(2, MShare.countPendingByShareEntityType(2));
        assertEquals(1, MShare.countPendingByShareEntityType(3));
        // Three bookmarks were saved and one was deleted, which leaves two rows.
        assertEquals(2, new MBookmark().countOf());
    }
}
