/*
 * Link-handling activity that parses the intent's data URI, acts on it, and finishes within
 * onCreate on every path. parseId decodes the URI and tries, in order, collaborate-invite
 * patterns, share-link patterns and a store-details pattern; each validator stores what it
 * extracts in the packageName, collaborateId, inviteId and shareId fields, which the actions read
 * afterwards. An invite is written through NotificationHelper and the main activity started; a
 * store link opens the market details page for its package; share and invalid links lead to no
 * action.
 */
package com.htc.zero.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.logdata.NotificationHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationDispatcherActivity extends BaseActivity {
    private static final String TAG = new StringBuilder("[").append(AppValues.TAG)
            .append("][").append(NotificationDispatcherActivity.class.getSimpleName())
            .append("]").toString();
    private HtcConfigurationHelper mConfigHelper;

    /**
     * Result of parseId; onCreate acts on the store and invite cases only.
     */
    enum ParseResult {
        INVALID_LINK, // doesn't have pkg name
        GENERIC_PLAYSTORE_LINK, // without collaborateId, inviteId and shareId
        COLLABORATE_INVITE_LINK, // with collaborateId, inviteId and shareId
        SHARE_LINK
    }

    /**
     * Set as side effects of the validators inside parseId and read by goToPlayStore and
     * writeToDb, so they only describe the current link after parseId has run.
     */
    private String packageName;
    private String collaborateId;
    private String inviteId;
    private String shareId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Font scale and theme are applied before super.onCreate, ahead of the base class's
        // navigation bar setup.
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
        HtcConfigurationHelper.setContentViewCustomized(this, null);
        Intent intent = getIntent();

        ParseResult parseResult = parseId(intent.getData());

        switch (parseResult) {
            case GENERIC_PLAYSTORE_LINK:
                goToPlayStore();
                break;
            case COLLABORATE_INVITE_LINK:
                // write to db
                writeToDb();
                goToMainActivity();
                break;
            default:
                break;
        }

        // Reached after every case, including after starting another activity, so this activity
        // does not stay open.
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        mConfigHelper.onActivityResume();
    }

    private ParseResult parseId(Uri intentData) {
        ParseResult parseResult = ParseResult.INVALID_LINK;
        try {
            if (intentData == null) {
                Log.d(TAG, "null intentData");
                return ParseResult.INVALID_LINK;
            }

            // Decoding first turns escapes such as %3D and %26 back into = and &, so an encoded
            // referrer value can match the literal separators in the patterns. Any exception,
            // including a decoding failure, leaves INVALID_LINK.
            String url = URLDecoder.decode(intentData.toString(), "UTF-8");
            // An invite store link also matches the generic store pattern, so the invite check has
            // to come first to claim it.
            if (isValidCollaborateInviteLink(url)) {
                Log.d(TAG, "valid collaborate invite link, collaborateId=[" + collaborateId + "], inviteId=[" + inviteId + "], shareId=[" + shareId + "]");
                parseResult = ParseResult.COLLABORATE_INVITE_LINK;
            } else if (isValidShareLink(url)) {
                Log.d(TAG, "valid share link, " + url + " ,shareId=[" + shareId + "]");
                parseResult = ParseResult.SHARE_LINK;
            } else if (isValidPlayStoreLink(url)) {
                Log.d(TAG, "generic play store link, " + url + " ," + packageName);
                parseResult = ParseResult.GENERIC_PLAYSTORE_LINK;
            } else {
                Log.d(TAG, "invalid link");
                parseResult = ParseResult.INVALID_LINK;
            }
        } catch (Exception e) {
            Log.e(TAG, "parseId fail", e);
        }
        return parseResult;
    }

    private boolean isValidPlayStoreLink(String url) {
        // find searches anywhere in the text, so text before or after the details link still
        // counts as a match.
        String regexPlayStorePrefix = "https://play.google.com/store/apps/details\\?id=([\\w.]+)";

        Pattern playStorePattern = Pattern.compile(regexPlayStorePrefix);
        Matcher dynamicLinkMatcher = playStorePattern.matcher(url);
        return dynamicLinkMatcher.find();
    }

    /**
     * Returns the first captured group, or an empty string when no details link is found.
     */
    private String getPackageName(String url) {
        String packageName = "";
        String regexPlayStorePrefix = "https://play.google.com/store/apps/details\\?id=([\\w.]+)";

        Pattern playStorePattern = Pattern.compile(regexPlayStorePrefix);
        Matcher dynamicLinkMatcher = playStorePattern.matcher(url);
        if (dynamicLinkMatcher.find()) {
            packageName = dynamicLinkMatcher.group(1);
        }
        return packageName;
    }

    private boolean isValidCollaborateInviteLink(String url) {
        boolean isValid = false;
        List<String> regularExpressions = new ArrayList<>();
        // The store form has five groups (package, collaborate id, invite id, and the nested pair
        // around the sid); each other form has four, with the path segment taken as the
        // collaborate id. groupCount comes from the pattern, not the match, so the count tells
        // which form was hit.
        regularExpressions.add("https://play.google.com/store/apps/details\\?id=([\\w.]+)&referrer=collaborateId=([\\w-]+)&inviteId=([\\w-]+)&sid=(([\\w-]+))");
        regularExpressions.add("https://www.moments.example/invite/([\\w-]+)\\?inviteId=([\\w-]+)&sid=(([\\w-]+))");
        regularExpressions.add("https://dev.moments-cloud.example/invite/([\\w-]+)\\?inviteId=([\\w-]+)&sid=(([\\w-]+))");
        regularExpressions.add("https://app.moments-cloud.example/invite/([\\w-]+)\\?inviteId=([\\w-]+)&sid=(([\\w-]+))");
        regularExpressions.add("https://test.moments-cloud.example/invite/([\\w-]+)\\?inviteId=([\\w-]+)&sid=(([\\w-]+))");
        regularExpressions.add("moments://event/invite/([\\w-]+)\\?inviteId=([\\w-]+)&sid=(([\\w-]+))");

        Log.d(TAG, "link::" + url);
        boolean result = false;
        String regex = null;
        int count = -1;
        Matcher matcher = null;
        // Stops at the first pattern that finds a match; if none does, result stays false from the
        // last attempt.
        for (String expression : regularExpressions) {
            regex = expression;
            Pattern pattern = Pattern.compile(regex);
            if (matcher != null) {
                matcher.reset();
            }
            matcher = pattern.matcher(url);
            result = matcher.find();
            count = matcher.groupCount();
            Log.d(TAG, "[" + regex + "]\n" + String.format("result = %s, count = %s", result, count));
            if (Boolean.TRUE.equals(result) && (count == 4 || count == 5)) {
                Log.d(TAG, "valid collaborate invite link");
                break;
            }
        }

        // On a miss the store package id is extracted anyway, for the store fallback in parseId.
        if (!result) {
            packageName = getPackageName(url);
            Log.d(TAG, "packageName::" + packageName);
        } else {
            String group0;
            if (count == 5) {
                packageName = matcher.group(1);
                // A store invite for another package is not taken as an invite: returning false
                // lets parseId fall through, and since the URL still matches the generic store
                // pattern it ends as GENERIC_PLAYSTORE_LINK for that package.
                if (!packageName.equals("com.htc.zero")) {
                    packageName = getPackageName(url);
                    return isValid;
                }
                collaborateId = matcher.group(2);
                inviteId = matcher.group(3);
                shareId = matcher.group(4);
            } else if (count == 4) {
                // For a path ending in invite/abc?inviteId=xyz&sid=s1 this gives collaborateId
                // abc, inviteId xyz and shareId s1.
                collaborateId = matcher.group(1);
                inviteId = matcher.group(2);
                shareId = matcher.group(3);
            } else {
                Log.d(TAG, "unknown case");
            }

            for (int i = 0; i < count; i++) {
                group0 = matcher.group(i);
                Log.d(TAG, "group " + i + ":: " + group0);
            }
            // Each id is matched by one or more word or dash characters, so a captured id is never
            // empty.
            if (!collaborateId.isEmpty() && !inviteId.isEmpty() && !shareId.isEmpty()) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Same scheme for share links: each pattern has two groups, the inner one holding the share
     * id, so a match sets shareId from group 2 and returns true, while a miss re-extracts the
     * store package id.
     */
    private boolean isValidShareLink(String url) {
        boolean isValid = false;
        List<String> regularExpressions = new ArrayList<>();
        regularExpressions.add("https://www.moments.example/v/(([\\w-]+))");
        regularExpressions.add("https://dev.moments-cloud.example/v/(([\\w-]+))");
        regularExpressions.add("https://test.moments-cloud.example/v/(([\\w-]+))");
        regularExpressions.add("https://app.moments-cloud.example/v/(([\\w-]+))");

        Log.d(TAG, "link::" + url);
        boolean result = false;
        String regex = null;
        int count = -1;
        Matcher matcher = null;
        boolean isShareLink = false;
        for (String expression : regularExpressions) {
            regex = expression;
            Pattern pattern = Pattern.compile(regex);
            if (matcher != null) {
                matcher.reset();
            }
            matcher = pattern.matcher(url);
            result = matcher.find();
            count = matcher.groupCount();
            Log.d(TAG, "[" + regex + "]\n" + String.format("result = %s, count = %s", result, count));
            if (Boolean.TRUE.equals(result) && (count == 2)) {
                Log.d(TAG, "valid collaborate invite link");
                isShareLink = true;
                break;
            }
        }

        if (!result) {
            packageName = getPackageName(url);
            Log.d(TAG, "packageName::" + packageName);
        } else {
            if (isShareLink) {
                shareId = matcher.group(2);
            } else {
                Log.d(TAG, "unknown case");
            }

            for (int i = 0; i < count; i++) {
                String group0 = matcher.group(i);
                Log.d(TAG, "group " + i + ":: " + group0);
            }
            if (isShareLink) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Stores the three ids captured by isValidCollaborateInviteLink; only called for
     * COLLABORATE_INVITE_LINK, so they belong to the current link.
     */
    private void writeToDb() {
        NotificationHelper helper = new NotificationHelper(this);
        helper.insertInvitation(collaborateId, inviteId, shareId);
    }

    /**
     * The main activity starts afresh, and joins the invitation just stored.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, ZeroMainActivity.class);
        // Clear-top removes any activities above an existing main activity instance in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void goToPlayStore() {
        try {
            // With an empty package id the intent is still started; a failure to start, such as no
            // handler for the market scheme, is logged and ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Log.d(TAG, "market://details?id=" + packageName);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "goToPlayStore fail", e);
        }
    }
}
