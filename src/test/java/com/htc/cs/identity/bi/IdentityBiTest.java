/*
 * Stores two identity BI events through BIProviderHelper on a device whose active network is
 * connected Wi-Fi. It then starts SendBILogService with the force-send action. The server records
 * each uploaded event. The test polls the stored event count until both events are present and
 * again until none remain, then checks what the server got and in what order.
 */
package com.htc.cs.identity.bi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.zero.TriedDevice;

import example.server.AccountServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * Identity BI events stored through BIProvider are uploaded by SendBILogService to the
 * BI endpoint (the stand-in AccountServerStub, which keeps what it gets) and then removed.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityBiTest {

    /**
     * Null until the test creates it, so tearDown only stops a server that exists.
     */
    private AccountServerStub mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop();
    }

    @Test
    public void storedEventsAreUploadedThenRemoved() throws Exception {
        mServer = new AccountServerStub();
        Application app = TriedDevice.setUp();
        IdentityConfigModel.get(app).overrideBaseUri(mServer.url());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network is set before any events are sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        BIProviderHelper.insert(app, "SIGNIN_FACEBOOK");
        // A key and value passed with the event are uploaded appended to its type, giving
        // "FLOW_COMPLETED;ServiceName=com.example.caller".
        BIProviderHelper.insert(app, "FLOW_COMPLETED", "ServiceName", "com.example.caller");
        // The count is polled instead of read once, so the test waits until both rows can be seen.
        waitFor(() -> BIProviderHelper.getEventDataCount(app) == 2);

        Intent send = new Intent("com.htc.cs.bi.service.FORCE_SEND_BI_LOG").setPackage(app.getPackageName());
        // Creates the service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(SendBILogService.class, send).create().startCommand(0, 1);
        // The count dropping to 0 is what shows the events were removed after upload.
        waitFor(() -> BIProviderHelper.getEventDataCount(app) == 0);

        List<JSONObject> events = mServer.events();
        assertEquals(2, events.size());
        assertEquals("SIGNIN_FACEBOOK", events.get(0).getString("eventtype"));
        assertEquals("FLOW_COMPLETED;ServiceName=com.example.caller", events.get(1).getString("eventtype"));
    }

    /**
     * Checks the condition every 20 ms for up to 20 seconds and throws an AssertionError once the
     * deadline has passed.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
