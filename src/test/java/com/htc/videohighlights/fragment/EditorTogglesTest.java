package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 14: the editor's "Smart trim" and "Shuffle clips" items change the project it reloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorTogglesTest {

    @Test
    public void smartTrimAndShuffleChangeTheProject() throws Exception {
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-14", "Trip",
                "{\"mUserSelectedUris\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\"],"
                        + "\"mIsChronological\":true,\"mSmartTrim\":false}");

        editor.handleListViewClick(3);
        assertTrue(editor.mProject.isSmartTrim());

        editor.handleListViewClick(4);
        assertFalse(editor.mProject.isChronological());
        String[] shuffled = editor.mProject.getUserSelectedUris();
        Arrays.sort(shuffled);
        assertArrayEquals(new String[] {"1", "2", "3", "4", "5", "6", "7", "8"}, shuffled);
    }
}
