/*
 * Launches the home activity with extras that name the collaboration viewer page and collaboration
 * c1, which an AppServerStub holds, and checks what the viewer shows. setUp points ZeroSettings at
 * the stub, registers an account with an auth token, and registers a CollaborateService binder for
 * bindService; tearDown stops the stub. The test stores c1 with two collaborators, then idles the
 * main looper until the clips list and the collaborators adapter both exist. It then checks the
 * POST to the API path, the title, the tab counts, and the text of each clips row.
 */
package com.htc.zero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.services.CollaborateService;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zero.view.ClipsView;

import example.server.AppServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home activity, asked for the collaboration viewer of a collaboration the app server
 * holds, shows its clips and its collaborators.
 */
@RunWith(RobolectricTestRunner.class)
public class CollaborationViewerTest {
    private AppServerStub mServer;

    @Before
    public void setUp() throws Exception {
        TriedDevice.setUp();
        mServer = new AppServerStub();
        Application app = RuntimeEnvironment.getApplication();
        // The server uri is set before any activity is built, so requests made during setup go to
        // the stub.
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        // The account gets a token of type default, so code that asks the account manager for that
        // token type receives one.
        accounts.setAuthToken(account, "default", "token");
        // Robolectric binds no service by itself: hand out the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CollaborateService.class),
                new CollaborateService.CollaborateBinder(Robolectric.setupService(CollaborateService.class)));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void viewerShowsClipsAndCollaborators() throws Exception {
        // Collaborators are keyed by id, and the current user's entry sits under me. Ann has two
        // files and Bob has one, and the counts checked below depend on this.
        mServer.putCollaboration("c1", new JSONObject()
                .put("metadata", new JSONObject().put("title", "Picnic").put("owner", "u1"))
                .put("me", collaborator("u1", "owner", "Ann", "f1", "f2"))
                .put("u2", collaborator("u2", "join", "Bob", "f3")));

        Application app = RuntimeEnvironment.getApplication();
        // All three extras go on the launch intent, so they are already in place when setup
        // creates the activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("target-page", "CollaborationViewer").putExtra("COLLABORATION_EVENT", "c1")
                .putExtra("view_assign", 0);
        try (ActivityController<ZeroMainActivity> controller =
                Robolectric.buildActivity(ZeroMainActivity.class, intent).setup()) {
            Fragment current = controller.get().getFragmentHelper().getCurrentFragment();
            assertTrue(current instanceof CollaborationViewerFragment);
            CollaborationViewerFragment viewer = (CollaborationViewerFragment) current;
            // Polls up to 400 times, 50 ms apart, idling the looper each round, until both pages
            // and their adapters exist. A timeout does not fail here; the assertions below catch
            // it.
            for (int i = 0; i < 400 && !(clipsPage(viewer) != null && clipsPage(viewer).getAdapter() != null
                    && collaboratorsPage(viewer) != null && collaboratorsPage(viewer).mAdapter != null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(mServer.requests().contains("POST /api/"));
            assertEquals("Picnic", viewer.getCollaborateEvent().getTitle());
            // Tab 0 counts the three files f1, f2 and f3, and tab 2 counts the two collaborators.
            assertEquals(3, viewer.getTabCount(0));
            assertEquals(2, viewer.getTabCount(2));
            // The clips page: one row per collaborator, with the name and the count of clips.
            ListAdapter rows = clipsPage(viewer).getAdapter();
            assertEquals(2, rows.getCount());
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < rows.getCount(); i++) {
                // getView with a null convertView builds each row fresh, so its text views can be
                // read without the list laying them out.
                View row = rows.getView(i, null, clipsPage(viewer));
                shown.append(((TextView) row.findViewById(R.id.clips_item_name)).getText().toString().trim()).append(' ')
                        .append(((TextView) row.findViewById(R.id.clips_item_count)).getText()).append(';');
            }
            // The whole string is the failure message, so a mismatch shows every row as it was
            // read.
            assertTrue(shown.toString(), shown.toString().contains("Ann 2 clips;") && shown.toString().contains("Bob 1 clip;"));
            // The collaborators page lists both.
            assertEquals(2, collaboratorsPage(viewer).mAdapter.getCount());
        }
    }

    private static ClipsView clipsPage(CollaborationViewerFragment viewer) {
        // Returns null until pager item 0 is the clips fragment, and the wait loop depends on that
        // null.
        Fragment page = viewer.mCVPagerAdapter.getItem(0);
        return page instanceof CollaborationViewerClipsFragment ? ((CollaborationViewerClipsFragment) page).mClipsView : null;
    }

    private static CollaborationViewerCollaboratorsFragment collaboratorsPage(CollaborationViewerFragment viewer) {
        Fragment page = viewer.mCVPagerAdapter.getItem(2);
        return page instanceof CollaborationViewerCollaboratorsFragment ? (CollaborationViewerCollaboratorsFragment) page : null;
    }

    /** A collaborator as the server answers it, with one photo for each file id. */
    private JSONObject collaborator(String id, String status, String name, String... fileIds) throws Exception {
        JSONObject files = new JSONObject();
        for (String fileId : fileIds) {
            // Each file is a photo whose url and single trans entry both point at the stub under
            // p/, named after the file id.
            files.put(fileId, new JSONObject().put("data", new JSONObject().put("type", "photo")
                    .put("url", mServer.url() + "p/" + fileId + ".jpg")
                    .put("trans", new JSONArray().put(new JSONObject().put("name", fileId + "_t.jpg")
                            .put("url", mServer.url() + "p/" + fileId + "_t.jpg")))));
        }
        return new JSONObject().put("id", id).put("status", status).put("firstName", name).put("files", files);
    }
}
