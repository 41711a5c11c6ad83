/*
 * Three tests around UploadService. The first binds it with ACTION_FACTORY, creates a
 * test-protocol factory and an upload of a 3-byte file, sends UPLOAD_START over the service's
 * Messenger, collects every reply on the main looper, and checks the final status, progress and
 * URL. The second stores an account name in the upload preferences and checks that GDriveActivity
 * starts no activity for a result. The third asks TokenManagerImpl for a token and checks that its
 * worker thread is gone within about 2 s.
 */
package com.htc.studio.software.upload.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.htc.zero.TriedDevice;
import com.htc.studio.software.upload.Protocol;
import com.htc.studio.software.upload.client.TestTokenProvider;
import com.htc.studio.software.upload.client.TokenManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Bind UploadService (ACTION_FACTORY), make a factory and an upload, start it over the Messenger protocol. */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    @Test
    public void startedUploadReportsProgressUrlAndCompletion() throws Exception {
        Application app = TriedDevice.setUp();
        File file = new File(app.getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 1, 2, 3 });
        out.close();

        // Binding with ACTION_FACTORY yields a LocalBinder, which hands back the service object so
        // its methods can be called directly.
        UploadService service = ((UploadService.LocalBinder) Robolectric.buildService(UploadService.class)
                .create().get().onBind(new Intent("ACTION_FACTORY"))).getService();
        final List<Message> replies = new ArrayList<Message>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied, because the looper recycles the original message once handleMessage
                // returns.
                replies.add(Message.obtain(msg));
            }
        });
        int factory = service.newFactory(Protocol.FACTORY_TEST, client.getBinder());
        int upload = service.newUpload(factory, file.getPath(), client.getBinder());
        // Both ids must be non-negative before they go into the start message.
        assertTrue(factory >= 0 && upload >= 0);

        // The factory and upload ids travel in arg1 and arg2.
        new Messenger(service.getMessengerBinder()).send(Message.obtain(null, Protocol.UPLOAD_START, factory, upload));
        // Replies reach the main-looper Handler only when the looper is idled, so the list is
        // empty until this call.
        shadowOf(Looper.getMainLooper()).idle();

        int lastStatus = -1;
        int lastProgress = -1;
        String url = null;
        // Later messages overwrite earlier ones, so each variable ends up holding the last reply
        // of its kind.
        for (Message m : replies) {
            if (m.what == Protocol.UPLOAD_STATUS) lastStatus = m.arg1;
            if (m.what == Protocol.UPLOAD_PROGRESS) lastProgress = m.arg1;
            if (m.what == Protocol.UPLOAD_URL) url = m.getData().getString("url");
        }
        assertEquals(Protocol.STATUS_COMPLETED, lastStatus);
        assertEquals(100, lastProgress);
        assertEquals("https://demo/", url);

        // a finished upload can no longer be cancelled
        assertTrue(!service.implementation().cancelUpload(factory, upload));
    }

    @Test
    public void savedGoogleAccountIsUsedWithoutThePicker() {
        Application app = TriedDevice.setUp();
        // commit writes synchronously, so the value is already stored when the activity is created
        // below.
        app.getSharedPreferences(Protocol.SHARED_PREF, 0).edit().putString(Protocol.ACCOUNT_STRING, "me@gmail.com").commit();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()));
        GDriveActivity activity = Robolectric.buildActivity(GDriveActivity.class,
                new Intent().putExtra("token-messenger", client)).create().get();
        // Null means the activity launched nothing for a result, so no account picker appeared.
        assertNull("no account picker for a saved account", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backgroundTokenRequestEndsItsThread() throws Exception {
        TriedDevice.setUp();
        TokenManagerImpl tokens = new TokenManagerImpl(new TestTokenProvider(),
                Robolectric.buildService(UploadService.class).create().get().onBind(new Intent("ACTION_FACTORY")));
        tokens.newToken();
        boolean alive = true;
        // Up to 100 checks 20 ms apart, about 2 s; each pass rescans every live thread for the
        // NewTokenThread class.
        for (int i = 0; i < 100 && alive; i++) {
            Thread.sleep(20);
            alive = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                alive |= t.getClass().getName().endsWith("TokenManagerImpl$NewTokenThread");
            }
        }
        assertTrue(!alive);
    }
}
