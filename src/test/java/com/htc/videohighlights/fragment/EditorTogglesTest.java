package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.zeroediting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The editor's "Smart trim" row and the clips row's shuffle button change the project it reloads. */
@RunWith(RobolectricTestRunner.class)
public class EditorTogglesTest {

    @Test
    public void smartTrimRowAndShuffleButtonChangeTheProject() throws Exception {
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-14", "Trip",
                "{\"mUserSelectedUris\":[\"5\",\"6\",\"7\"],\"mIsChronological\":true,\"mSmartTrim\":false}");

        ReopenDraftTest.tapRow(editor, 4);
        assertTrue(editor.mProject.isSmartTrim());

        ReopenDraftTest.idleUntil(() -> ReopenDraftTest.row(editor, 1).findViewById(R.id.imgButton).isEnabled());
        ReopenDraftTest.row(editor, 1).findViewById(R.id.imgButton).performClick();
        assertFalse(editor.mProject.isChronological());
        String[] shuffled = editor.mProject.getUserSelectedUris();
        Arrays.sort(shuffled);
        assertArrayEquals(new String[] {"5", "6", "7"}, shuffled);
    }
}
