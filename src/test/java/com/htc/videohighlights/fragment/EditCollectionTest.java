package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.htc.videohighlights.VideoHighlightActivity6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 23: Gallery opens the editor on one of its collections (key_bundle_collection with the files'
 * query); the collection's items become the clips of a project named after the collection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditCollectionTest {

    @Test
    public void collectionItemsBecomeTheProjectClips() throws Exception {
        Robolectric.setupContentProvider(ChooseClipsTest.MediaProvider.class, MediaStore.AUTHORITY);
        Bundle where = new Bundle();
        where.putParcelable("key_files_uri", MediaStore.Files.getContentUri("external"));
        where.putString("key_files_where", "bucket_id=?");
        where.putStringArray("key_files_args", new String[] {"4711"});
        Bundle collection = new Bundle();
        collection.putString("bkey_collection_id", "album-4711");
        collection.putString("bkey_collection_type", "album");
        collection.putBundle("bkey_collection_where_params", where);
        Intent intent = new Intent().putExtra("key_bundle_collection", collection);

        VideoHighlightActivity6 activity = Robolectric.buildActivity(VideoHighlightActivity6.class, intent)
                .create().start().resume().get();
        MainPageFragment editor = null;
        for (int i = 0; i < 200 && (editor == null || editor.mProject == null || editor.mErrorToast == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            editor = (MainPageFragment) activity.getFragmentManager().findFragmentByTag("videohighlight_Fragment");
        }

        assertTrue(editor.mInput.isFromAlbumCollectionEdit());
        assertEquals("album-4711", editor.mProject.getProjectId());
        String[] clips = editor.mProject.getUserSelectedUris();
        Arrays.sort(clips);
        assertArrayEquals(new String[] {"5", "6", "7"}, clips);
    }
}
