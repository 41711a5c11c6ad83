/*
 * Two tests. The first adds a client to the stub, points the JPUSH endpoint at it through a system
 * property, and seeds RegistrationInfoHelper with that client's id and key so the device looks
 * registered. It then runs UnregistrationService, waits for the registered flag to clear, and
 * checks the stub holds no clients, the flag is off and one success broadcast came in. The second
 * sends a raw push broadcast to JPushMessageReceiver and checks that it sends one MESSAGE
 * broadcast to each package named in "__apps", carrying the remaining fields as extras.
 */
package com.htc.cs.pns.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.cs.pns.PushProvider;
import com.htc.cs.pns.RegistrationCredentials;
import com.htc.cs.pns.RegistrationInfoHelper;
import com.htc.zero.TriedDevice;

import example.server.AccountServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A registered push client is told to unregister (com.htc.cs.pushclient.UNREGISTER); the
 * service deletes the client at the PNS server (the stand-in AccountServerStub, holding the client
 * as its registration left it), forgets the registration and reports success.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * Only the first test creates it; tearDown skips the stop when it is null.
     */
    private AccountServerStub mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop();
    }

    @Test
    public void unregisterDeletesClientAtServer() throws Exception {
        mServer = new AccountServerStub();
        JSONObject client = mServer.addClient(new JSONObject().put("push_provider", "JPUSH"));
        // Set before the service runs so its PNS requests go to the stub.
        ShadowSystemProperties.override("debug.pns.jpush.uri", mServer.url());

        Application app = TriedDevice.setUp();
        RegistrationInfoHelper info = RegistrationInfoHelper.get(app);
        info.setUuid(UUID.randomUUID());
        info.setPushProvider(PushProvider.JPUSH);
        // Taken from the stub's own client record, so the delete request names a client the stub
        // really holds.
        info.setRegCredentials(new RegistrationCredentials(client.getString("reg_id"), client.getString("reg_key")));
        info.setRegistered(true);

        // Guarded by its own lock because the receiver callback and the test thread both touch it.
        final List<String> outcome = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (outcome) {
                    outcome.add(intent.getAction());
                }
            }
        }, new IntentFilter("com.htc.cs.pushclient.UNREGISTRATION_SUCCESSED"));

        Intent unregister = new Intent("com.htc.cs.pushclient.UNREGISTER").setPackage(app.getPackageName());
        Robolectric.buildService(UnregistrationService.class, unregister).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        // Waits on the flag alone; the success broadcast is counted only after the main looper is
        // idled below.
        while (info.isRegistered() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Robolectric runs registered receivers on the main looper, so without this idle the
        // outcome list could still be empty.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(mServer.clients().isEmpty());
        assertFalse(info.isRegistered());
        assertEquals(1, outcome.size());
    }

    @Test
    public void pushMessageIsDeliveredToListedApps() {
        Application app = TriedDevice.setUp();
        // An explicit class target sends it straight to the receiver; the EXTRA value is the JSON
        // payload as one string.
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .setClassName(app, "com.htc.cs.pns.receiver.JPushMessageReceiver")
                .putExtra("cn.jpush.android.EXTRA",
                        "{\"__apps\":\"com.example.a,com.example.b\",\"message\":\"COMMENT_NEW\",\"id\":\"42\"}");
        app.sendBroadcast(message);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        List<Intent> delivered = new ArrayList<Intent>();
        // The recorded broadcasts include the incoming message too, so filtering by action keeps
        // only the forwarded ones.
        for (Intent sent : org.robolectric.Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.htc.cs.pushclient.MESSAGE".equals(sent.getAction())) delivered.add(sent);
        }
        // "__apps" names two packages, so two broadcasts are expected, in list order, each
        // addressed to one package.
        assertEquals(2, delivered.size());
        assertEquals("com.example.a", delivered.get(0).getPackage());
        assertEquals("com.example.b", delivered.get(1).getPackage());
        assertEquals("COMMENT_NEW", delivered.get(1).getStringExtra("message"));
        assertEquals("42", delivered.get(1).getStringExtra("id"));
        // The routing key is stripped from the forwarded extras.
        assertFalse(delivered.get(1).hasExtra("__apps"));
    }
}
