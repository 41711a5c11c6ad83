/*
 * Tests token renewal for an account whose user data marks it as a virtual-subtype account. A
 * shared helper signs the account in with an old token and the virtual-account tokens stored as
 * user data. The first test has the server hold a matching account and checks that the new token
 * is stored and a BI upload service is started. The second test leaves the server without the
 * account. It then checks the exact requests sent, the re-sign-in screen that opens and that the
 * token request stays pending.
 */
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

import example.server.AccountServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The app asks for a new token of its HTC Account (signed in with Sina Weibo) after the
 * server refused the old one; the in-process authenticator signs in again with the stored
 * virtual-account token at the account server (the stand-in AccountServerStub), stores the new
 * token and tells the app's receivers, which start the BI upload. When the account server holds no
 * such account and the virtual-account service can't check the Sina token, the user is asked to
 * sign in again.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewalTest {

    /**
     * A fresh server per test, created before the device is set up and stopped after the test.
     */
    private AccountServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new AccountServerStub();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Points the virtual-account base URI at the server, adds the account with no password, and
     * stores "old-token" as its "default" token. It then writes the user data that marks the
     * account as a virtual weibo account with its uid and tokens.
     */
    private Account signedInWithWeibo(Application app) {
        String local = mServer.url();
        IdentityConfigModel.get(app).getConfig().vasBaseUri = local;
        Account account = new Account("weibo-user", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "old-token");
        // reset is called before get, so the user data written below goes through a helper
        // obtained after the reset.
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
        // The server must hold the uid and virtual token before renewal, so the sign-in succeeds.
        mServer.createAccount("weibo-uid", "virtual-token");
        Application app = TriedDevice.setUp();
        Account account = signedInWithWeibo(app);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks for a new token in place of "old-token", passing an activity the flow can use.
        String token = new AccountHelper(app).getHtcAuthToken(activity, true, "old-token");
        shadowOf(Looper.getMainLooper()).idle();

        // The server records which uid each issued token belongs to, so this confirms the token
        // was issued to this account.
        assertEquals("weibo-uid", mServer.holderOf(token));
        assertEquals(token, AdaptiveAccountManagerCreator.createAsAuthenticator(app).peekAuthToken(account, "default"));
        Intent biSender = null;
        // Drains every started service and keeps the last one with the BI trigger action.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.htc.cs.bi.service.TRIGGER_BI_SENDER".equals(started.getAction())) biSender = started;
        }
        assertNotNull(biSender);
        assertEquals("com.htc.cs.identity.bi.SendBILogService",
                app.getPackageManager().resolveService(biSender, 0).serviceInfo.name);
    }

    @Test
    public void refusedVirtualAccountTokenAsksToSignInAgain() throws Exception {
        Application app = TriedDevice.setUp();
        Account account = signedInWithWeibo(app);
        HtcAccountManager accounts = HtcAccountManagerCreator.get().create(app);
        // The old token is invalidated so getAuthToken cannot return the cached value.
        accounts.invalidateAuthToken("com.htc.cs", "old-token");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.accounts.AccountManagerFuture<android.os.Bundle> future =
                accounts.getAuthToken(account, "default", null, activity, null, null);

        // Exactly these two requests, in this order: the social sign-in first, then the
        // virtual-account token check.
        assertEquals(Arrays.asList("POST /Services/Accounts.svc/Accounts/LoginSocial/",
                "GET /VirtualAccount/servlet/request_token"), mServer.requests());
        Intent reSignIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReSignInWithSinaActivity.class.getName(), reSignIn.getComponent().getClassName());
        // The future stays pending while the re-sign-in screen is open, and no token is stored.
        assertFalse(future.isDone());
        assertNull(accounts.peekAuthToken(account, "default"));
    }
}
