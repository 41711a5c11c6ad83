package com.htc.cs.pns.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.cs.pns.PushProvider;
import com.htc.cs.pns.RegistrationCredentials;
import com.htc.cs.pns.RegistrationInfoHelper;
import com.sun.net.httpserver.HttpServer;
import com.htc.zero.TriedDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Job 47: a registered push client is told to unregister (com.htc.cs.pushclient.UNREGISTER); the
 * service deletes the client at the PNS server (a local replacement on 127.0.0.1), forgets the
 * registration and reports success.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop(0);
    }

    @Test
    public void unregisterDeletesClientAtServer() throws Exception {
        final List<String> requests = new ArrayList<String>();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            }
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
        });
        mServer.start();
        ShadowSystemProperties.override("debug.pns.jpush.uri", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");

        Application app = TriedDevice.setUp();
        RegistrationInfoHelper info = RegistrationInfoHelper.get(app);
        info.setUuid(UUID.randomUUID());
        info.setPushProvider(PushProvider.JPUSH);
        info.setRegCredentials(new RegistrationCredentials("client-1", "key-1"));
        info.setRegistered(true);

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
        long end = System.currentTimeMillis() + 10000;
        while (info.isRegistered() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, requests.size());
        assertEquals("POST /clients/client-1/delete", requests.get(0));
        assertFalse(info.isRegistered());
        assertEquals(1, outcome.size());
    }

    @Test
    public void pushMessageIsDeliveredToListedApps() {
        Application app = TriedDevice.setUp();
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .setClassName(app, "com.htc.cs.pns.receiver.JPushMessageReceiver")
                .putExtra("cn.jpush.android.EXTRA",
                        "{\"__apps\":\"com.example.a,com.example.b\",\"message\":\"COMMENT_NEW\",\"id\":\"42\"}");
        app.sendBroadcast(message);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        List<Intent> delivered = new ArrayList<Intent>();
        for (Intent sent : org.robolectric.Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.htc.cs.pushclient.MESSAGE".equals(sent.getAction())) delivered.add(sent);
        }
        assertEquals(2, delivered.size());
        assertEquals("com.example.a", delivered.get(0).getPackage());
        assertEquals("com.example.b", delivered.get(1).getPackage());
        assertEquals("COMMENT_NEW", delivered.get(1).getStringExtra("message"));
        assertEquals("42", delivered.get(1).getStringExtra("id"));
        assertFalse(delivered.get(1).hasExtra("__apps"));
    }
}
