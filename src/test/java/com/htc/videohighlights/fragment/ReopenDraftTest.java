package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.htc.videohighlights.VideoHighlightActivity6;
import com.htc.zeroediting.util.ProjectProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Job 9: a draft opened by its project_id comes back into the editor with its title and clips (the
 * engine that would then render it is not available here, so the editor stops in its error state).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReopenDraftTest {

    @Test
    public void draftOpensWithItsTitleAndClips() throws Exception {
        MainPageFragment editor = openDraft("draft-9", "Beach", "{\"mUserSelectedUris\":[\"5\",\"6\"]}");

        assertEquals("draft-9", editor.mProject.getProjectId());
        assertEquals("Beach", editor.mProject.getTitle());
        assertArrayEquals(new String[] {"5", "6"}, editor.mProject.getUserSelectedUris());
        assertSame(editor.mProject, editor.mPlayer.getVideoProject());
        assertSame(editor.mProject, editor.mInput.getSession().project);
    }

    /** Stores a draft row, opens the editor on it and steps the main looper until the load is over. */
    static MainPageFragment openDraft(String id, String title, String config) throws Exception {
        ProjectProviderHelper.saveProject(RuntimeEnvironment.getApplication(), id, title, 1, null, config, null);
        Intent intent = new Intent().putExtra("project_id", id);
        VideoHighlightActivity6 activity = Robolectric.buildActivity(VideoHighlightActivity6.class, intent)
                .create().start().resume().get();
        MainPageFragment editor = null;
        for (int i = 0; i < 200 && (editor == null || editor.mProject == null || editor.mErrorToast == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            editor = (MainPageFragment) activity.getFragmentManager().findFragmentByTag("videohighlight_Fragment");
        }
        return editor;
    }
}
