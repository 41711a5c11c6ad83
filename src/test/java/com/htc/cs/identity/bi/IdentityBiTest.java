package com.htc.cs.identity.bi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.htc.zero.TriedDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 46: identity BI events stored through BIProvider are uploaded by SendBILogService to the
 * BI endpoint (a local replacement on 127.0.0.1 that stores what it gets) and then removed.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityBiTest {

    private HttpServer mServer;
    private final List<String> mPushed = new ArrayList<String>();

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop(0);
    }

    private static void reply(HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Test
    public void storedEventsAreUploadedThenRemoved() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/Services/Accounts.svc/DeviceEvents/GetPolicy/", exchange -> reply(exchange, "1"));
        mServer.createContext("/Services/Accounts.svc/DeviceEvents/Push/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String json = body.toString("UTF-8");
            synchronized (mPushed) {
                mPushed.add(json);
            }
            try {
                reply(exchange, String.valueOf(new JSONObject(json).getJSONArray("EventData").length()));
            } catch (org.json.JSONException e) {
                exchange.sendResponseHeaders(400, -1);
            }
        });
        mServer.start();

        Application app = TriedDevice.setUp();
        IdentityConfigModel.get(app).overrideBaseUri("http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        BIProviderHelper.insert(app, "SIGNIN_FACEBOOK");
        BIProviderHelper.insert(app, "FLOW_COMPLETED", "ServiceName", "com.example.caller");
        waitFor(() -> BIProviderHelper.getEventDataCount(app) == 2);

        Intent send = new Intent("com.htc.cs.bi.service.FORCE_SEND_BI_LOG").setPackage(app.getPackageName());
        Robolectric.buildService(SendBILogService.class, send).create().startCommand(0, 1);
        waitFor(() -> BIProviderHelper.getEventDataCount(app) == 0);

        assertEquals(1, mPushed.size());
        org.json.JSONArray events = new JSONObject(mPushed.get(0)).getJSONArray("EventData");
        assertEquals("SIGNIN_FACEBOOK", events.getJSONObject(0).getString("eventtype"));
        assertEquals("FLOW_COMPLETED;ServiceName=com.example.caller", events.getJSONObject(1).getString("eventtype"));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
