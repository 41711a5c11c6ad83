package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.videohighlights.VideoHighlightActivity6;
import com.htc.zero.TriedDevice;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.ProjectProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A draft tapped on the home page comes back into the editor with its title and clips;
 * Back then "Discard" leaves the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ReopenDraftTest {

    @Test
    public void draftOpensWithItsTitleAndClipsAndBackDiscardLeaves() throws Exception {
        MainPageFragment editor = openDraft("draft-9", "Beach", "{\"mUserSelectedUris\":[\"5\",\"6\"]}");

        assertEquals("draft-9", editor.mProject.getProjectId());
        assertEquals("Beach", editor.mAddTitleTextView.getText().toString());
        assertArrayEquals(new String[] {"5", "6"}, editor.mPlayer.getVideoProject().getUserSelectedUris());
        assertEquals("Clips (2)", ((HtcListItem2LineText) row(editor, 1).findViewById(R.id.text1)).getPrimaryText());

        editor.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.getActivity().isFinishing());
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.getActivity().isFinishing());
    }

    /** Stores a draft row, taps it on the home page's Drafts list and opens the editor it starts. */
    public static MainPageFragment openDraft(String id, String title, String config) throws Exception {
        Application app = TriedDevice.setUp();
        GeneratePreviewTest.cameraRoll(app);
        ProjectProviderHelper.saveProject(app, id, title, 1, null, config, null);
        ZeroMainActivity home = Robolectric.buildActivity(ZeroMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ListView[] drafts = new ListView[1];
        idleUntil(() -> (drafts[0] = (ListView) home.findViewById(R.id.draft_list)) != null
                && drafts[0].getAdapter() != null && drafts[0].getAdapter().getCount() > 0);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        drafts[0].getAdapter().getView(0, null, drafts[0]).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(VideoHighlightActivity6.class.getName(), intent.getComponent().getClassName());
        return openEditor(intent);
    }

    /** The editor last opened, to take it through its lifecycle as the activities in front of it come and go. */
    public static ActivityController<VideoHighlightActivity6> sEditor;

    /** Starts the editor with the intent its caller sends and steps the main looper until the load is over. */
    public static MainPageFragment openEditor(Intent intent) throws Exception {
        sEditor = Robolectric.buildActivity(VideoHighlightActivity6.class, intent).create().start().resume();
        VideoHighlightActivity6 activity = sEditor.get();
        MainPageFragment[] editor = new MainPageFragment[1];
        idleUntil(() -> (editor[0] = (MainPageFragment) activity.getFragmentManager()
                .findFragmentByTag("videohighlight_Fragment")) != null && editor[0].mProject != null
                && (editor[0].mErrorToast != null || editor[0].mPlayer.getVideoEngine() != null
                && editor[0].mProgressBar.getMax() > 0));
        assertNull(editor[0].mErrorToast);
        return editor[0];
    }

    /** Whether the editor holds a loaded engine. */
    public static boolean hasEngine(MainPageFragment editor) {
        return editor.mPlayer.getVideoEngine() != null;
    }

    /** The script the editor's engine holds, as the engine serializes it (null without one). */
    public static String script(MainPageFragment editor) {
        return hasEngine(editor) ? editor.mPlayer.getVideoEngine().getScriptText() : null;
    }

    /** The editor's list row at a position (0 is the title header), as the list shows it. */
    public static View row(MainPageFragment editor, int position) {
        ListView list = (ListView) editor.getView().findViewById(R.id.sense60_listview);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the editor's list row at a position. */
    public static void tapRow(MainPageFragment editor, int position) {
        ListView list = (ListView) editor.getView().findViewById(R.id.sense60_listview);
        list.performItemClick(row(editor, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
