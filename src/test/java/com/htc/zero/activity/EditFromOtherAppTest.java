package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.htc.videohighlights.CollaboratorSelectActivity;
import com.htc.videohighlights.DispatcherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Job 21: another app asks to "Edit" a gallery photo. The dispatcher hands its Uri to the highlight
 * dispatcher (EDIT_GOOGLE_PHOTOS), which opens the clip picker on that item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditFromOtherAppTest {

    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");

    @Test
    public void editedPhotoGoesToTheHighlightPicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(PHOTO, "image/jpeg");
        ZoeDispatcherActivity activity = Robolectric.buildActivity(ZoeDispatcherActivity.class, edit)
                .create().start().resume().get();

        ShadowActivity.IntentForResult handed = null;
        for (int i = 0; i < 200 && handed == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            handed = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(handed);
        assertEquals("com.htc.videohighlight.intent.action.EDIT_GOOGLE_PHOTOS", handed.intent.getAction());
        assertEquals(DispatcherActivity.class.getName(), handed.intent.getComponent().getClassName());
        assertEquals(PHOTO, handed.intent.getData());

        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, handed.intent).create().get();
        ShadowActivity.IntentForResult picker = shadowOf(dispatcher).getNextStartedActivityForResult();
        assertEquals(CollaboratorSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(PHOTO, picker.intent.getData());
    }
}
