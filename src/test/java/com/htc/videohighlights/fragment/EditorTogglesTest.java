/*
 * One test reopens a draft, toggles smart trim through row 4 and presses the shuffle button on row
 * 1, then checks the reloaded project's flags and that its clip set is unchanged. The other two
 * tests use a bare activity with the main looper's choreographer paused, so ContentMaskLayout
 * advances its backgrounds only as the clock moves. Each of those tests waits for the mask's
 * background to change once, stops it in one of two ways, and then checks that the same Drawable
 * instance is still shown after a second of idling.
 */
package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.videohighlights.layout.ContentMaskLayout;
import com.htc.zero.TriedDevice;
import com.htc.zeroediting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

/** The editor's "Smart trim" row and the clips row's shuffle button change the project it reloads. */
@RunWith(RobolectricTestRunner.class)
public class EditorTogglesTest {

    @Test
    public void smartTrimRowAndShuffleButtonChangeTheProject() throws Exception {
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-14", "Trip",
                "{\"mUserSelectedUris\":[\"5\",\"6\",\"7\"],\"mIsChronological\":true,\"mSmartTrim\":false}");

        // The stored config has mSmartTrim false, so a single tap must turn it on.
        ReopenDraftTest.tapRow(editor, 4);
        assertTrue(editor.mProject.isSmartTrim());

        // The shuffle button is polled until it is enabled, because the editor enables it only
        // after loading.
        ReopenDraftTest.idleUntil(() -> ReopenDraftTest.row(editor, 1).findViewById(R.id.imgButton).isEnabled());
        ReopenDraftTest.row(editor, 1).findViewById(R.id.imgButton).performClick();
        assertFalse(editor.mProject.isChronological());
        // Shuffle order is random, so the ids are sorted before they are compared, which checks
        // only that the set of clips is unchanged.
        String[] shuffled = editor.mProject.getUserSelectedUris();
        Arrays.sort(shuffled);
        assertArrayEquals(new String[] {"5", "6", "7"}, shuffled);
    }

    /** The select-content mask shown while its backgrounds already switch stops switching once the editor stops it. */
    @Test
    public void maskShownAgainStopsSwitchingWhenStopped() throws Exception {
        TriedDevice.setUp();
        ShadowChoreographer.setPaused(true); // frames come only as the clock moves
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ContentMaskLayout mask = new ContentMaskLayout(activity);
        // The mask starts GONE and attached, and 100 ms of idling lets the first layout pass run
        // before the visibility changes.
        mask.setVisibility(View.GONE);
        parent.addView(mask);
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Hiding and reshowing the parent before the mask becomes visible reproduces the case
        // where an ancestor is shown again while the mask is hidden.
        parent.setVisibility(View.INVISIBLE);
        parent.setVisibility(View.VISIBLE); // its ancestor shown again
        mask.setVisibility(View.VISIBLE);
        ReopenDraftTest.idleUntil(() -> mask.getBackground() != null);
        Drawable first = mask.getBackground();
        // A second, different background proves that switching has started before the mask is
        // stopped.
        ReopenDraftTest.idleUntil(() -> mask.getBackground() != first);
        // The background is read after stopAnimation, so any frame already in flight is included
        // in the snapshot.
        mask.stopAnimation();
        Drawable shown = mask.getBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // assertSame compares identity, so even an equal but newly set drawable fails.
        assertSame(shown, mask.getBackground());
    }

    /** The select-content mask stops switching its backgrounds once its window is hidden (GONE, as when the editor stops). */
    @Test
    public void maskStopsSwitchingWhenItsWindowIsGone() throws Exception {
        TriedDevice.setUp();
        ShadowChoreographer.setPaused(true); // frames come only as the clock moves
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentMaskLayout mask = new ContentMaskLayout(activity);
        activity.setContentView(mask);
        ReopenDraftTest.idleUntil(() -> mask.getBackground() != null);
        Drawable first = mask.getBackground();
        ReopenDraftTest.idleUntil(() -> mask.getBackground() != first);
        // Dispatching GONE from the decor view reaches the mask the way a hidden window does;
        // stopAnimation is not called in this test.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
        Drawable shown = mask.getBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(shown, mask.getBackground());
    }
}
