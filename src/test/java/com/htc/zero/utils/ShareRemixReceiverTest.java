/*
 * Checks that ShareRemixReceiver turns a COLLABORATION_SHARE_CLIPS_UPDATED broadcast into a
 * START_SHARE intent for ShareService. The intent carries the title, the description, a public
 * flag, the destination and the play list serialized into EXTRA_STREAM. Any other action starts no
 * service.
 */
package com.htc.zero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import com.htc.zero.TriedDevice;
import com.htc.zero.cls.SerializablePlayListItem;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.utils.collaborate.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Share a remix (ShareRemixReceiver): COLLABORATION_SHARE_CLIPS_UPDATED starts ShareService
 * START_SHARE with the clips as the play list, the texts, the privacy and the SNS targets.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRemixReceiverTest {

    @Test
    public void clipsUpdatedStartsTheShare() {
        Application app = TriedDevice.setUp();
        ArrayList<Parcelable> clips = new ArrayList<Parcelable>();
        // The fifth argument, 3500, is what getEndTime reports for the item after it reaches the
        // service intent.
        clips.add(new SerializablePlayListItem("/sdcard/DCIM/a.mp4", 0, 4000, 500, 3500));
        ArrayList<String> dests = new ArrayList<String>();
        dests.add("com.facebook.katana");
        Intent broadcast = new Intent("com.htc.zero.COLLABORATION_SHARE_CLIPS_UPDATED")
                .putExtra("title", "Beach")
                .putExtra("share_description", "sunset")
                .putExtra("share_private", false)
                .putExtra("share_friend_list", new ArrayList<String>())
                .putParcelableArrayListExtra("share_play_list", clips)
                .putStringArrayListExtra("share_dest_list", dests);

        new ShareRemixReceiver().onReceive(app, broadcast);

        // getNextStartedService removes the recorded start from the shadow's queue and returns its
        // intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.htc.zero.services.ShareService", service.getComponent().getClassName());
        assertEquals("com.htc.zero.START_SHARE", service.getAction());
        assertEquals("Beach", service.getStringExtra("collaboration_title"));
        assertEquals("sunset", service.getStringExtra("description"));
        // The "public" extra is the inverse of share_private=false. Its default is false, so a
        // missing extra would fail this check.
        assertEquals(true, service.getBooleanExtra("public", false));
        // The destination list reaches the service as one string; with a single entry it equals
        // that package name.
        assertEquals("com.facebook.katana", service.getStringExtra("share_dest"));
        // The play list travels as a string in EXTRA_STREAM, and ShareUtils.getPlayList parses it
        // back into items.
        ArrayList<PlayListItem> playList = ShareUtils.getPlayList(service.getStringExtra(Intent.EXTRA_STREAM));
        assertEquals(1, playList.size());
        assertEquals("/sdcard/DCIM/a.mp4", playList.get(0).getPath());
        assertEquals(3500, playList.get(0).getEndTime());
    }

    @Test
    public void otherActionStartsNothing() {
        Application app = TriedDevice.setUp();
        new ShareRemixReceiver().onReceive(app, new Intent("com.htc.zero.SOMETHING_ELSE"));
        // With no start recorded, getNextStartedService returns null.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
