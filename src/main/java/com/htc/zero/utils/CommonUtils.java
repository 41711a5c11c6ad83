/*
 * Static helpers shared by the app's screens. They read the device's customization region, build
 * media-store selections and the HTC type of a row, open the sign-out and server-error screens,
 * and format counts, names and post times. Others set follow-button state and make small view
 * tweaks. The customization reader and the integers read from it are cached in static fields after
 * the first lookup. Post-time strings go through sFormattedTimeMap, which getFormattedTime and the
 * list form of formatDateTime both fill and resetDateFormat empties.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.FollowStatus;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CommonUtils {
    private final static String TAG = String.format("[%s][%s]",
            AppValues.TAG, CommonUtils.class.getSimpleName());

    private static SimpleDateFormat sTimeFormatter = null;
    private static String sDateFormatPattern = null;
    private static SimpleDateFormat sDateFormat = null;

    public static String DIALOG_SERVER_ERROR_TAG = "_dialog_server_error_tag";
    public static String DIALOG_PRIVATE_WITHOUT_INVITEE_WARNING_TAG = "_dialog_private_without_invitee_warning_tag";
    public static String DIALOG_VERSION_UPGRADE_TAG = "_dialog_version_upgrade_tag";
    public static String DIALOG_ACCOUNT_BANNED_TAG = "_dialog_account_banned_tag";
    public static String DIALOG_SIGN_OUT_TAG = "_dialog_sign_out_tag";

    private static AtomicInteger mActivityIdForServerError = new AtomicInteger(0);
    private static AtomicInteger mActivityIdForVersionUpgrade = new AtomicInteger(0);
    private static AtomicInteger mActivityIdForAccountBanned = new AtomicInteger(0);

    public enum DeviceType {
        nonHtc, htc, htcChina
    }
    private static AtomicLong mProfilePhotoUpdateTime = new AtomicLong(0);

    /**
     * Shared cache of display strings. getFormattedTime keys it by the time in milliseconds as
     * text, and the list form of formatDateTime keys it by shareId, so both kinds of key live in
     * one map.
     */
    public static volatile HashMap<String, String> sFormattedTimeMap = new HashMap<String, String>();

    /**
     * Clears the cached formatters and strings, so the next lookups format every time afresh.
     */
    public static void resetDateFormat() {
        sDateFormatPattern = null;
        sDateFormat = null;
        sTimeFormatter = null;
        sFormattedTimeMap.clear();
    }
    /**
     * A media-store selection. SQLite gives & and >> the same precedence, evaluated left to right,
     * so favorite&64>>6 is (favorite&64)>>6, the 0 or 1 value of that bit. Images (media_type 1)
     * pass unless htc_type bit 2 is set, favorite bit 64 is set without 128, favorite bit 16 is
     * set without 32, or htc_type bit 2048 is set without 4096. Videos (media_type 3) pass only
     * with favorite bit 64 clear, and NULL columns count as clear.
     */
    public static final String SQL_MMP_MEDIA_EXCLUSION = "( "
            + "( media_type=1 AND (favorite IS NULL OR favorite&64>>6=0 OR (favorite&64>>6=1 AND favorite&128>>7=1))"
            + " AND (htc_type IS NULL OR htc_type&2=0)"
            + " AND (favorite IS NULL OR favorite&16>>4=0 OR (favorite&16>>4=1 AND favorite&32>>5=1))"
            + "AND (htc_type IS NULL OR htc_type&2048>>11=0 OR (htc_type&2048>>11=1 AND htc_type&4096>>12=1))"
            + " ) OR "
            + " ( media_type=3 AND (favorite IS NULL OR favorite&64=0) )"
            + " ) ";
    /**
     * Expands to "media_type IN (1, 3)": the images and videos in the media-store files table.
     */
    public static final String SQL_ALL_MEDIA =
            String.format("%s IN (%s, %s)", "media_type", 1, 3);
    /**
     * The files table of the external volume, which these selections are run against.
     */
    public static final Uri URI_MP_FILES = MediaStore.Files.getContentUri("external");

    private static HtcWrapCustomizationManager mCustomizationManager = null;
    private static HtcWrapCustomizationReader mCustomizationReader_VIDEO = null;

    enum AccType {
        SKU_ID,
        REGION,
    }

    /**
     * Per-key cache for checkCustomFlag_Int; null until the first lookup creates it.
     */
    private static HashMap<AccType, Object> mAccCache = null;

    public static boolean isChina() {
        int region = checkCustomFlag_Int(AccType.REGION);
        Log.d(TAG, "[isChina] region: " + region);
        // Region value 3 is the only one treated as China. 0, the value returned when no reader
        // exists, counts as not China.
        if (region == 3) {
            Log.d(TAG, "[isChina] is True");
            return true;
        } else {
            Log.d(TAG, "[isChina] is False");
            return false;
        }
    }

    /**
     * Returns the cached value when there is one; otherwise it creates the customization reader
     * once and reads the key with default 0. When no reader can be obtained it returns 0 without
     * caching, so the next call tries again. Example: a reader that gives region 3 makes every
     * later isChina() true without reading again.
     */
    private static int checkCustomFlag_Int(AccType key) {
        Log.d(TAG, "[checkCustomFlag_Int] Key is: " + key);
        int result = 0;
        // The first call only creates the map, which can't hold the key yet, so the read below
        // always runs.
        if (mAccCache == null) {
            mAccCache = new HashMap<CommonUtils.AccType, Object>();
        } else if (mAccCache.containsKey(key)) {
            Object flag = mAccCache.get(key);
            if (flag instanceof Integer) {
                return (Integer) flag;
            }
        }

        if (mCustomizationReader_VIDEO == null) {
            if (mCustomizationManager == null) {
                mCustomizationManager = new HtcWrapCustomizationManager();
            }
            if (mCustomizationManager != null) {
                mCustomizationReader_VIDEO = mCustomizationManager
                        .getCustomizationReader("HtcVideoWidget",
                                1,
                                true);
            }
        }
        if (mCustomizationReader_VIDEO != null) {
            switch (key) {
                case SKU_ID:
                    result = mCustomizationReader_VIDEO.readInteger("sku_id", 0);
                    mAccCache.put(key, result);
                    break;
                case REGION:
                    result = mCustomizationReader_VIDEO.readInteger("region", 0);
                    mAccCache.put(key, result);
                    break;
            }
            Log.d(TAG, "[checkCustomFlag_Int] Result is: " + result);
        }

        return result;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            // Flag 0 only asks whether the package exists; the lookup throws NameNotFoundException
            // when no package of that name is installed.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static DeviceType getDeviceType() {
        // The region check comes first, so a China-region device gets htcChina even if it is an
        // HTC device. In the next test && binds tighter than ||, so either the HDK check or a
        // manufacturer string containing "htc" in any case gives htc.
        if (isChina()) {
            return DeviceType.htcChina;
        } else if (HDKLib0Util.isHTCDevice() || Build.MANUFACTURER != null
                && Build.MANUFACTURER.toLowerCase().contains("htc")) {
            return DeviceType.htc;

        } else {
            return DeviceType.nonHtc;
        }
    }

    /**
     * Get photo card size.
     * 
     * @param context The context
     * @return Return the cover size
     */
    public static Point getCoverSize(final Context context) {
        if (context == null) {
            return null;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int minLength = Math.min(dm.widthPixels, dm.heightPixels);
        // Example: a 1080 x 1920 screen gives 1080 x 607, because 1080 x 0.5625 = 607.5 is
        // truncated.
        Point point = new Point(minLength, (int)(minLength * 0.5625f));//9/16

        return point;
    }

    /**
     * Saves the file at url to path; false if anything fails.
     */
    public static boolean DownloadFromUrl(String url, String path) {
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        try {
            // HttpURLConnection throws an IOException from getInputStream for HTTP error statuses,
            // so those also end in false.
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            in = conn.getInputStream();
            out = new java.io.FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (java.io.IOException e) {
            // Any IOException, including a malformed url, returns false; bytes written before the
            // failure stay in the file at path.
            Log.w(TAG, "[DownloadFromUrl] " + url + ": " + e);
            return false;
        } finally {
            // Runs on success and failure alike, so each stream that was opened gets closed.
            FileTools.closeQuietly(in);
            FileTools.closeQuietly(out);
        }
    }

    // The server-message dialogs (codes 4, 5, 6 of a request) open in ErrorDisplayActivity.
    /**
     * Asks before signing out: OK removes the HTC Account from the device and closes the activity.
     */
    public static void showSignOutDialog(final android.app.Activity activity) {
        // No dialog is shown for a missing or finishing activity, which has no window left to show
        // it on.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new com.htc.lib1.cc.widget.HtcAlertDialog.Builder(activity)
                .setTitle(R.string.zeroui_menu_logout_menu_item)
                .setMessage(R.string.zeroui_sign_out_message)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(activity);
                        // Every account of type "com.htc.cs" on the device is removed before the
                        // activity closes.
                        for (android.accounts.Account account : accounts.getAccountsByType("com.htc.cs")) {
                            accounts.removeAccountExplicitly(account);
                        }
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The number is the error code ErrorDisplayActivity receives in its "error_code" extra; 302
     * and 303 below work the same way for upgrade and ban.
     */
    public static void showServerErrorDialog(android.app.Activity activity) {
        showErrorActivity(activity, 101);
    }

    public static void showVersionUpgradeDialog(android.app.Activity activity) {
        showErrorActivity(activity, 302);
    }

    public static void showAccountBannedDialog(android.app.Activity activity) {
        showErrorActivity(activity, 303);
    }

    /**
     * Starts the activity by class name inside the caller's package. Callers pass an Activity, so
     * no new-task flag is set.
     */
    private static void showErrorActivity(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(context, "com.htc.zero.activity.ErrorDisplayActivity");
        intent.putExtra("error_code", errorCode);
        context.startActivity(intent);
    }

    /**
     * Remembers that the user follows someone (the find-friends guide is then skipped).
     */
    public static void setHasFollowedPeople(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences("com.htc.csshare_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("HAS_FOLLOWED_PEOPLE", true).apply();
    }

    /**
     * "First Last", or the fallback (e.g. the account xid) when both are empty.
     */
    public static String getDisplayName(String firstName, String lastName, String fallback) {
        // A null part counts as empty, and trim drops the joining space. So ("Ann", null, "x1")
        // gives "Ann" and (null, "", "x1") gives "x1"; with a null fallback an empty name stays
        // "".
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return name.isEmpty() && fallback != null ? fallback : name;
    }

    /**
     * A count as shown on a button: 999 stays, 1200 becomes "1.2K", 3400000 "3.4M".
     */
    public static String getCountText(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 1000000) {
            // Locale.US keeps the decimal separator a dot on every device. Counts below 1000,
            // negatives included, are shown as they are.
            return String.format(java.util.Locale.US, "%.1fK", count / 1000f);
        }
        return String.format(java.util.Locale.US, "%.1fM", count / 1000000f);
    }

    public static String toUpperCase(Context context, String text) {
        // Casing follows the first locale of the current configuration, which matters for letters
        // such as the Turkish i; getLocales needs API 24.
        return text == null ? null : text.toUpperCase(context.getResources().getConfiguration().getLocales().get(0));
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * The flag is set on this activity's window, so the screen stays on only while that window is
     * shown, until disableKeepScreenOn clears it.
     */
    public static void enableKeepScreenOn(android.app.Activity activity) {
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void disableKeepScreenOn(android.app.Activity activity) {
        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Held in an AtomicLong so a value set on one thread is seen by readers on any thread; it is 0
     * until first set.
     */
    public static void setProfilePhotoUpdatedTime(long time) {
        mProfilePhotoUpdateTime.set(time);
    }

    public static long getProfilePhotoUpdatedTime() {
        return mProfilePhotoUpdateTime.get();
    }

    /**
     * A post time as the feed shows it: the time of day for today, else the date. Strings are
     * cached per time in sFormattedTimeMap.
     */
    public static String getFormattedTime(Context context, long time) {
        // The key is the decimal text of the time, the same text formatDateTime(Context, String)
        // parses.
        String key = String.valueOf(time);
        String formatted = sFormattedTimeMap.get(key);
        if (formatted == null) {
            formatted = formatDateTime(context, key);
            sFormattedTimeMap.put(key, formatted);
        }
        return formatted;
    }

    /**
     * Rows of {shareId, createTime}: the post time of each share as the feed shows it, by shareId.
     */
    public static HashMap<String, String> formatDateTime(Context context, String[][] lists) {
        HashMap<String, String> result = new HashMap<String, String>();
        // Rows that are null or have a null id or time are skipped. Each result also goes into
        // sFormattedTimeMap under its shareId.
        for (String[] row : lists) {
            if (row != null && row[0] != null && row[1] != null) {
                String formatted = formatDateTime(context, row[1]);
                result.put(row[0], formatted);
                sFormattedTimeMap.put(row[0], formatted);
            }
        }
        return result;
    }

    /**
     * Lets a touch anywhere from the end of the row's text to the row's edges hit the row's action
     * button.
     */
    public static void expandListItemTouchArea(final android.view.View button, final android.view.View text,
            final android.view.View row) {
        if (button == null || row == null) {
            return;
        }
        // Posted so it runs after the row is laid out, when its size and the button's position are
        // known.
        row.post(new Runnable() {
            @Override
            public void run() {
                android.graphics.Rect area = new android.graphics.Rect();
                // getHitRect gives the button's bounds in its parent's coordinates, while the
                // delegate reads them in the row's, so the button is expected to be a direct child
                // of row.
                button.getHitRect(area);
                area.top = 0;
                area.bottom = row.getHeight();
                area.right = row.getWidth();
                // Example: a 720 x 96 row, a button hit rect starting at x 600 and text ending at
                // x 400 give an area from (400, 0) to (720, 96). Without text, the area starts at
                // the button's left.
                if (text != null) {
                    area.left = Math.min(area.left, text.getRight());
                }
                // A view holds one touch delegate, so a later call on the same row replaces this
                // one.
                row.setTouchDelegate(new android.view.TouchDelegate(area, button));
            }
        });
    }

    /**
     * Text that isn't a whole number of milliseconds gives "". A time on the current day shows as
     * a time of day in the user's 12- or 24-hour setting; any other shows as a short date.
     */
    public static String formatDateTime(Context context, String time) {
        long millis;
        try {
            millis = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return "";
        }
        if (android.text.format.DateUtils.isToday(millis)) {
            return android.text.format.DateFormat.getTimeFormat(context).format(new java.util.Date(millis));
        }
        return android.text.format.DateFormat.getDateFormat(context).format(new java.util.Date(millis));
    }

    /**
     * The HTC kind of a media-store row: 6 or 2 from the create-info (favorite) flags, else 1 zoe,
     * 3 panorama, 5, 7 3d macro, 8 from the htc_type flags, 0 for a plain file.
     */
    public static int getHtcType(int htcType, int createInfo) {
        // The create-info bits take priority over htc_type, and within each group the first
        // matching bit decides: createInfo 0x50 gives 6, and htcType 0x0009 gives 1. Zero or
        // negative values skip their group.
        if (createInfo > 0) {
            if ((createInfo & 0x0010) > 0 || (createInfo & 0x0020) > 0) {
                return 6;
            } else if ((createInfo & 0x0040) > 0 || (createInfo & 0x0080) > 0) {
                return 2;
            }
        }
        if (htcType > 0) {
            if ((htcType & 0x0001) > 0) {
                return 1;
            } else if ((htcType & 0x0008) > 0) {
                return 3;
            } else if ((htcType & 0x0004) > 0) {
                return 5;
            } else if ((htcType & 0x0040) > 0) {
                return 7;
            } else if ((htcType & 0x1000) > 0 || (htcType & 0x0800) > 0) {
                return 8;
            }
        }
        return 0;
    }

    /**
     * Queries the media store and hands the cursor to the listener (the listener closes it),
     * on a worker thread when async.
     */
    public static void getMediaFromDB(final Context context, final Uri uri, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder,
            final CursorListener listener, boolean async) {
        // The listener is always called, with null when the query throws or the provider returns
        // null.
        Runnable query = new Runnable() {
            @Override
            public void run() {
                android.database.Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
                } catch (Exception e) {
                    Log.w(TAG, "[getMediaFromDB] " + uri + ": " + e);
                }
                listener.onComplete(cursor);
            }
        };
        if (async) {
            // Each async call starts its own thread, and the listener then runs on that thread,
            // not on the UI thread.
            new Thread(query, "MediaQuery").start();
        } else {
            query.run();
        }
    }

    /**
     * Shows a participant's follow button for the signed-in account's relationship with uid: the
     * account itself gets the "me" label, a participant who is not host, joined or remixer the
     * "invited" label, anyone else the add (not followed) or check (requested, following) button.
     */
    public static void updateFollowStatus(Context context, HtcImageButton button, TextView label, String uid,
            FollowStatus status, boolean isRemixOrJoinedOrHost) {
        if (button == null) {
            return;
        }
        int labelRes = 0;
        // The signed-in account's id is read through a new AccountHelper on every call.
        if (uid != null && uid.equals(new AccountHelper(context).getHTCAccountId())) {
            labelRes = R.string.me;
        } else if (!isRemixOrJoinedOrHost) {
            labelRes = R.string.collaborator_invited;
        }
        if (label != null) {
            // INVISIBLE, not GONE, keeps the label's space, so rows line up whether or not it
            // shows.
            label.setVisibility(labelRes != 0 ? View.VISIBLE : View.INVISIBLE);
            if (labelRes != 0) {
                label.setText(labelRes);
            }
        }
        // The button is hidden whenever a label is shown or the status is unknown (null or NA).
        if (labelRes != 0 || status == null || status == FollowStatus.NA) {
            button.setVisibility(View.INVISIBLE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        // Unfollowing gets the group-member icon; every other status gets the check icon.
        button.setIconDrawable(context.getResources().getDrawable(status == FollowStatus.Unfollowing
                ? R.drawable.htc_img_contact_group_member : R.drawable.btn_dialog_holo_check));
    }

    /**
     * Width of a follow button in a list row: a quarter of the display width.
     */
    public static int getFollowButtonWidth(Context context, int displayWidth) {
        // Integer division: 1080 gives 270, and 1081 also gives 270.
        return displayWidth / 4;
    }

    /** "name message" with the commenter's name in bold, as the comment lines show it. */
    public static CharSequence getSpannableComment(String name, String message) {
        android.text.SpannableStringBuilder text = new android.text.SpannableStringBuilder();
        text.append(name == null ? "" : name);
        // EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to the space and message appended
        // after the name.
        text.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text.append(' ').append(message == null ? "" : message);
    }
}
