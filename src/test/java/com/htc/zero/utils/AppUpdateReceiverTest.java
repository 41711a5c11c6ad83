/*
 * Checks that AppUpdateReceiver fetches a new server URI from the base URI endpoint and saves it
 * in ZeroSettings, and that a failed fetch saves AppValues.mServerUri instead. Each test points
 * the static SERVER_URI_FOR_GET_BASE_URI at the stub and sets the stored URI to "stale".
 * waitForServerUri then waits for the stored value to change. tearDown restores the static field.
 */
package com.htc.zero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.htc.zero.TriedDevice;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AppUpdateReceiver: the broadcast re-fetches the base server URI from
 * <server>/Memory/Base/<version>/ and stores it; a failed fetch stores the default.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateReceiverTest {
    private AppServerStub mServer;
    /**
     * The static default is captured when the test instance is created, before any test changes
     * it, so tearDown can put it back and later tests are not affected.
     */
    private final String mDefaultServer = AppValues.SERVER_URI_FOR_GET_BASE_URI;

    @Before
    public void setUp() throws Exception {
        TriedDevice.setUp();
        mServer = new AppServerStub();
    }

    @After
    public void tearDown() {
        mServer.stop();
        AppValues.SERVER_URI_FOR_GET_BASE_URI = mDefaultServer;
    }

    @Test
    public void broadcastStoresTheBaseUriTheServerAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppValues.SERVER_URI_FOR_GET_BASE_URI = mServer.url();
        ZeroSettings.getInstance(context).setServerUri("stale");

        new AppUpdateReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        String stored = waitForServerUri(context, "stale");
        assertEquals(mServer.url(), stored);
        // The request path is built from VERSION_CODE_FOR_GET_BASE_URI, so it has the form
        // /Memory/Base/<version>/.
        assertTrue(mServer.requests().contains("GET /Memory/Base/" + AppValues.VERSION_CODE_FOR_GET_BASE_URI + "/"));
    }

    @Test
    public void unreachableServerFallsBackToTheDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = mServer.url();
        // The url is read first and the stub is stopped next, which leaves an address with nothing
        // listening; tearDown calls stop a second time.
        mServer.stop();
        AppValues.SERVER_URI_FOR_GET_BASE_URI = url;
        ZeroSettings.getInstance(context).setServerUri("stale");

        new AppUpdateReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertEquals(AppValues.mServerUri, waitForServerUri(context, "stale"));
    }

    /**
     * waitForServerUri polls up to 400 times, 50 ms apart, idling the main looper before each
     * read. It returns the first value that differs from old. After about 20 seconds it returns
     * the current value, which may still equal old, and the caller's assertion then fails.
     */
    private static String waitForServerUri(Context context, String old) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String uri = ZeroSettings.getInstance(context).getServerUri();
            if (!old.equals(uri)) {
                return uri;
            }
            Thread.sleep(50);
        }
        return ZeroSettings.getInstance(context).getServerUri();
    }
}
