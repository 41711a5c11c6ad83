package com.htc.media.aggregator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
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
import java.util.List;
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

    /** The media table: photos 1 (taken at 1000 ms) and 3 (3000 ms) are on disk, 2 is not. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> columns = Arrays.asList("_id", "_data", "mime_type", "datetaken", "width", "height", "media_type");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 1; id <= 3; id++) {
                Object[] values = {id, photo(id).getPath(), "image/jpeg", id * 1000L, 64, 48, 1};
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    int column = columns.indexOf(projection[i]);
                    row[i] = column >= 0 ? values[column] : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File photo(int id) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + id + ".jpg");
    }

    @Test
    public void fillsTargetsWithLocalPhotosNewestFirst() throws Exception {
        TriedDevice.setUp();
        for (int id : new int[] {1, 3}) {
            FileOutputStream out = new FileOutputStream(photo(id));
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        FragmentInput.setCurrent(Robolectric.buildActivity(Activity.class).get());

        final Map<String, Item> items = new ConcurrentHashMap<String, Item>();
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
                return new PointF(32, 24);
            }
        };
        MixContentManager<String> manager = new MixContentManager<String>(
                MediaSource.getInstance(RuntimeEnvironment.getApplication()),
                Arrays.asList(new MixContentManager$ServiceDescriptor(MediaSource.Service.LocalFile.getName(),
                        new SqlQueryParams(MediaStore.Files.getContentUri("external"), null, "media_type = 1", null, null))),
                Arrays.asList("a", "b", "c"), setter);
        manager.load();

        assertTrue(thumbnails.await(10, TimeUnit.SECONDS));
        assertEquals(photo(3).getPath(), items.get("a").getLink());
        assertEquals(photo(1).getPath(), items.get("b").getLink());
        assertEquals(2, items.size());
        for (int i = 0; i < 500 && manager.targetItems.size() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals("c", manager.targetItems.peek());
    }
}
