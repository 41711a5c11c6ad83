package com.htc.cs.identity.newsletter;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.sun.net.httpserver.HttpServer;
import com.htc.zero.TriedDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 45: opting in to the newsletter (com.htc.cs.identity.SET_NEWS_SUBSCRIPTION) sends the
 * choice with the account's token to the profile service (a local replacement on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {

    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop(0);
    }

    @Test
    public void optInReachesProfileService() throws Exception {
        final List<String> received = new ArrayList<String>();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/Services/Profile.svc/SendEmailAboutProducts/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            synchronized (received) {
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("AuthKey")
                        + " " + body.toString("UTF-8"));
                received.notifyAll();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mServer.start();

        Application app = TriedDevice.setUp();
        Account account = new Account("user@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "account-token");
        UserDataHelper.reset();
        UserDataHelper.get(app, account).setUserData("serverUri", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");

        Intent subscribe = new Intent("com.htc.cs.identity.SET_NEWS_SUBSCRIPTION").setPackage(app.getPackageName());
        subscribe.putExtra("com.htc.cs.identity.SUBSCRIBE", true);
        Robolectric.buildService(SetNewsletterService.class, subscribe).create().startCommand(0, 1);
        synchronized (received) {
            if (received.isEmpty()) received.wait(10000);
        }

        assertEquals(1, received.size());
        String[] request = received.get(0).split(" ", 3);
        assertEquals("POST", request[0]);
        assertEquals("account-token", request[1]);
        assertEquals(true, new JSONObject(request[2]).getBoolean("SendEmailAboutProducts"));
    }
}
