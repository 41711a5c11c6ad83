/*
 * Two Robolectric tests take a draft whose stored clip order is 7, 5, 6 into the sequential picker
 * through ReopenDraftTest's helpers, replaying the editor's started-for-result intent into a real
 * SequentialPickerActivity. The first test restores chronological order from the menu, presses OK
 * and feeds the picker's result intent back to the editor's activity, then reads the editor's
 * player project. The second test drives a drop on the drag list directly and reads the picker's
 * own project, since no result is returned. The private searches find and findButton walk the
 * window's view tree depth-first to reach the list by type and the OK button by text.
 */
package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.htc.videohighlights.SequentialPickerActivity;
import com.htc.videohighlights.fragment.picker.SequentialPicker;
import com.htc.zeroediting.R;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "Clips" row of the editor opens the sequential picker on the draft's clips; putting them in
 * chronological order and pressing OK hands the new order back to the editor's project.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseClipsTest {

    @Test
    public void reorderedClipsGoBackToTheEditor() throws Exception {
        // cameraRoll gives ids 5, 6 and 7 taken times of 5000, 6000 and 7000 ms, so the stored
        // order 7, 5, 6 differs from the chronological order 5, 6, 7.
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-11", "Walk",
                "{\"mUserSelectedUris\":[\"7\",\"5\",\"6\"],\"mIsChronological\":false}");

        // Row 1 is the clips row; tapRow idles the main looper, so the start request is recorded
        // before it is read.
        ReopenDraftTest.tapRow(editor, 1);
        ShadowActivity.IntentForResult request = shadowOf(editor.getActivity()).getNextStartedActivityForResult();
        assertEquals(1012, request.requestCode);
        assertEquals(SequentialPickerActivity.class.getName(), request.intent.getComponent().getClassName());

        // The picker is started with the editor's own intent, so it opens on the clips the editor
        // passed, and it is resumed so that its menu and window exist.
        SequentialPickerActivity picker = Robolectric.buildActivity(SequentialPickerActivity.class, request.intent)
                .create().start().resume().get();
        shadowOf(picker).clickMenuItem(R.id.item_restore_chronological_order);
        findButton(picker.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(android.R.string.ok))
                .performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // receiveResult finds the pending request by its intent, so the editor's onActivityResult
        // gets request code 1012 together with the picker's result data.
        shadowOf(editor.getActivity()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertArrayEquals(new String[] {"5", "6", "7"}, editor.mPlayer.getVideoProject().getUserSelectedUris());
        assertEquals(true, editor.mPlayer.getVideoProject().isChronological());
    }

    @Test
    public void aDraggedClipReachesThePickersProjectInItsNewPlace() throws Exception {
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-11", "Walk",
                "{\"mUserSelectedUris\":[\"7\",\"5\",\"6\"],\"mIsChronological\":false}");
        ReopenDraftTest.tapRow(editor, 1);
        SequentialPickerActivity picker = Robolectric.buildActivity(SequentialPickerActivity.class,
                shadowOf(editor.getActivity()).getNextStartedActivityForResult().intent).create().start().resume().get();
        DragSortListView list = find(picker.getWindow().getDecorView(), DragSortListView.class);
        ((DragSortListView.DropListener) ReflectionHelpers.getField(list, "mDropListener")).drop(0, 2); // "7" to the end
        SequentialPicker clips = ReflectionHelpers.getField(picker, "mBasePicker");
        assertArrayEquals(new String[] {"5", "6", "7"}, clips.getVideoProject().getUserSelectedUris());
    }

    private static <T> T find(View view, Class<T> type) {
        // A view that already matches skips its children, so the topmost match on each branch
        // wins.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // Returns null when neither the view nor any descendant is of the type.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private static Button findButton(View view, String text) {
        // The text must match exactly; the caller passes the platform's localized OK label.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
