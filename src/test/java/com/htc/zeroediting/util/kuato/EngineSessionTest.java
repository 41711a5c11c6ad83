/*
 * Opens a session with ZoeSessionHelper on a worker thread while the test thread keeps running the
 * main looper, where the service connection is delivered. It then checks the connection and a
 * theme count of 13. After closeZoeSession it checks that the helper reports no connection and no
 * generator, and that exactly one connection was unbound.
 */
package com.htc.zeroediting.util.kuato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Client side: the editor's session helper binds the engine service, opens a session on it and closes it. */
@RunWith(RobolectricTestRunner.class)
public class EngineSessionTest {

    @Test
    public void sessionIsOpenedOnTheBoundEngineAndClosed() throws Exception {
        Application app = TriedDevice.setUp();
        final ZoeSessionHelper helper = new ZoeSessionHelper(app);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<Void> opened = worker.submit(new Callable<Void>() { // it waits for the connection, off the main thread
            public Void call() throws Exception {
                helper.initZoeSession();
                return null;
            }
        });
        // Idling the main looper lets the bind and its connection callback run. The 10 ms sleep
        // gives the worker time between passes. Without the idling, the worker's wait would not
        // end.
        while (!opened.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // get() rethrows any failure from initZoeSession, wrapped in an ExecutionException, so the
        // test fails on it here.
        opened.get();
        assertTrue(helper.isConnected());
        assertEquals(13, helper.getThemeManager().getThemeCount());

        helper.closeZoeSession();
        assertFalse(helper.isConnected());
        assertNull(helper.getGenerator());
        // One unbound connection: the helper's own, released by closeZoeSession.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        worker.shutdown();
    }
}
