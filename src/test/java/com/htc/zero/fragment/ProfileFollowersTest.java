/*
 * Opens ProfileActivity at page index 2 through IntentHelper.getProfilePageIntent, against an
 * AppServerStub set as the server uri. setUp also sets the current account id to me1 and registers
 * an account with a token. followersPage waits until the profile pager's item 2 is a
 * ProfileFollowersFragment. The first test adds one follow request, clicks the list's first row,
 * and reads the PendingRequest carried by the intent started for a result. The second test opens
 * an account that has no followers and reads the text of the list's empty view.
 */
package com.htc.zero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.activity.FollowerRequestsViewerActivity;
import com.htc.zero.activity.ProfileActivity;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A follow request notification opens my profile on its followers page, whose first row holds
 * the requests the app server has for me and opens FollowerRequestsViewerActivity with them. Another
 * account's followers page with no followers says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowersTest {
    private AppServerStub mServer;

    @Before
    public void setUp() throws Exception {
        TriedDevice.setUp();
        mServer = new AppServerStub();
        Application app = RuntimeEnvironment.getApplication();
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        // The first test opens profile me1, the same id as set here, while the second test opens
        // u42, a different account.
        ZeroSettings.getInstance(app).setAccountId("me1");
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void followRequestNotificationOpensTheFollowersPage() throws Exception {
        mServer.addFollowRequest("u7", "Bob", "Lee");
        Intent intent = IntentHelper.getProfilePageIntent(RuntimeEnvironment.getApplication(), "me1", "Ann", 2)
                .putExtra("is_from", "FollowRequest");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileFollowersFragment followers = followersPage(controller);
        // Polls up to 400 times, 50 ms apart, idling the looper each round, until the followers
        // list has an adapter.
        for (int i = 0; i < 400 && followers.mFollowersView.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // row 0: the pending requests, which open the requests screen
        followers.mFollowersView.getAdapter().getView(0, null, followers.mFollowersView).performClick();
        // The click starts the requests screen for a result, so the intent is read from the
        // activity's shadow, not the application's.
        Intent requests = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(FollowerRequestsViewerActivity.class.getName(), requests.getComponent().getClassName());
        ProfileFollowersFragment.PendingRequest pending = (ProfileFollowersFragment.PendingRequest) requests.getSerializableExtra("PendingRequest");
        assertEquals(1, pending.getSize());
        // The one request comes from u7, and its name is the first and last name joined by a
        // space.
        assertEquals("Bob Lee", pending.getItem(0).getName());
    }

    @Test
    public void emptyFollowersOfAnotherAccountSaySo() throws Exception {
        mServer.addAccount("u42", "bob@example.com", "Bob", "Lee");
        Intent intent = IntentHelper.getProfilePageIntent(RuntimeEnvironment.getApplication(), "u42", "Bob", 2);
        ProfileFollowersFragment followers = followersPage(Robolectric.buildActivity(ProfileActivity.class, intent).setup());
        // With no followers there are no rows to wait for, so the appearance of the empty view
        // ends the wait.
        for (int i = 0; i < 400 && followers.mFollowersView.getEmptyView() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup empty = (ViewGroup) followers.mFollowersView.getEmptyView();
        assertEquals("This person has no followers yet", ((TextView) empty.getChildAt(0)).getText().toString());
    }

    private ProfileFollowersFragment followersPage(ActivityController<ProfileActivity> controller) throws Exception {
        Fragment page = controller.get().getFragmentManager().findFragmentById(R.id.container_fragment);
        assertTrue(page instanceof ProfileFragment);
        ProfileFragment profile = (ProfileFragment) page;
        // The pager fills its pages later, so the loop idles and retries. The cast after it fails
        // if item 2 is some other fragment type.
        for (int i = 0; i < 400 && !(profile.mPagerAdapter.getItem(2) instanceof ProfileFollowersFragment); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (ProfileFollowersFragment) profile.mPagerAdapter.getItem(2);
    }
}
