package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.htc.videohighlights.VideoHighlightActivity6;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Gallery opens the editor on one of its collections (key_bundle_collection with the files'
 * query); the collection's items become the clips of a project named after the collection. An album's
 * items come from the media manager's album (bucket) query, not from the files' query kept as backup;
 * an album no row is in has no collection there, and the backup gives its items.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCollectionTest {

    @Test
    public void collectionItemsBecomeTheProjectClips() throws Exception {
        Application app = TriedDevice.setUp();
        GeneratePreviewTest.cameraRoll(app); // DCIM/Camera: photos 5 and 6, video 7
        File park = new File(Environment.getExternalStorageDirectory(), "Pictures/Park/d.jpg");
        park.getParentFile().mkdirs();
        park.createNewFile();
        ContentValues photo = new ContentValues();
        photo.put("_id", 8);
        photo.put("_data", park.getPath());
        photo.put("mime_type", "image/jpeg");
        photo.put("media_type", 1);
        photo.put("datetaken", 8000L);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), photo);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        String album = String.valueOf(camera.getPath().toLowerCase(Locale.ROOT).hashCode()); // its bucket, as Gallery names it

        MainPageFragment editor = ReopenDraftTest.openEditor(edit(app, album));

        assertTrue(editor.mInput.isFromAlbumCollectionEdit());
        assertEquals(album, editor.mProject.getProjectId());
        assertArrayEquals(new String[] {"5", "6", "7"}, clips(editor));

        // an album no row is in (its folder gone since Gallery listed it): the backup query gives the items
        String gone = String.valueOf(new File(Environment.getExternalStorageDirectory(), "Pictures/Gone")
                .getPath().toLowerCase(Locale.ROOT).hashCode());
        assertArrayEquals(new String[] {"5", "6", "8"}, clips(ReopenDraftTest.openEditor(edit(app, gone))));
    }

    /** The intent with which Gallery opens the editor on an album. */
    private static Intent edit(Application app, String album) {
        Bundle where = new Bundle();
        where.putParcelable("key_files_uri", MediaStore.Files.getContentUri("external"));
        where.putString("key_files_where", "media_type = ?"); // the backup: every folder's photos
        where.putStringArray("key_files_args", new String[] {"1"});
        Bundle collection = new Bundle();
        collection.putString("bkey_collection_id", album);
        collection.putString("bkey_collection_type", "album");
        collection.putBundle("bkey_collection_where_params", where);
        return new Intent().setClassName(app, VideoHighlightActivity6.class.getName())
                .putExtra("key_bundle_collection", collection);
    }

    private static String[] clips(MainPageFragment editor) {
        String[] clips = editor.mProject.getUserSelectedUris();
        if (clips != null) { // an editor with no clips has none
            Arrays.sort(clips);
        }
        return clips;
    }
}
