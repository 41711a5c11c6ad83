package com.htc.zoe.engine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.htc.zoe.IZoe;
import com.htc.zoe.IZoeListener;
import com.htc.zoe.IZoeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 50: a client binds the engine service by its AIDL action and opens a session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineServiceTest {

    @Test
    public void bindByActionOpensSessionThatCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.htc.zoe.IZoe").setPackage(app.getPackageName());
        assertNotNull(app.getPackageManager().resolveService(intent, 0));

        ZoeService service = Robolectric.buildService(ZoeService.class, intent).create().get();
        IZoe zoe = IZoe.Stub.asInterface(service.onBind(intent));
        assertSame(service.onBind(intent), zoe.asBinder());

        IZoeSession session = zoe.newSession(new Binder(), "/assets");
        assertTrue(session instanceof ZoeSession);
        IZoeListener listener = new IZoeListener.Stub() { };
        session.setListener(listener);
        assertSame(listener, ((ZoeSession) session).mZoeListener);
        IBinder sessionBinder = session.asBinder();
        assertSame(session, IZoeSession.Stub.asInterface(sessionBinder));
        session.close();
        session.close();
    }
}
