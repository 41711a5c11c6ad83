/*
 * Exercises the account authenticator service and the screens around it against a local
 * AccountServerStub. One test binds the authenticator through its service and asks it to add an
 * account; the returned intent is followed through each activity down to the sign-in layout.
 * Another passes credentials directly and checks the stored account, a preference flag and a
 * push-registration service start. The remaining tests call IdentityAuthenticator directly while
 * an account already exists. The last test starts the flow through the account manager from an
 * activity and leaves the screen before finishing.
 */
package com.htc.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.htc.cs.activity.AddAccountActivity;
import com.htc.cs.activity.AddAccountAuthenticatorActivity;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.zero.TriedDevice;

import example.server.AccountServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AccountManager asks the HTC Account authenticator to add an account; its intent opens
 * the authenticator activity, which starts the add-account screen, which shows the sign-in
 * choices. The account servers are the stand-in AccountServerStub, holding no account.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    /**
     * A fresh server for each test, created in setUp and stopped in tearDown.
     */
    private AccountServerStub mServer;

    @Before
    public void setUp() throws Exception {
        // The server exists before the device is set up, so its URL is available to the two
        // configuration writes that follow.
        mServer = new AccountServerStub();
        Application app = TriedDevice.setUp();
        // The server URL is written both to the global setting and to IdentityConfigModel, so the
        // code under test finds it whichever source it reads.
        Settings.Global.putString(app.getContentResolver(), "dm.baseuri", mServer.url());
        IdentityConfigModel.get(app).overrideBaseUri(mServer.url());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void addAccountShowsSignInScreen() throws Exception {
        Application app = TriedDevice.setUp();
        // The account manager permission is granted before the service is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);

        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // This check only passes if the package declares a service that answers the authenticator
        // intent.
        assertNotNull(app.getPackageManager().resolveService(bind, 0));
        IdentityAuthenticatorService service = Robolectric.buildService(IdentityAuthenticatorService.class, bind).create().get();
        // The binder returned by onBind is wrapped as the authenticator's AIDL interface and
        // called in-process.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));

        // A one-element array, so the anonymous callback can hand its result back to the test.
        final Bundle[] answer = new Bundle[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                answer[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // An error is still turned into a bundle; getParcelable then finds no intent and
                // the test fails on the next lines instead of here.
                answer[0] = new Bundle();
                answer[0].putInt(AccountManager.KEY_ERROR_CODE, errorCode);
            }
        };
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, "com.example.caller");
        // The account type is passed with a null auth token type and null required features.
        authenticator.addAccount(response, "com.htc.cs", null, null, options);

        // The result must carry an intent; its action names the authenticator's add-account
        // screen.
        Intent flow = answer[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals("com.htc.cs.identity.AUTHENTICATOR_ADD_ACCOUNT", flow.getAction());

        AddAccountAuthenticatorActivity authActivity =
                Robolectric.buildActivity(AddAccountAuthenticatorActivity.class, flow).setup().get();
        // Setting up the authenticator activity immediately starts the next screen, which this
        // line picks up.
        Intent addAccount = shadowOf(authActivity).getNextStartedActivity();
        assertEquals("com.htc.cs.identity.ADD_ACCOUNT", addAccount.getAction());

        AddAccountActivity activity = Robolectric.buildActivity(AddAccountActivity.class, addAccount).setup().get();
        // Runs the work posted to the main looper before the sign-in layouts are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View facebook = activity.findViewById(R.id.layout_sign_in_facebook);
        assertNotNull(facebook);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        // The layout_sign_in_google view is not visible on this screen.
        assertTrue(activity.findViewById(R.id.layout_sign_in_google).getVisibility() != View.VISIBLE);
    }

    @Test
    public void signInReachesAppReceiversThenPushRegisters() throws Exception {
        Application app = TriedDevice.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The system reads the manifest's authenticator service: this app authenticates HTC Accounts.
        shadowOf(AccountManager.get(app)).addAuthenticator(
                new AuthenticatorDescription("com.htc.cs", app.getPackageName(), 0, 0, 0, 0));

        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        IdentityAuthenticatorService service = Robolectric.buildService(IdentityAuthenticatorService.class, bind).create().get();
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
        final Bundle[] answer = new Bundle[1];
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, "com.example.caller");
        // This request type, together with a name and password, asks the authenticator to add the
        // account without showing any screen.
        options.putString("requestType", "addAccountFromCredentials");
        options.putString(AccountManager.KEY_ACCOUNT_NAME, "user@example.com");
        options.putString(AccountManager.KEY_PASSWORD, "password-hash");
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                answer[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Any error callback fails the test with its code and message.
                throw new AssertionError(errorCode + ": " + errorMessage);
            }
        }, "com.htc.cs", null, null, options);
        // Runs the posted work, including broadcasts to receivers, before checking results.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one account of the type exists after the call.
        assertEquals(1, com.htc.cs.comm.account.AdaptiveAccountManagerCreator.create(app, "com.htc.cs")
                .getAccountsByType("com.htc.cs").length);
        assertTrue(app.getSharedPreferences("account_prefs", android.content.Context.MODE_PRIVATE)
                .getBoolean("accountExisted", false));
        Intent register = null;
        // Drains every started service and keeps the last one with the REGISTER action.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.htc.cs.pushclient.REGISTER".equals(started.getAction())) register = started;
        }
        assertNotNull(register);
        // The register intent must resolve to the named registration service declared by the
        // package.
        assertEquals("com.htc.cs.pns.service.RegistrationService",
                app.getPackageManager().resolveService(register, 0).serviceInfo.name);
    }

    @Test
    public void addAccountRefusedWhileAccountExists() throws Exception {
        Application app = TriedDevice.setUp();
        // An account of the type is added first through the authenticator-side manager.
        com.htc.cs.comm.account.AdaptiveAccountManagerCreator.createAsAuthenticator(app)
                .addAccountExplicitly(new android.accounts.Account("user@example.com", "com.htc.cs"), null, null);

        final Bundle[] answer = new Bundle[1];
        // IdentityAuthenticator is called directly here, so the callback must be wrapped in an
        // AccountAuthenticatorResponse.
        android.accounts.AccountAuthenticatorResponse response = new android.accounts.AccountAuthenticatorResponse(
                new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle value) {
                        answer[0] = value;
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, "com.example.caller");
        Bundle result = new IdentityAuthenticator(app).addAccount(response, "com.htc.cs", null, null, options);

        // The cancel error is accepted whether it is returned directly or delivered through the
        // response callback.
        Bundle error = result != null ? result : answer[0];
        assertEquals(AccountManager.ERROR_CODE_CANCELED, error.getInt(AccountManager.KEY_ERROR_CODE));
    }

    @Test
    public void addAccountFromCredentialsFailsWhenAddIsRefused() throws Exception {
        Application app = TriedDevice.setUp();
        // The existing account is stored with a password, through create instead of
        // createAsAuthenticator.
        com.htc.cs.comm.account.AdaptiveAccountManagerCreator.create(app, "com.htc.cs")
                .addAccountExplicitly(new android.accounts.Account("user@example.com", "com.htc.cs"), "old-hash", null);

        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, "com.example.caller");
        options.putString("requestType", "addAccountFromCredentials");
        options.putString(AccountManager.KEY_ACCOUNT_NAME, "user@example.com");
        options.putString(AccountManager.KEY_PASSWORD, "password-hash");
        Bundle result = new IdentityAuthenticator(app).addAccount(new android.accounts.AccountAuthenticatorResponse(
                new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle value) {
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                }), "com.htc.cs", null, null, options);

        // The refusal here must come back as the return value with a bad-arguments code, not
        // through the callback.
        assertNotNull(result);
        assertEquals(AccountManager.ERROR_CODE_BAD_ARGUMENTS, result.getInt(AccountManager.KEY_ERROR_CODE));
    }

    @Test
    public void addAccountFromAppEndsWhenScreenIsLeft() throws Exception {
        Application app = TriedDevice.setUp();
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Passing the caller activity makes the flow start its intent from that activity, which
        // the next line reads.
        android.accounts.AccountManagerFuture<Bundle> future = com.htc.lib1.cs.account.HtcAccountManagerCreator.get()
                .create(app).addAccount("com.htc.cs", null, null, null, caller, null, null);

        Intent flow = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.htc.cs.identity.AUTHENTICATOR_ADD_ACCOUNT", flow.getAction());
        org.robolectric.android.controller.ActivityController<AddAccountAuthenticatorActivity> screen =
                Robolectric.buildActivity(AddAccountAuthenticatorActivity.class, flow).setup();
        assertEquals("com.htc.cs.identity.ADD_ACCOUNT", shadowOf(screen.get()).getNextStartedActivity().getAction());

        // Finishing the authenticator screen must cancel the pending request.
        screen.get().finish();
        try {
            // Waits up to one second; a timeout or any other error escapes the catch and fails the
            // test.
            future.getResult(1, java.util.concurrent.TimeUnit.SECONDS);
            throw new AssertionError("expected a cancel");
        } catch (android.accounts.OperationCanceledException expected) {
            // the user left the add-account screen
        }
    }
}
