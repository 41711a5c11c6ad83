/*
 * Application subclass that sets up process-wide state at startup and then watches every activity
 * through lifecycle callbacks. onCreate stores the static context and initializes BI and the
 * storage environment only when running in the main process. It then logs the memory class and
 * version, caches the version info into ZeroSettings, registers a runtime package-added receiver,
 * and installs callbacks that send session BI events. On resume in the main process,
 * checkPermission, startGrantPermission and isFrimOuterIntent can replace the current activity
 * with GrantPermissionActivity, forwarding the original intent when it came from outside.
 * getContext returns null until onCreate has run.
 */
package com.htc.zero.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import com.htc.cs.receiver.PackageChangedReceiver;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.mediamanager.MediaManager;
import com.htc.zero.activity.AboutActivity;
import com.htc.zero.activity.GrantPermissionActivity;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.activity.ZoeDispatcherActivity;
import com.htc.zero.bi.BiAgreementHelper;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.bi.PageNameProvider;
import com.htc.zero.modules.util.ProcessUtils;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zeroediting.util.ObtainThemeListener;
import com.htc.zeroediting.util.storage.VHWrapEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppValues extends Application {
    /**
     * Assigned in onCreate and read by getContext, getVersionCode, initVersionInfo and
     * getSDCardStorageVolume, so any of them used before onCreate sees null.
     */
    private static Context mContext = null;
    public static String SERVER_URI_FOR_GET_BASE_URI = "https://www.server.example/";
    public static String VERSION_CODE_FOR_GET_BASE_URI = "70.0";
    /**
     * Starts equal to SERVER_URI_FOR_GET_BASE_URI; it is public and non-final, so other code can
     * replace it.
     */
    public static String mServerUri = SERVER_URI_FOR_GET_BASE_URI;
    public static String TAG = "Shoebox";

    /**
     * Method name searched for in the stack of an IllegalStateException caught in onCreate; a
     * frame with this name makes onCreate swallow the exception.
     */
    public static String PROCESSUTILS_METHODNAME = "getProcessName";
    /**
     * Compared with the current process name by isMainProcess and with the referrer authority by
     * isFrimOuterIntent.
     */
    public static String MAIN_PROCESSNAME = "com.htc.zero";
    private ObtainThemeListener mThemeListener;
    /**
     * 0 means not read yet; getVersionCode and initVersionInfo both fill this cache.
     */
    private int mVersionCode = 0;
    private String mVersionName = null;
    /**
     * Static, so the companion-install event from sendReCameraLog goes out at most once per
     * process.
     */
    static boolean mSentReAppBiLog = false;
    public static boolean mSentChromeCastReadyBiLog = false;
    public static final AtomicBoolean mIsLogout = new AtomicBoolean(false);

    // keys of the result maps the profile and follow gateways hand back
    public static final String RESPONSE_FOLLOWER_LIST = "follower_list";
    public static final String RESPONSE_FOLLOWEE_LIST = "followee_list";
    public static final String RESPONSE_NEXT_KEY = "next_key";
    public static final String RESPONSE_HAS_ACCESS_RIGHT = "has_access_right";
    public static final String RESPONSE_FOLLOW_STATUS = "follow_status";

    // extras of the upload-finished broadcast
    public static final String REQUEST_TYPE = "request_type";
    public static final int UPLOAD_PROFILE_PHOTO = 1;
    public static final String EXTRA_DATA_RESULT_CODE = "extra_data_result_code";
    public static final String EXTRA_VIDEO_ID = "extra_video_id";

    /**
     * Every entry must be granted on API 23 and above, or checkPermission sends the activity to
     * GrantPermissionActivity.
     */
    public static final String[] sPermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mThemeListener = ObtainThemeListener.getInstance(getApplicationContext());
        HtcCommonUtil.setObtianThemeListener(mThemeListener);
        // Set after super.onCreate and before the main-process setup, which passes mContext to
        // VHWrapEnvironment.
        mContext = this;
        boolean needThrowException = false;
        // only the main process initializes BI and the storage environment
        try {
            if (isMainProcess(AppValues.this) == true) {
                if (!CommonUtils.isChina()) {
                    BiUtils.init(AppValues.this, 130);
                }

                VHWrapEnvironment.setContext(mContext);
            }
        } catch (IllegalStateException e) {
            // The exception is rethrown, crashing startup, unless one of its stack frames is named
            // PROCESSUTILS_METHODNAME; only that case is ignored.
            StackTraceElement[] elements = e.getStackTrace();
            needThrowException = true;
            for (StackTraceElement element:elements) {
                if (element.getMethodName().equals(PROCESSUTILS_METHODNAME)) {
                    needThrowException = false;
                    break;
                }
            }
            if (needThrowException) {
                throw e;
            }
        }

        // calculateDisplay only logs the memory class; the context argument is not read.
        calculateDisplay(getApplicationContext());
        printOutVersionNumber();
        // Fills mVersionCode and mVersionName and persists them to ZeroSettings.
        initVersionInfo();

        // Apps targeting O or later get no implicit PACKAGE_ADDED in the manifest's receiver.
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries a package: URI, so a filter without this scheme would not
        // match the broadcast.
        packageAdded.addDataScheme("package");
        registerReceiver(new PackageChangedReceiver(), packageAdded);

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // A true result means the activity is exempt or has just been redirected, so the
                // agreement dialog and the onResume event are both skipped. Below API 23 the
                // result is always false, so the dialog check runs.
                if (AppValues.isMainProcess(activity) == true) {
                    boolean pass = checkPermission(activity);
                    if (pass) return;

                    BiAgreementHelper.showUserAgreeDialogIfNeed(activity);
                }

                // Activities in other processes reach this point directly, without any permission
                // check.
                if (activity instanceof PageNameProvider) {
                    BiUtils.sendBiData("session", ((PageNameProvider)activity).getPageName(), "onResume");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity instanceof PageNameProvider) {
                    BiUtils.sendBiData("session", ((PageNameProvider)activity).getPageName(), "onPause");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed activity = " + activity.toString()
                        + ", zoe version code = " + getVersionCode());
                if (activity instanceof PageNameProvider) {
                    BiUtils.sendBiData("session", ((PageNameProvider)activity).getPageName(), "onDestroy");
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The flag is set only inside the main-process branch, so other processes keep
                // re-checking on each create without ever sending the event.
                if (!mSentReAppBiLog) {
                    if (AppValues.isMainProcess(activity)) {
                        mSentReAppBiLog = true;
                        sendReCameraLog(activity);
                    }
                }

                Log.d(TAG, "onActivityCreated activity = " + activity.toString()
                        + ", zoe version code = " + getVersionCode());
                // Origin is taken from the intent before the events below read it back through
                // BiUtils.getOrigin.
                BiUtils.setUpOrigin(activity.getIntent());
                boolean isLaunch = false;
                if (activity instanceof ZeroMainActivity) {
                    if (activity.getIntent() != null) {
                        Intent intent =  activity.getIntent();
                        boolean action = false;
                        boolean oobe = false;
                        boolean extra = false;
                        if (intent.getAction() != null) {
                            action = intent.getAction().equals(Intent.ACTION_MAIN);
                        } else {
                            action = false;
                        }
                        oobe = intent.getBooleanExtra("oobe", false);
                        extra = intent.getExtras() != null ? true : false;

                        // && binds tighter than ||. ACTION_MAIN with no extras gives a launch;
                        // ACTION_MAIN with extras including oobe=true also counts; ACTION_MAIN
                        // with other extras does not.
                        if (action && !extra || (action && oobe)) {
                            isLaunch = true;
                        }
                    }
                }
                // A PageNameProvider reports its own page name; otherwise only a launched
                // ZeroMainActivity is reported, as "feed_mine".
                if (activity instanceof PageNameProvider) {
                    HashMap<String, Object> data = new HashMap<String, Object>(1);
                    data.put("Origin", BiUtils.getOrigin());
                    BiUtils.sendBiData("session", ((PageNameProvider)activity).getPageName(), "onCreate", data);
                } else if (isLaunch) {
                    HashMap<String, Object> data = new HashMap<String, Object>(1);
                    data.put("Origin", BiUtils.getOrigin());
                    BiUtils.sendBiData("session", "feed_mine", "onCreate", data);
                }
            }
        });

        // The process name is only logged; a failure is logged as a warning and startup continues.
        try {
            String prcName = ProcessUtils.getCurrentProcessName(getApplicationContext());
            Log.d(TAG, "prcName: " + prcName);
        }  catch (Exception e) {
            Log.w(TAG, "getProcessName fail by " + e, e);
        }
    }

    /**
     * Returns true when nothing more should happen for this activity: it is one of the three
     * exempt classes, or it has just been sent to the grant screen. Returns false below API 23 and
     * when everything checked synchronously is granted. In that second case a background thread
     * may still redirect the activity later.
     */
    final boolean checkPermission(Activity activity) {
        boolean pass = false;
        if (Build.VERSION.SDK_INT < 23) {//VERSION_CODES.M
            Log.d(TAG, "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        } else {
            if (activity instanceof GrantPermissionActivity
                    || activity instanceof AboutActivity
                    || activity instanceof ZoeDispatcherActivity) {
                Log.d(TAG, "pass GrantPermissionActivity");
                pass = true;
            } else {
                boolean needRequest = false;
                // No early break, so any single ungranted permission sets needRequest.
                for (String permission : sPermissions) {
                    if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        needRequest = true;
                    }
                }
                Log.d(TAG, "need to grant permissions");
                // Only on API above O with a non-primary volume: having no persisted URI
                // permission at all also forces the grant screen.
                if (getSDCardStorageVolume() != null) {
                    ContentResolver resolver = getContentResolver();
                    List<UriPermission> uriPermissionlist = resolver.getPersistedUriPermissions();
                    if (uriPermissionlist == null || uriPermissionlist.size() <= 0) {
                        needRequest = true;
                    }
                }

                if (needRequest) {
                    startGrantPermission(activity);
                    pass = true;
                } else {
                    // MediaManager is queried on a worker thread named
                    // CheckMediaManagerPermission. If the query throws, missedPermissions stays
                    // null and no redirect happens. Otherwise startGrantPermission is called from
                    // that thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // get the lost permissions from MediaManager
                            String[] missedPermissions = null;
                            try {
                                missedPermissions = MediaManager.getLostPermissions(activity);
                            } catch (Exception e) {
                                Log.d(TAG, "MediaManager.getLostPermissions fail");
                            }

                            if (missedPermissions != null && missedPermissions.length > 0) {
                                Log.d(TAG, "need to grant mm permissions:  " + Arrays.toString(missedPermissions));
                                startGrantPermission(activity);
                            }
                        }
                    }, "CheckMediaManagerPermission").start();
                }
            }
        }
        return pass;
    }

    /**
     * Starts GrantPermissionActivity and finishes the current activity. KEY_IS_FROM_LAUNCHER is
     * true only when leaving ZeroMainActivity.
     */
    final void startGrantPermission(Activity activity) {
        Intent intent = new Intent(activity, GrantPermissionActivity.class);
        intent.putExtra("KEY_IS_FROM_LAUNCHER",
                (activity instanceof ZeroMainActivity));

        Intent currentIn = activity.getIntent();
        if (currentIn != null && isFrimOuterIntent(activity, currentIn)) {
            // A clone of the original intent is forwarded under KEY_FROM_INTENT, but only when
            // isFrimOuterIntent accepts it.
            Intent forwardIn = (Intent) currentIn.clone();
            intent.putExtra("KEY_FROM_INTENT", forwardIn);
        }

        // CLEAR_TOP with SINGLE_TOP makes an existing GrantPermissionActivity in the task receive
        // the intent instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Returns true only when the intent does not count as from this app and carries one of the
     * listed extras or actions. getCallingActivity is null unless the activity was started for a
     * result, and null never equals zoeDispatcher. Example: referrer authority equal to
     * MAIN_PROCESSNAME and no caller counts as this app, so the result is false. The same referrer
     * with ZoeDispatcherActivity as caller is treated as outer.
     */
    private boolean isFrimOuterIntent(Activity activity, Intent intent) {
        Uri referrer = activity.getReferrer();
        Log.d(TAG, "isFromOuterIntent: " + referrer);
        ComponentName zoeDispatcher = new ComponentName("com.htc.zero",
                "com.htc.zero.activity.ZoeDispatcherActivity");
        ComponentName cn = activity.getCallingActivity();
        boolean isFromOurApps = referrer != null && AppValues.MAIN_PROCESSNAME.equals(referrer.getAuthority()) && !zoeDispatcher.equals(cn);
        // only collection extras and the known edit/create actions count as outer intents
        boolean isFromOuterIntent = !isFromOurApps && (intent.hasExtra("collection_type_prism")
                || intent.hasExtra("key_bundle_collection")
                || "com.htc.videohighlight.intent.action.EDIT_GOOGLE_PHOTOS".equals(intent.getAction())
                || "com.htc.album.action.CREATE_VIEW".equals(intent.getAction())
                || "com.htc.videohighlight.intent.action.EDIT_FROM_GC".equals(intent.getAction()));
        if (isFromOuterIntent) {
            Log.d(TAG, "isFromOuterIntent: " + com.htc.zeroediting.util.CommonUtils.parseIntentInfo(intent));
        }

        return isFromOuterIntent;
    }

    /**
     * Lazily reads the version code from PackageManager. On NameNotFoundException it stays 0, so
     * the next call tries again.
     */
    final int getVersionCode() {
        if (mVersionCode != 0) {
            return mVersionCode;
        }

        try {
            mVersionCode = mContext.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "zoe version code , NameNotFoundException =" + e);
            e.printStackTrace();
        }
        return mVersionCode;

    }

    /**
     * Persists the code only when nonzero and the name only when non-null, so a failed lookup
     * leaves ZeroSettings unchanged.
     */
    private void initVersionInfo() {
        PackageInfo packageInfo = null;
        if (mContext == null) {
            Log.d(TAG, "Get null context");
        } else if (mVersionCode == 0 || !TextUtils.isEmpty(mVersionName)) {
            try {
                packageInfo = mContext.getPackageManager()
                        .getPackageInfo(this.getPackageName(), 0);

                if (packageInfo != null) {
                    mVersionCode = packageInfo.versionCode;
                    mVersionName = packageInfo.versionName;

                    Log.d(TAG, "version code:" + mVersionCode);
                    Log.d(TAG, "version name:" + mVersionName);
                } else {
                    Log.d(TAG, "get null package info.");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "zoe version code , NameNotFoundException =" + e);
                e.printStackTrace();
            }

            if (mVersionCode != 0) {
                ZeroSettings.getInstance(mContext).setVersionCode(mVersionCode);
            } else {
                Log.d(TAG, "Version code is invalid.");
            }

            if (mVersionName != null) {
                ZeroSettings.getInstance(mContext).setVersionName(mVersionName);
            } else {
                Log.d(TAG, "Version name is invalid.");
            }
        }
    }

    private void calculateDisplay(Context context) {
        // The system service comes from the application itself; the memory class is the per-app
        // heap limit in megabytes.
        ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        Log.d(TAG,"=======DisplayConfig============");
        Log.d(TAG,"====Memory class     : " + activityManager.getMemoryClass());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Logs the memory class again on each configuration change before passing the change to
        // super.
        calculateDisplay(getApplicationContext());
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Logs the version name only; both lookup exceptions are caught and logged.
     */
    private void printOutVersionNumber() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            Log.d(TAG, "==============applciation version::" + version + "===============");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Any failure leaves prcName empty. An empty name never equals MAIN_PROCESSNAME, so errors
     * make this return false.
     */
    public static boolean isMainProcess(Context context) {
        String prcName = "";
        try {
            prcName = ProcessUtils.getCurrentProcessName(context);
            Log.d(TAG, "isMainProcess, prcName: " + prcName);
        }  catch (Exception e) {
            Log.w(TAG, "isMainProcess, getProcessName fail by " + e, e);
        }
        return AppValues.MAIN_PROCESSNAME.equals(prcName);
    }

    /**
     * Sends an app onCreate event whose RECamera value is the string "true" or "false", depending
     * on whether the named package is installed.
     */
    final void sendReCameraLog(Activity activity) {
        final String GOOGLE_COMPANION_PACKAGE_NAME = "com.htc.gc.companion";
        boolean valaue = CommonUtils.isPackageInstalled(mContext, GOOGLE_COMPANION_PACKAGE_NAME);

        HashMap<String, Object> data = new HashMap<String, Object>(1);
        data.put("RECamera", Boolean.toString(valaue));
        BiUtils.sendBiData("session", "app", "onCreate", data);
    }

    /**
     * Returns null on API O and below. Otherwise it returns the last non-primary volume, so for
     * [primary, sdcard, usb] it returns usb. An exception mid-loop keeps the last non-primary
     * volume found before it.
     */
    private StorageVolume getSDCardStorageVolume() {
        StorageVolume secondVolume = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return null;
        }
        StorageManager mSM = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumes = mSM.getStorageVolumes();
        try {
            for (int i = 0; i < volumes.size(); i++) {
                StorageVolume sv = volumes.get(i);
                if (sv.isPrimary()) {
                    continue;
                }
                secondVolume = sv;
            }
        } catch (Exception e) {
            Log.d(TAG, " e:" + e);
        }
        return secondVolume;
    }
}
