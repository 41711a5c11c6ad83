/*
 * Starts a local AccountServerStub, signs a virtual account in against it, then runs
 * SetNewsletterService with the subscribe flag and polls the stub's request log until the profile
 * POST shows up. The assertion reads the JSONObject the stub handed back for the account, so it
 * passes only if the request changed that record on the server side.
 */
package com.htc.cs.identity.newsletter;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.workflow.SignInWithVirtualAccountWorkflow;
import com.htc.zero.TriedDevice;

import example.server.AccountServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opting in to the newsletter (com.htc.cs.identity.SET_NEWS_SUBSCRIPTION) sends the
 * choice with the account's token to the profile service (the stand-in AccountServerStub).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {

    /**
     * Kept in a field so tearDown can stop the server even when the test fails partway.
     */
    private AccountServerStub mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop();
    }

    @Test
    public void optInReachesProfileService() throws Exception {
        mServer = new AccountServerStub();
        JSONObject account = mServer.createAccount("user-uid", "user-token");
        Application app = TriedDevice.setUp();
        // Must come before sign-in so the workflow's requests go to the stub and not to the
        // configured base URI.
        IdentityConfigModel.get(app).overrideBaseUri(mServer.url());
        new SignInWithVirtualAccountWorkflow(app, false, "user-uid", "user@example.com", "user-token", null).execute();

        Intent subscribe = new Intent("com.htc.cs.identity.SET_NEWS_SUBSCRIPTION").setPackage(app.getPackageName());
        subscribe.putExtra("com.htc.cs.identity.SUBSCRIBE", true);
        Robolectric.buildService(SetNewsletterService.class, subscribe).create().startCommand(0, 1);
        // The service posts from another thread; polling gives up after 20 s and the assertion
        // below then reports the failure.
        long end = System.currentTimeMillis() + 20000;
        while (!mServer.requests().contains("POST /Services/Profile.svc/SendEmailAboutProducts/")
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // Holds only if the stub writes the request's choice into the very object createAccount
        // returned.
        assertTrue(account.getBoolean("SendEmailAboutProducts"));
    }
}
