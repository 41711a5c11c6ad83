/*
 * Binds the engine service by the action com.htc.zoe.IZoe within the app's own package and wraps
 * the binder with IZoe.Stub.asInterface. On one session it checks the theme manager: 13 themes,
 * the first is zoe:theme:zero, and an unknown URI gives null. It then renders two photos with the
 * clean theme and checks the script's selections and playback time. The serialized text goes to a
 * generator from a second session, whose callbacks resolve paths from the same map. The restored
 * script must serialize the same and play for the same time.
 */
package com.htc.zoe.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.htc.zero.TriedDevice;
import com.htc.zeroediting.util.kuato.KuatoMediaItem;
import com.htc.zoe.IGenerator;
import com.htc.zoe.IMarshallingCallbacks;
import com.htc.zoe.IMediaItem;
import com.htc.zoe.IMusicItem;
import com.htc.zoe.IScript;
import com.htc.zoe.IThemeManager;
import com.htc.zoe.IZoe;
import com.htc.zoe.IZoeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A client binds the engine service by its AIDL action and opens a session; the generator
 * renders its media items into a script, which is serialized and restored from its text.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineServiceTest {

    @Test
    public void boundEngineRendersAScriptThatRestores() throws Exception {
        Application app = TriedDevice.setUp();
        final IZoe[] zoe = new IZoe[1];
        app.bindService(new Intent("com.htc.zoe.IZoe").setPackage(app.getPackageName()), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                zoe[0] = IZoe.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so it must run before zoe[0] is
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(zoe[0]);

        IZoeSession session = zoe[0].newSession(new Binder(), "/assets");
        IThemeManager themes = session.getThemeManager();
        assertEquals(13, themes.getThemeCount());
        assertEquals("zoe:theme:zero", themes.getTheme(0).getUri());
        assertNull(themes.findTheme("zoe:theme:none"));

        IGenerator generator = session.getGenerator();
        generator.useTheme(themes.findTheme("zoe:theme:clean"));
        // The map is keyed by path, so the restore callback returns the very items the script was
        // rendered from.
        final Map<String, IMediaItem> media = new HashMap<String, IMediaItem>();
        for (String photo : new String[] {"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"}) {
            media.put(photo, new KuatoMediaItem(photo, 1));
        }
        // The order is a then b; selection index 1 being b shows that the script keeps this order.
        generator.setMediaList(Arrays.asList(media.get("/sdcard/DCIM/a.jpg"), media.get("/sdcard/DCIM/b.jpg")));
        IScript script = generator.renderToScript();
        assertEquals(2, script.getMediaItemContentSelectionCount());
        assertEquals("/sdcard/DCIM/b.jpg", script.getMediaItemContentSelectionId(1));
        // Each photo lasts KuatoEngine.PHOTO_MS, so two photos give twice that.
        assertEquals(2 * KuatoEngine.PHOTO_MS, script.getPlaybackTimeMs());

        // A fresh session's generator does the restore, so the result depends only on the
        // serialized text and the callbacks.
        IScript restored = zoe[0].newSession(new Binder(), "/assets").getGenerator()
                .initializeFromScript(script.serialize(), new IMarshallingCallbacks.Stub() {
                    public IMediaItem loadMediaItem(String path) {
                        return media.get(path);
                    }

                    // No music item was set on the generator, so this callback gives none.
                    public IMusicItem loadMusicItem(String path) {
                        return null;
                    }
                });
        // Equal serializations show that the round trip through text loses nothing the script
        // writes out.
        assertEquals(script.serialize(), restored.serialize());
        assertEquals(script.getPlaybackTimeMs(), restored.getPlaybackTimeMs());
        session.close();
    }
}
