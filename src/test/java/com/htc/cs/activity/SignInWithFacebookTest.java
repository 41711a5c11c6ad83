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

import example.server.AccountServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook: the account server (the stand-in AccountServerStub, which holds no account of
 * this Facebook user) refuses the Facebook token the user signed in with; the sign-in screen ends
 * with a message instead of staying blank. The Facebook SDK stand-in never logs in, so the test hands the session's credentials to the
 * screen's session callback as the SDK would.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInWithFacebookTest {

    private AccountServerStub mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop();
    }

    @Test
    public void refusedFacebookTokenEndsWithMessage() throws Exception {
        mServer = new AccountServerStub();
        Application app = TriedDevice.setUp();
        IdentityConfigModel.get(app).overrideBaseUri(mServer.url());

        // Restored screen: the SDK stand-in's failing log-in is not started again.
        SignInWithFacebookActivity screen = Robolectric.buildActivity(SignInWithFacebookActivity.class,
                new Intent(app, SignInWithFacebookActivity.class)).create(new Bundle()).start().resume().get();
        new SignInWithFacebookSessionStatusCallback(screen, screen)
                .onCredentialsReady(new FacebookCredentials("Facebook User", "fb-uid", "fb-token"));
        long end = System.currentTimeMillis() + 20000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(mServer.requests().contains("POST /Services/Accounts.svc/Accounts/LoginWithFacebook/"));
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.toast_txt_error_general_failure), ShadowToast.getTextOfLatestToast());
    }
}
