/*
 * Checks the invite flow against a stub app server. A contact picked through InviteFriends and
 * ContactPickerGeneric is delivered to the share viewer's fragment, and the test checks that it is
 * added to the share's collaboration. The other tests check how InviteFriends and the picker
 * handle typed addresses: a duplicate address kept once, an address typed into the picker's search
 * shown as a row, and the invalid-address dialog surviving recreation. Each test creates its own
 * stub, because tearDown stops mServer and would throw if a test left it unset.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.zero.TriedDevice;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.zero.R;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * From a shared video's viewer the user opens InviteFriends, picks a contact in
 * ContactPickerGeneric and is done; the viewer then invites that contact to the share's
 * collaboration on the app server.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {
    /**
     * Assigned inside each test rather than in a setUp method; tearDown relies on every test
     * setting it.
     */
    private AppServerStub mServer;

    /** Carl, an e-mail contact on the device. */
    static void addCarl(Application app) {
        // Inserts one contacts data row of the e-mail type, with the display name and the address
        // in "data1"; FindFriendsTest uses it too.
        ContentValues carl = new ContentValues();
        carl.put("mimetype", "vnd.android.cursor.item/email_v2");
        carl.put("display_name", "Carl Diaz");
        carl.put("data1", "carl@example.com");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, carl);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void pickedContactIsInvitedOnTheServer() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        addCarl(app);
        // Collaboration c1, titled "Beach day", is owned by u9, and share s1 below belongs to it.
        mServer.putCollaboration("c1", new JSONObject().put("metadata", new JSONObject().put("title", "Beach day"))
                .put("u9", new JSONObject().put("status", "owner")));
        mServer.shares().put("s1", new JSONObject().put("share_id", "s1").put("cid", "c1")
                .put("cls", mServer.url()).put("url", mServer.url() + "v/s1").put("status", "ready")
                .put("uid", "u9").put("create_time", "1700000000000")
                .put("zero", new JSONObject().put("id", "f1").put("title", "Beach day"))
                .put("assets", new JSONArray().put(new JSONObject().put("uid", "u9").put("files", new JSONArray()
                        .put(new JSONObject().put("id", "f1").put("url", mServer.url() + "v/f1.mp4")
                                .put("trans", new JSONArray().put(new JSONObject().put("name", "f1_s.mp4")
                                        .put("url", mServer.url() + "v/f1_s.mp4"))))))));
        ShareViewerActivity viewer = Robolectric.buildActivity(ShareViewerActivity.class,
                new Intent(app, ShareViewerActivity.class).putExtra("share_id", "s1")).setup().get();
        // Until the viewer has the share's collaboration from the server.
        for (int i = 0, after = 0; i < 400 && after < 10; i++, after += mServer.requests().contains("POST /api/") ? 1 : 0) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The intent the viewer's invite row sends (ShareViewerUIUpdateHandler).
        Intent inviteIntent = new Intent(viewer, InviteFriends.class).putExtra("need_prefix_rmx", false);
        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class, inviteIntent).setup().get();
        // The select button starts the picker, and the recorded intent is reused to build it and
        // to return its result.
        invite.findViewById(R.id.invite_friend_select_friend_button).performClick();
        Intent pickerIntent = shadowOf(invite).getNextStartedActivity();
        ContactPickerGeneric picker = Robolectric.buildActivity(ContactPickerGeneric.class, pickerIntent).setup().get();
        ListView contacts = (ListView) picker.findViewById(2131755130);
        // The contacts load asynchronously, so the list is polled until it has rows.
        for (int i = 0; i < 400 && contacts.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Carl is the only contact, so row 0 is his.
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        picker.findViewById(2131755133).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is delivered to InviteFriends by hand, as the framework would on
        // return.
        shadowOf(invite).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The done button's label ends with the number of picked friends in brackets, here "(1)".
        assertTrue(invite.mBtnDone.getText().toString().endsWith("(1)"));
        invite.mBtnDone.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        Intent picked = shadowOf(invite).getResultIntent();
        assertEquals("carl@example.com",
                ((ArrayList<ContactPickerGeneric.ContactInfo>) picked.getSerializableExtra("friend_list")).get(0).getEmail());

        // The share viewer's fragment is the first one in the viewer's fragment manager, and the
        // picked list is delivered straight to it.
        Fragment shareViewer = viewer.getFragmentManager().getFragments().get(0);
        shareViewer.onActivityResult(500, Activity.RESULT_OK, picked);
        // Inviting goes to the server asynchronously; the collaboration gains a member keyed by
        // Carl's address.
        for (int i = 0; i < 400 && !mServer.collaborations().get("c1").has("carl@example.com"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mServer.collaborations().get("c1").has("carl@example.com"));
    }

    @Test
    public void anAddressTypedTwiceIsInvitedOnce() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class,
                new Intent(app, InviteFriends.class).putExtra("need_prefix_rmx", false)).setup().get();
        TextView address = (TextView) invite.findViewById(R.id.invite_friend_email_address);
        // The same address is entered twice through the keyboard's done action, and the result
        // list must still hold it once.
        for (int i = 0; i < 2; i++) {
            address.setText("dan@example.com");
            address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        invite.mBtnDone.performClick();
        // The result intent's "friend_list" must hold one entry, the single distinct address.
        assertEquals(1, ((ArrayList<?>) shadowOf(invite).getResultIntent().getSerializableExtra("friend_list")).size());
    }

    @Test
    public void anAddressTypedInAPickerWithNoCheckedMapShowsAsARow() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        ContactPickerGeneric picker = Robolectric.buildActivity(ContactPickerGeneric.class,
                new Intent(app, ContactPickerGeneric.class)).setup().get();
        // The search field is found by scanning the action bar's custom view for an
        // ActionBarSearch child.
        ViewGroup bar = (ViewGroup) picker.getActionBar().getCustomView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionBarSearch) {
                ((ActionBarSearch) bar.getChildAt(i)).getAutoCompleteTextView().setText("dan@example.com");
            }
        }
        ListView contacts = (ListView) picker.findViewById(2131755130);
        for (int i = 0; i < 400 && contacts.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No contacts were added in this test, so the only row is the typed address.
        assertEquals(1, contacts.getAdapter().getCount());
        HtcListItem2LineText row = (HtcListItem2LineText) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.listItem);
        assertEquals("dan@example.com", row.getPrimaryText());
    }

    @Test
    public void theInvalidAddressNoticeOutlivesARotation() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        ActivityController<InviteFriends> controller = Robolectric.buildActivity(InviteFriends.class,
                new Intent(app, InviteFriends.class).putExtra("need_prefix_rmx", false)).setup();
        TextView address = (TextView) controller.get().findViewById(R.id.invite_friend_email_address);
        // "dan" has no domain, so the done action brings up the InvalidEmailDialog.
        address.setText("dan");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Runs the dialog's pending fragment transaction now, so the dialog is in the fragment
        // manager before recreation.
        controller.get().getFragmentManager().executePendingTransactions();

        // recreate destroys and rebuilds the activity, so the dialog must be restored under the
        // "invalid_email" tag.
        controller.recreate();
        assertTrue(controller.get().getFragmentManager().findFragmentByTag("invalid_email") instanceof InvalidEmailDialog);
    }
}
