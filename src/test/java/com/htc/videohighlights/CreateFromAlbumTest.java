/*
 * Drives DispatcherActivity with an outside create request and checks, through Robolectric's
 * shadow activity, which activities it starts and in what order. Each test sets up TriedDevice,
 * reads the picker request the dispatcher launched for a result, then replays a result into the
 * dispatcher with receiveResult to see whether the editor follows. Both tests end by checking that
 * the dispatcher is finishing, whether the pick succeeded or was cancelled.
 */
package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A create request (HTC Album CREATE_VIEW) opens the content picker with the
 * caller's action and data, and the picked result goes on to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateFromAlbumTest {

    /**
     * A fixed media URI used as the request's data, so the picker intent can be checked to carry
     * the same URI through.
     */
    private static final Uri ITEM = Uri.parse("content://media/external/images/media/7");

    @Test
    public void createViewOpensPickerThenEditor() {
        TriedDevice.setUp();
        Intent request = new Intent("com.htc.album.action.CREATE_VIEW", ITEM);
        DispatcherActivity activity = Robolectric.buildActivity(DispatcherActivity.class, request).create().get();
        ShadowActivity shadow = shadowOf(activity);

        // The dispatcher must already have started the picker for a result during create(); null
        // here means nothing was launched that way.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertNotNull(picker);
        assertEquals(1004, picker.requestCode);
        assertEquals(CollaboratorSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("com.htc.album.action.CREATE_VIEW", picker.intent.getAction());
        assertEquals(ITEM, picker.intent.getData());

        // The reply carries one picked id, so the editor below is expected to get a "picked" array
        // of length 1.
        Intent picked = new Intent().putExtra("picked", new String[] {"7"});
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(VideoHighlightActivity6.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("BI_NO_NEED_ORIGIN", false));
        assertEquals(1, editor.getStringArrayExtra("picked").length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPickerOpensNoEditor() {
        TriedDevice.setUp();
        // A second action, the share-collection one, is also routed to the picker, this time with
        // the BI_Gallery_Share extra set.
        Intent request = new Intent("com.htc.zero.SHARE_COLLECTION", ITEM);
        DispatcherActivity activity = Robolectric.buildActivity(DispatcherActivity.class, request).create().get();
        ShadowActivity shadow = shadowOf(activity);

        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertTrue(picker.intent.getBooleanExtra("BI_Gallery_Share", false));
        shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        // Drains every activity started so far; any that appears may only be the picker, so an
        // editor launch fails the assertion, and an empty queue passes.
        for (Intent started = shadow.getNextStartedActivity(); started != null; started = shadow.getNextStartedActivity()) {
            assertEquals(CollaboratorSelectActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(activity.isFinishing());
    }
}
