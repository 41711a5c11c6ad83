/*
 * Builds a Feed from two batches of dated items, sorts it, and checks the count, the order and
 * which item was kept for a repeated id.
 */
package com.htc.media.aggregator.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/** The media feed the pickers list: later batches drop ids already listed, newest first. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Sets only the id and the publish date, which are the only fields the test reads.
     */
    private static Item item(String id, long taken) {
        Item item = new Item();
        item.setId(id);
        item.setPubdate(new Date(taken));
        return item;
    }

    @Test
    public void laterBatchKeepsTheFirstItemOfAnIdAndSortsNewestFirst() {
        TriedDevice.setUp();
        Feed feed = new Feed();
        Item first = item("1", 1000);
        feed.addItems(Arrays.asList(first, item("2", 3000)));
        // Id "1" comes back with the newer date 5000; the assertSame below shows the first "1",
        // dated 1000, is kept, so the feed holds 3 items.
        feed.addItems(Arrays.asList(item("1", 5000), item("3", 2000)));

        // Newest first gives 3000 ("2"), 2000 ("3"), then 1000 ("1").
        feed.sortByPublishDate();
        assertEquals(3, feed.getTotalCount());
        assertEquals("2", feed.getItems().get(0).getId());
        assertEquals("3", feed.getItems().get(1).getId());
        assertSame(first, feed.getItems().get(2));
    }
}
