package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 36, the links into the app: a store link for the app opens its store page, and a
 * share-viewer action reopens the home screen on the share viewer page.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationLinkTest {

    @Test
    public void storeLinkOpensTheStorePage() {
        TriedDevice.setUp();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.htc.zero"));
        NotificationDispatcherActivity activity =
                Robolectric.buildActivity(NotificationDispatcherActivity.class, link).create().get();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.htc.zero", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareViewerActionReopensHomeOnTheViewer() {
        TriedDevice.setUp();
        Intent action = new Intent("com.htc.zero.SHARE_VIEWER").putExtra("share_id", "s42");
        RedirectActivity activity = Robolectric.buildActivity(RedirectActivity.class, action).create().get();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZeroMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("ShareViewer", home.getStringExtra("target-page"));
        assertEquals("s42", home.getStringExtra("share_id"));
        assertTrue(activity.isFinishing());
    }
}
