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
 * Job 23: Gallery opens the editor on one of its collections (key_bundle_collection with the files'
 * query); the collection's items become the clips of a project named after the collection. An album's
 * items come from the media manager's album (bucket) query, not from the files' query kept as backup.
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
        Bundle where = new Bundle();
        where.putParcelable("key_files_uri", MediaStore.Files.getContentUri("external"));
        where.putString("key_files_where", "media_type = ?"); // the backup: every folder's photos
        where.putStringArray("key_files_args", new String[] {"1"});
        Bundle collection = new Bundle();
        collection.putString("bkey_collection_id", album);
        collection.putString("bkey_collection_type", "album");
        collection.putBundle("bkey_collection_where_params", where);
        Intent intent = new Intent().setClassName(app, VideoHighlightActivity6.class.getName())
                .putExtra("key_bundle_collection", collection);

        MainPageFragment editor = ReopenDraftTest.openEditor(intent);

        assertTrue(editor.mInput.isFromAlbumCollectionEdit());
        assertEquals(album, editor.mProject.getProjectId());
        String[] clips = editor.mProject.getUserSelectedUris();
        Arrays.sort(clips);
        assertArrayEquals(new String[] {"5", "6", "7"}, clips);
    }
}
