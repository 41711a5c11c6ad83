package com.htc.videohighlights.GPpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 13: the "My music" page lists the device's tracks; picking one and pressing OK opens the
 * music settings (VideoSettingsActivity) with that track and the project's length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseMusicTest {

    /** The device's audio table: two tracks. */
    public static class AudioProvider extends ContentProvider {
        static final String[][] TRACKS = {{"11", "Morning", "Ann", "First", "/sdcard/Music/morning.mp3", "180000"},
                {"12", "Evening", "Bob", "Second", "/sdcard/Music/evening.mp3", "200000"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] all = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
            String[] columns = projection != null ? projection : all;
            MatrixCursor cursor = new MatrixCursor(columns);
            String id = uri.getLastPathSegment();
            for (String[] track : TRACKS) {
                if (!id.equals("media") && !id.equals(track[0])) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    for (int j = 0; j < all.length; j++) {
                        if (all[j].equals(columns[i])) {
                            row[i] = track[j];
                        }
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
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

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void pickedTrackGoesToMusicSettings() throws Exception {
        Intent launch = new Intent().putExtra("initial_page", 0).putExtra("project_duration", 30000L);
        ViewPagerMusicPickerActivity activity = Robolectric.buildActivity(ViewPagerMusicPickerActivity.class, launch)
                .setup().get();
        View ok = activity.findViewById(com.htc.zeroediting.R.id.okayButton);
        assertFalse(ok.isEnabled());

        ListView list = null;
        for (int i = 0; i < 50 && (list == null || list.getCount() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = findList(activity.mPickerInfo[0].getView());
        }
        assertNotNull(list);
        assertEquals(2, list.getCount());
        assertEquals("Evening", ((Cursor) list.getItemAtPosition(1)).getString(1));

        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ok.isEnabled());
        ok.performClick();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.htc.videohighlights.settings2.VideoSettingsActivity", settings.intent.getComponent().getClassName());
        assertEquals("/sdcard/Music/evening.mp3", settings.intent.getStringExtra("TRIMMING_AUDIO_FILE_PATH"));
        assertEquals(30000L, settings.intent.getLongExtra("TRIMMING_AUDIO_END_TIME", 0));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
