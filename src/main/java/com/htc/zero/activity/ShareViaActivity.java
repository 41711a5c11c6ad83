/*
 * Hosts a share flow that has no screen of its own: onCreate reads title, subject and shareId from
 * the launching intent and asks ShareUtils for candidate share intents. It then opens
 * HtcShareActivity for a result, and onActivityResult handles the target the user picked. Every
 * picked target is reported through BiUtils. An Instagram pick is posted in the background by
 * ZoePostAsyncTask; any other target's returned intent is started directly. The activity finishes
 * after each outcome, including a cancel, so it never stays on the back stack.
 */
package com.htc.zero.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.htc.lib1.cc.app.HtcShareActivity;
import com.htc.zero.R;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.utils.DelayPostHelper.PostInfo;
import com.htc.zero.utils.collaborate.ShareUtils;

import java.util.HashMap;

public class ShareViaActivity extends Activity {

    /**
     * Not final and package-visible because ZoePostAsyncTask also logs under this tag.
     */
    static String TAG = ShareViaActivity.class.getSimpleName();
    private Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        Intent intent = getIntent();
        if (intent == null) {
            Log.w(TAG, "No intent data received.");
            finish();
            return;
        }
        String title = intent.getStringExtra("title");
        String subject = intent.getStringExtra("subject");
        String shareId = intent.getStringExtra("shareId");
        Log.d(TAG, "title = " + title + ", subject = " + subject + ", shareId = " + shareId);
        // The three extras may be null; they are passed unchanged to ShareUtils, which builds the
        // mixed list of share intents offered to the user.
        Intent[] intentList = ShareUtils.getShareMixIntents(this, title, subject, shareId);
        sendShareIntents(intentList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result leads to sharing; a cancel or any other code goes to the else branch,
        // which just finishes.
        if (RESULT_OK == resultCode) {
            try {
                if (data == null) {
                    Log.d(TAG, "ActivityResult: intent data is null");
                    return;
                }

                // Stays empty when the returned intent has no explicit component. The BI event
                // then carries an empty package name, the Instagram test fails, and the intent is
                // started as is.
                String packagename = "";
                if (data.getComponent() != null) {
                    packagename = data.getComponent().getPackageName();
                }
                // The result is read with the standard text and subject keys and "ShareId", not
                // the "title"/"subject"/"shareId" keys read in onCreate.
                String title = data.getStringExtra(android.content.Intent.EXTRA_TEXT);
                String subject = data.getStringExtra(android.content.Intent.EXTRA_SUBJECT);
                String shareId = data.getStringExtra("ShareId");
                Log.d(TAG, "ActivityResult: component=" + data.getComponent());
                Log.d(TAG, "onActivityResult: title=" + title);
                Log.d(TAG, "onActivityResult: subject=" + subject);
                Log.d(TAG, "onActivityResult: shareId=" + shareId);

                // 23518 is the request code used in sendShareIntents. A result that still carries
                // the whole intent list means no single target was resolved. It is only logged,
                // and nothing is shared; the finally block still finishes the activity.
                if (23518 == requestCode) {
                    Parcelable[] intents = data.getParcelableArrayExtra("EXTRA_INTENT_LIST");
                    if (intents != null) {
                        Log.d(TAG, "onActivityResult: unexpected intents.");
                        for (Parcelable i : intents) {
                            Log.d(TAG, "onActivityResult: i=" + i);
                        }
                        return;
                    }
                }

                HashMap<String, Object> values = new HashMap<String, Object>(1);
                values.put("package_name", packagename);
                // Sent before dispatch, so a pick is counted even if the Instagram post is later
                // abandoned.
                BiUtils.sendBiData("share", "individual",
                        "sharevia", values);

                // Compared case-insensitively. Instagram does not get the returned intent; it
                // needs a shareId, and without one the method returns and the finally block ends
                // the activity.
                if ("com.instagram.android".equalsIgnoreCase(packagename)) {
                    if (TextUtils.isEmpty(shareId)) {
                        Log.w(TAG, " shareId is empty.");
                        return;
                    }
                    shareToInstagram(packagename, title, subject, shareId);
                } else {
                    // Other targets get the chosen intent as is.
                    startActivity(data);
                }
            } catch (Exception ex) {
                // Any failure while reading or starting the target is logged and swallowed.
                // finish() still runs because it sits in finally, which also covers the early
                // returns above.
                Log.w(TAG, "onActivityResult Exception e: " + ex);
            } finally {
                finish();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void sendShareIntents(Intent[] intentList) {
        Intent intent = new Intent(this, HtcShareActivity.class);
        intent.putExtra("EXTRA_INTENT_LIST", intentList);
        // Starting for result routes the user's choice back to onActivityResult under request code
        // 23518.
        HtcShareActivity.startActivityForResult(intent, 23518, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("InlinedApi")
    private void shareToInstagram(String packagename, String title, String subject, String shareId) {
        // Shown before validation, so the toast appears even when the checks below abort the post.
        Toast.makeText(this, R.string.zero_link_share_instagram, Toast.LENGTH_LONG).show();
        if (TextUtils.isEmpty(packagename)) {
            Log.d(TAG, "[shareInstagram] package name is invalid.");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            Log.d(TAG, "[shareInstagram] title is invalid.");
            return;
        }
        PostInfo info = new PostInfo();
        info.setShareId(shareId);
        if (title != null) {
            info.setTitle(title);
        }
        if (subject != null) {
            info.setContent(subject);
        }
        // Uses the application context because onActivityResult finishes this activity right after
        // this call returns. SERIAL_EXECUTOR makes posts run one after another rather than
        // concurrently.
        ZoePostAsyncTask mZoePostAsyncTask = new ZoePostAsyncTask(this.getApplicationContext(), info, packagename);
        mZoePostAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
