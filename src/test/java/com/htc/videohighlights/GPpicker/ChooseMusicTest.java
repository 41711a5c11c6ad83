package com.htc.videohighlights.GPpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.htc.videohighlights.MusicPickerActivity;
import com.htc.videohighlights.fragment.MainPageFragment;
import com.htc.videohighlights.fragment.ReopenDraftTest;
import com.htc.videohighlights.settings2.VideoSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 13: the editor's "Music" row opens the music picker; its search page ("My music") lists the
 * device's tracks; picking one and pressing OK opens the music trim (VideoSettingsActivity) with that
 * track and the project's length, whose "Done" hands the trim back; the picker's OK returns to the
 * editor, which loads its engine again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseMusicTest {

    @Test
    public void musicRowLeadsToTheTrimOfThePickedTrack() throws Exception {
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-13", "Song", "{\"mUserSelectedUris\":[\"5\",\"6\",\"7\"]}");
        ReopenDraftTest.tapRow(editor, 3);
        ShadowActivity.IntentForResult music = shadowOf(editor.getActivity()).getNextStartedActivityForResult();
        assertEquals(1011, music.requestCode);
        assertEquals(MusicPickerActivity.class.getName(), music.intent.getComponent().getClassName());
        ReopenDraftTest.sEditor.pause(); // the picker covers it

        String[][] tracks = {{"11", "Dawn", "Ann", "First", "/sdcard/Music/dawn.mp3", "180000"},
                {"12", "Evening", "Bob", "Second", "/sdcard/Music/evening.mp3", "200000"}};
        for (String[] track : tracks) { // the device's two tracks
            ContentValues row = new ContentValues();
            String[] columns = {"_id", "title", "artist", "album", "_data", "duration"};
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], track[i]);
            }
            row.put("mime_type", "audio/mpeg");
            row.put("is_music", 1);
            editor.getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        MusicPickerActivity musicPicker = Robolectric.buildActivity(MusicPickerActivity.class, music.intent).setup().get();
        Menu menu = new RoboMenu(musicPicker);
        musicPicker.onCreateOptionsMenu(menu);
        musicPicker.onOptionsItemSelected(menu.findItem(Menu.FIRST + 3)); // search
        ShadowActivity.IntentForResult search = shadowOf(musicPicker).getNextStartedActivityForResult();
        assertEquals(1003, search.requestCode);

        ViewPagerMusicPickerActivity activity = Robolectric.buildActivity(ViewPagerMusicPickerActivity.class, search.intent)
                .setup().get();
        View ok = activity.findViewById(com.htc.zeroediting.R.id.okayButton);
        assertFalse(ok.isEnabled());
        ListView list = null;
        for (int i = 0; i < 1000 && (list == null || list.getCount() < 2); i++) {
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
        assertEquals(VideoSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals("/sdcard/Music/evening.mp3", settings.intent.getStringExtra("TRIMMING_AUDIO_FILE_PATH"));
        assertEquals(12000L, search.intent.getLongExtra("project_duration", 0));
        assertEquals(12000L, settings.intent.getLongExtra("TRIMMING_AUDIO_END_TIME", 0));

        VideoSettingsActivity trim = Robolectric.buildActivity(VideoSettingsActivity.class, settings.intent).setup().get();
        trim.findViewById(com.htc.zeroediting.R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        assertEquals("/sdcard/Music/evening.mp3", shadowOf(trim).getResultIntent().getStringExtra("TRIMMING_AUDIO_FILE_PATH"));

        musicPicker.findViewById(com.htc.zeroediting.R.id.done_button).performClick(); // OK: back to the editor
        assertTrue(musicPicker.isFinishing());
        shadowOf(editor.getActivity()).receiveResult(music.intent, shadowOf(musicPicker).getResultCode(), null);
        ReopenDraftTest.sEditor.resume();
        View loading = editor.getView().findViewById(com.htc.zeroediting.R.id.loadingp);
        ReopenDraftTest.idleUntil(() -> loading.getVisibility() != View.VISIBLE && ReopenDraftTest.hasEngine(editor));
        assertTrue(ReopenDraftTest.hasEngine(editor));
        assertFalse(loading.getVisibility() == View.VISIBLE);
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
