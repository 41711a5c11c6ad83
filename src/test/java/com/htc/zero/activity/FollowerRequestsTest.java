/*
 * Approves a pending follow request end to end against a stub app server. The test fetches the
 * requests through ServerApi and wraps the first as a Requested follower in a PendingRequest, the
 * way the followers page sends it. It then opens FollowerRequestsViewerActivity with that extra,
 * taps done on the row, and checks three things: the stub has granted the follower, the activity
 * finishes, and its result lists the granted id.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.cls.FollowItem;
import com.htc.zero.fragment.ProfileFollowersFragment;
import com.htc.zero.gateway.FollowListListener;
import com.htc.zero.gateway.ServerApi;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The follow requests the app server holds for me, opened in FollowerRequestsViewerActivity
 * as the followers page sends them; approving one grants it on the server and hands it back.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowerRequestsTest {
    /**
     * Created in setUp and stopped in tearDown, giving each test a fresh server.
     */
    private AppServerStub mServer;

    @Before
    public void setUp() throws Exception {
        TriedDevice.setUp();
        mServer = new AppServerStub();
        ZeroSettings.getInstance(RuntimeEnvironment.getApplication()).setServerUri(mServer.url());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void approvingARequestGrantsItOnTheServer() throws Exception {
        // The stub holds one request, from "u7" named Bob Lee.
        mServer.addFollowRequest("u7", "Bob", "Lee");
        final List<FollowItem> requests = new ArrayList<FollowItem>();
        // Only onComplete collects results; errors and server messages are ignored, so a failed
        // fetch shows up as an empty list and requests.get(0) then throws.
        ServerApi.getInstance(RuntimeEnvironment.getApplication()).getFollowers(new FollowListListener() {
            @Override
            public void onComplete(List<FollowItem> list, boolean isAccessRightValid, String nextKey) {
                requests.addAll(list);
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
            }
        }, "me", Arrays.asList(0), null, 100, null);
        // Polls up to 400 rounds of 50 ms, idling the main looper each round so a callback posted
        // there can deliver the list.
        for (int i = 0; i < 400 && requests.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<ProfileFollowersFragment.Follower> followers = new ArrayList<ProfileFollowersFragment.Follower>();
        // The Requested status marks this follower as awaiting approval when the viewer builds its
        // row.
        followers.add(new ProfileFollowersFragment.Follower(requests.get(0), ProfileFollowersFragment.Follower.FollowStatus.Requested));

        // The viewer gets the user's own id "me1" and the single pending follower.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowerRequestsViewerActivity.class)
                .putExtra("MyAccountId", "me1").putExtra("PendingRequest", new ProfileFollowersFragment.PendingRequest(followers));
        ActivityController<FollowerRequestsViewerActivity> controller =
                Robolectric.buildActivity(FollowerRequestsViewerActivity.class, intent).setup();
        FollowerRequestsViewerActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.follower_requests_list_view);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each row's tag holds its view holder, and the first child of its name view is the text
        // view with the full name.
        FollowerRequestsViewerActivity$FollowerAdapter$ViewHolder holder = (FollowerRequestsViewerActivity$FollowerAdapter$ViewHolder) row.getTag();
        assertEquals("Bob Lee", ((TextView) holder.name.getChildAt(0)).getText().toString());

        holder.doneButton.performClick();
        // Granting goes to the server first and the activity finishes afterwards, so finishing is
        // the condition to wait for.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, mServer.followerStatus("u7"));
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result lists exactly the ids that were granted, here only "u7".
        assertEquals(Arrays.asList("u7"), result.getStringArrayListExtra("GrantedFollowerList"));
    }
}
