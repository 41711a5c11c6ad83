/*
 * Sends ACTION_EDIT intents for a photo Uri and a video Uri to ZoeDispatcherActivity and checks
 * which activity it hands each one to. Each test builds the activity, then waitForHandOver polls
 * until it starts something for a result. The photo's handed intent is replayed into the highlight
 * DispatcherActivity to check it opens CollaboratorSelectActivity on the same Uri; for the video,
 * findList pulls the chooser list out of the dialog and its second entry is clicked.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.htc.videohighlights.CollaboratorSelectActivity;
import com.htc.videohighlights.DispatcherActivity;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Another app asks to "Edit" a gallery item. A photo goes to the highlight dispatcher
 * (EDIT_GOOGLE_PHOTOS), which opens the clip picker on it; a video on a hyperlapse device gets a
 * chooser of a highlight or a hyperlapse.
 */
@RunWith(RobolectricTestRunner.class)
public class EditFromOtherAppTest {

    /**
     * Fixed media store Uris; no rows exist behind them, only the values passed along are checked.
     */
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");
    private static final Uri VIDEO = Uri.parse("content://media/external/video/media/8");

    /**
     * Polls up to 1000 times, sleeping and idling the main looper 20 ms each time, about 20
     * seconds, and fails if nothing was started.
     */
    private static ShadowActivity.IntentForResult waitForHandOver(ZoeDispatcherActivity activity) throws Exception {
        ShadowActivity.IntentForResult handed = null;
        for (int i = 0; i < 1000 && handed == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            handed = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(handed);
        return handed;
    }

    /**
     * Depth first search of the view tree that returns the first ListView found, or null when
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void editedPhotoGoesToTheHighlightPicker() throws Exception {
        TriedDevice.setUp();
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(PHOTO, "image/jpeg");
        ZoeDispatcherActivity activity = Robolectric.buildActivity(ZoeDispatcherActivity.class, edit)
                .create().start().resume().get();

        ShadowActivity.IntentForResult handed = waitForHandOver(activity);
        assertEquals("com.htc.videohighlight.intent.action.EDIT_GOOGLE_PHOTOS", handed.intent.getAction());
        assertEquals(DispatcherActivity.class.getName(), handed.intent.getComponent().getClassName());
        assertEquals(PHOTO, handed.intent.getData());

        // Only create() runs, which is enough for the dispatcher to start the picker.
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, handed.intent).create().get();
        ShadowActivity.IntentForResult picker = shadowOf(dispatcher).getNextStartedActivityForResult();
        assertEquals(CollaboratorSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(PHOTO, picker.intent.getData());
    }

    @Test
    public void editedVideoOnAHyperlapseDeviceOffersBothEntries() throws Exception {
        TriedDevice.setUp();
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(VIDEO, "video/mp4");
        ZoeDispatcherActivity activity = Robolectric.buildActivity(ZoeDispatcherActivity.class, edit)
                .create().start().resume().get();

        AlertDialog chooser = null;
        // Waits until the latest dialog exists and is showing, under the same limit as
        // waitForHandOver.
        for (int i = 0; i < 1000 && (chooser == null || !chooser.isShowing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        ListView entries = findList(chooser.getWindow().getDecorView());
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals("Video highlight", entries.getAdapter().getItem(0).toString());
        assertEquals("Hyperlapse", entries.getAdapter().getItem(1).toString());

        // Clicking index 1, Hyperlapse, must hand the Uri over as a string extra named data rather
        // than as the intent data.
        shadowOf(entries).performItemClick(1);
        ShadowActivity.IntentForResult handed = waitForHandOver(activity);
        assertEquals("com.htc.trimslow.intent.action.HYPERLAPSE", handed.intent.getAction());
        assertEquals(com.htc.trimslow.activity.DispatcherActivity.class.getName(),
                handed.intent.getComponent().getClassName());
        assertEquals(VIDEO.toString(), handed.intent.getStringExtra("data"));
    }
}
