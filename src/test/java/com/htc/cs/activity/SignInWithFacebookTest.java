package com.htc.cs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.htc.cs.R;
import com.htc.cs.identity.FacebookCredentials;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.zero.TriedDevice;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Job 41, Facebook: the account server (a local replacement on 127.0.0.1) refuses the Facebook
 * token the user signed in with; the sign-in screen ends with a message instead of staying blank.
 * The Facebook SDK stand-in never logs in, so the test hands the session's credentials to the
 * screen's session callback as the SDK would.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInWithFacebookTest {

    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Test
    public void refusedFacebookTokenEndsWithMessage() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String local = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        final UUID dataCenter = UUID.randomUUID();
        mServer.createContext("/Services/Configuration.svc/RegionsV2/", exchange -> reply(exchange, 200,
                "{\"DataCenters\":{\"Results\":[{\"Id\":\"" + dataCenter + "\",\"ServiceUri\":\"" + local + "\"}]},"
                        + "\"Regions\":{\"Results\":[{\"Id\":\"" + UUID.randomUUID() + "\",\"Name\":\"United States\","
                        + "\"CountryCode\":\"US\",\"DataCenterId\":\"" + dataCenter + "\"}]}}"));
        final String[] login = new String[1];
        mServer.createContext("/Services/Accounts.svc/Accounts/LoginWithFacebook/", exchange -> {
            login[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, 400, "{\"Code\":4,\"ErrorString\":\"Invalid Facebook token.\"}");
        });
        mServer.start();
        Application app = TriedDevice.setUp();
        IdentityConfigModel.get(app).overrideBaseUri(local);

        // Restored screen: the SDK stand-in's failing log-in is not started again.
        SignInWithFacebookActivity screen = Robolectric.buildActivity(SignInWithFacebookActivity.class,
                new Intent(app, SignInWithFacebookActivity.class)).create(new Bundle()).start().resume().get();
        new SignInWithFacebookSessionStatusCallback(screen, screen)
                .onCredentialsReady(new FacebookCredentials("Facebook User", "fb-uid", "fb-token"));
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(login[0], login[0].contains("fb-token"));
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.toast_txt_error_general_failure), ShadowToast.getTextOfLatestToast());
    }
}
