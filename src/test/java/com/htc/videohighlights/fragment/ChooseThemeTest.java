/*
 * The test opens a draft in the editor, taps the theme row and checks that the started request
 * carries the current theme. It then runs ThemePickerActivity on that intent, clicks the grid cell
 * after the current theme, presses Done and hands the picker's result back to the editor. The
 * final check is that the editor's player project holds the new theme.
 */
package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.htc.videohighlights.ThemePickerActivity;
import com.htc.videohighlights.fragment.picker.ThemeMapping;
import com.htc.zeroediting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/**
 * The "Theme" row of the editor opens the theme picker on the project's theme; tapping another
 * theme and "Done" hands it back to the editor's project.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseThemeTest {

    @Test
    public void pickedThemeGoesBackToTheEditor() throws Exception {
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-12", "Party",
                "{\"mUserSelectedUris\":[\"5\"]}");
        String theme = editor.mProject.getTheme();

        ReopenDraftTest.tapRow(editor, 2);
        ShadowActivity.IntentForResult request = shadowOf(editor.getActivity()).getNextStartedActivityForResult();
        assertEquals(1010, request.requestCode);
        assertEquals(theme, request.intent.getStringExtra("key_intent_ztheme"));

        ThemePickerActivity picker = Robolectric.buildActivity(ThemePickerActivity.class, request.intent)
                .create().start().resume().get();
        // Lets work the picker posts to the main looper run before the grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = (GridView) picker.findViewById(R.id.grid_view);
        List<String> themes = ThemeMapping.getThemeUriList();
        assertEquals(themes.size(), grid.getCount());
        // Takes the next theme and wraps around: with 5 themes and the current one at index 4,
        // other is 0. If the current theme is not in the list, indexOf gives -1 and other is 0.
        int other = (themes.indexOf(theme) + 1) % themes.size();
        // A fresh cell view is built for the click; the position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(other, null, grid), other, other);
        picker.findViewById(R.id.theme_done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(editor.getActivity()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Guards against a one-theme list, where other would be the current theme again.
        assertNotEquals(theme, themes.get(other));
        assertEquals(themes.get(other), editor.mPlayer.getVideoProject().getTheme());
    }
}
