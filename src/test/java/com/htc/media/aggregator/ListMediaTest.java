/*
 * Writes real JPEGs for ids 1 and 3 into the cache directory and inserts media rows for ids 1 to
 * 3, so row 2 points at a missing file. A MixContentManager is built over the local-file service
 * with an images-only query and three targets, "a", "b" and "c", and load() reports its results
 * through the DataSetter callbacks. The test waits for two thumbnails, then checks that the newer
 * photo went to "a", the older one to "b", and that "c" ends up in targetItems.
 */
package com.htc.media.aggregator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.provider.MediaStore;

import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.service.local.SqlQueryParams;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The media aggregator lists the device's photos through the local file service: each target
 * gets an item, newest first, rows whose file is gone are left out, and targets left over go
 * back to the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ListMediaTest {

    /**
     * The file writer, the media rows and the assertions all use this path, so for a given id they
     * name the same file.
     */
    static File photo(int id) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + id + ".jpg");
    }

    @Test
    public void fillsTargetsWithLocalPhotosNewestFirst() throws Exception {
        TriedDevice.setUp();
        for (int id : new int[] {1, 3}) {
            FileOutputStream out = new FileOutputStream(photo(id));
            // A real 64x48 JPEG so decoding can succeed; its size matches the width and height
            // stored in the row.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        for (int id = 1; id <= 3; id++) { // the device's photos 1 (taken at 1000 ms) and 3 (3000 ms) are on disk, 2 is not
            ContentValues row = new ContentValues();
            row.put("_data", photo(id).getPath());
            row.put("mime_type", "image/jpeg");
            // datetaken drives the order: photo 3 at 3000 ms comes before photo 1 at 1000 ms, so
            // "a" gets photo 3.
            row.put("datetaken", id * 1000L);
            row.put("width", 64);
            row.put("height", 48);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        FragmentInput.setCurrent(Robolectric.buildActivity(Activity.class).get());

        final Map<String, Item> items = new ConcurrentHashMap<String, Item>();
        // Counts down from 2 because only two rows have a file on disk; waiting for a third
        // thumbnail would time out.
        final CountDownLatch thumbnails = new CountDownLatch(2);
        MixContentManager$DataSetter<String> setter = new MixContentManager$DataSetter<String>() {
            @Override
            public void setItem(Item item, String target) {
                items.put(target, item);
            }

            @Override
            public void setThumbnail(String target, int index, Bitmap bitmap) {
                thumbnails.countDown();
            }

            @Override
            public PointF getImageSize(String target, int index) {
                // Requests 32x24, half the photo's 64x48.
                return new PointF(32, 24);
            }
        };
        MixContentManager<String> manager = new MixContentManager<String>(
                MediaSource.getInstance(RuntimeEnvironment.getApplication()),
                Arrays.asList(new MixContentManager$ServiceDescriptor(MediaSource.Service.LocalFile.getName(),
                        new SqlQueryParams(MediaStore.Files.getContentUri("external"), null, "media_type = 1", null, null))),
                Arrays.asList("a", "b", "c"), setter);
        manager.load();

        // Thumbnails arrive on other threads; the 10 s await bounds the wait and fails the test if
        // it runs out.
        assertTrue(thumbnails.await(10, TimeUnit.SECONDS));
        assertEquals(photo(3).getPath(), items.get("a").getLink());
        assertEquals(photo(1).getPath(), items.get("b").getLink());
        // Row 2 produced no item, so only two of the three targets were filled.
        assertEquals(2, items.size());
        // The leftover target returns to the queue asynchronously, so this polls up to 1000 times,
        // 20 ms apart.
        for (int i = 0; i < 1000 && manager.targetItems.size() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals("c", manager.targetItems.peek());
    }
}
