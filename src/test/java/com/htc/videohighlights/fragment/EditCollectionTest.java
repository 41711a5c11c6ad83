package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.htc.videohighlights.VideoHighlightActivity6;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Job 23: Gallery opens the editor on one of its collections (key_bundle_collection with the files'
 * query); the collection's items become the clips of a project named after the collection.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCollectionTest {

    @Test
    public void collectionItemsBecomeTheProjectClips() throws Exception {
        Application app = TriedDevice.setUp();
        GeneratePreviewTest.cameraRoll(app);
        Bundle where = new Bundle();
        where.putParcelable("key_files_uri", MediaStore.Files.getContentUri("external"));
        where.putString("key_files_where", "media_type = ?"); // the album's photos
        where.putStringArray("key_files_args", new String[] {"1"});
        Bundle collection = new Bundle();
        collection.putString("bkey_collection_id", "album-4711");
        collection.putString("bkey_collection_type", "album");
        collection.putBundle("bkey_collection_where_params", where);
        Intent intent = new Intent().setClassName(app, VideoHighlightActivity6.class.getName())
                .putExtra("key_bundle_collection", collection);

        MainPageFragment editor = ReopenDraftTest.openEditor(intent);

        assertTrue(editor.mInput.isFromAlbumCollectionEdit());
        assertEquals("album-4711", editor.mProject.getProjectId());
        String[] clips = editor.mProject.getUserSelectedUris();
        Arrays.sort(clips);
        assertArrayEquals(new String[] {"5", "6"}, clips);
    }
}
