package com.htc.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.cs.identity.activity.ReSignInWithSinaActivity;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.lib1.cs.account.HtcAccountManagerCreator;
import com.htc.zero.TriedDevice;
import com.htc.zero.utils.AccountHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Job 42: the app asks for a new token of its HTC Account (signed in with Sina Weibo) after the
 * server refused the old one; the in-process authenticator signs in again with the stored
 * virtual-account token at the account server (a local replacement on 127.0.0.1), stores the new
 * token and tells the app's receivers, which start the BI upload. When the account server and the
 * virtual-account service (453, "token auth failed") both refuse, the user is asked to sign in again.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewalTest {

    private HttpServer mServer;
    private final List<String> mRequests = new ArrayList<String>();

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

    private Account signedInWithWeibo(Application app) {
        String local = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        IdentityConfigModel.get(app).getConfig().vasBaseUri = local;
        Account account = new Account("weibo-user", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "old-token");
        UserDataHelper.reset();
        UserDataHelper userData = UserDataHelper.get(app, account);
        userData.setUserData("serverUri", local);
        userData.setUserData("accountSubType", "com.htc.cn.virtual");
        userData.setVirtualAccountSubType("weibo");
        userData.setUserData("virtualAccountUid", "weibo-uid");
        userData.setVirtualAccountToken("virtual-token");
        userData.setSinaToken("sina-token");
        return account;
    }

    @Test
    public void renewedTokenIsStoredAndStartsBiUpload() throws Exception {
        final JSONObject[] login = new JSONObject[1];
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/Services/Accounts.svc/Accounts/LoginSocial/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            try {
                login[0] = new JSONObject(body.toString("UTF-8"));
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            }
            reply(exchange, 200, "{\"AuthToken\":\"fresh-token\",\"AccountId\":\"" + UUID.randomUUID() + "\"}");
        });
        mServer.start();
        Application app = TriedDevice.setUp();
        Account account = signedInWithWeibo(app);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String token = new AccountHelper(app).getHtcAuthToken(activity, true, "old-token");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fresh-token", token);
        assertEquals("weibo-uid", login[0].getString("Uid"));
        assertEquals("virtual-token", login[0].getString("AccessToken"));
        assertEquals("fresh-token", AdaptiveAccountManagerCreator.createAsAuthenticator(app).peekAuthToken(account, "default"));
        Intent biSender = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.htc.cs.bi.service.TRIGGER_BI_SENDER".equals(started.getAction())) biSender = started;
        }
        assertNotNull(biSender);
        assertEquals("com.htc.cs.identity.bi.SendBILogService",
                app.getPackageManager().resolveService(biSender, 0).serviceInfo.name);
    }

    @Test
    public void refusedVirtualAccountTokenAsksToSignInAgain() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            synchronized (mRequests) {
                mRequests.add(exchange.getRequestURI().getPath());
            }
            if (exchange.getRequestURI().getPath().endsWith("/LoginSocial/")) {
                reply(exchange, 401, "{\"Code\":2,\"ErrorString\":\"Token expired.\"}");
            } else {
                reply(exchange, 453, "");
            }
        });
        mServer.start();
        Application app = TriedDevice.setUp();
        Account account = signedInWithWeibo(app);
        HtcAccountManager accounts = HtcAccountManagerCreator.get().create(app);
        accounts.invalidateAuthToken("com.htc.cs", "old-token");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.accounts.AccountManagerFuture<android.os.Bundle> future =
                accounts.getAuthToken(account, "default", null, activity, null, null);

        assertEquals(2, mRequests.size());
        assertEquals("/VirtualAccount/servlet/request_token", mRequests.get(1));
        Intent reSignIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReSignInWithSinaActivity.class.getName(), reSignIn.getComponent().getClassName());
        assertFalse(future.isDone());
        assertNull(accounts.peekAuthToken(account, "default"));
    }
}
