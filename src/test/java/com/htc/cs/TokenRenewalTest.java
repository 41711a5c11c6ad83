package com.htc.cs;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 42: AccountManager asks the authenticator for the token of an HTC Account signed in with
 * Sina Weibo; it signs in again with the stored virtual-account token at the account server (a
 * local replacement on 127.0.0.1) and answers with the new token, which it also stores.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewalTest {

    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop(0);
    }

    @Test
    public void virtualAccountTokenIsRenewed() throws Exception {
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
            byte[] answer = ("{\"AuthToken\":\"fresh-token\",\"AccountId\":\"" + UUID.randomUUID() + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        mServer.start();

        Application app = TriedDevice.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Account account = new Account("weibo-user", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        UserDataHelper.reset();
        UserDataHelper userData = UserDataHelper.get(app, account);
        userData.setUserData("serverUri", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
        userData.setUserData("accountSubType", "com.htc.cn.virtual");
        userData.setVirtualAccountSubType("weibo");
        userData.setUserData("virtualAccountUid", "weibo-uid");
        userData.setVirtualAccountToken("virtual-token");

        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        IdentityAuthenticatorService service = Robolectric.buildService(IdentityAuthenticatorService.class, bind).create().get();
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
        final Bundle[] answer = new Bundle[1];
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, "com.example.caller");
        authenticator.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                answer[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                answer[0] = new Bundle();
                answer[0].putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
            }
        }, account, "default", options);

        assertEquals("fresh-token", answer[0].getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("weibo-uid", login[0].getString("Uid"));
        assertEquals("virtual-token", login[0].getString("AccessToken"));
        assertEquals("fresh-token", accounts.peekAuthToken(account, "default"));
    }
}
