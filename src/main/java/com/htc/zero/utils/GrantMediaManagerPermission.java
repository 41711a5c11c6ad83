/*
 * Adapts MediaManager's asynchronous permission calls to the blocking PermissionTarget methods
 * that GrantPermissionHelper calls from its worker thread. Each asynchronous call first clears an
 * AtomicReference, then registers a listener that stores the result and notifies while holding
 * that reference's lock. The caller then waits on the same lock until the value is non-null. The
 * app name and package come from the first installed application whose package name contains the
 * album package string, and are empty strings when there is none.
 */
package com.htc.zero.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.mediamanager.MediaManager;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/*
* Use HTC MediaManager to grant permission.
*/
public class GrantMediaManagerPermission implements GrantPermissionHelper.PermissionTarget {
    static final String TAG = GrantMediaManagerPermission.class.getSimpleName();
    /**
     * Null means no answer has arrived yet. The rationale listener fills it in and wakes the
     * waiting thread; it holds the result of the latest call only.
     */
    final AtomicReference<Boolean> shouldShowNotifier = new AtomicReference<Boolean>();
    /**
     * Holds the denied permissions from the latest grant request. An empty array, not null, means
     * everything was granted and also ends the wait.
     */
    final AtomicReference<String[]> grantPermissionNotifier = new AtomicReference<String[]>();
    private final Activity mActivity;
    
    public GrantMediaManagerPermission(Activity activity) {
        mActivity = activity;
    }
    
    @Override
    public String[] getLostPermission() {
        // Stays null if MediaManager throws, and GrantPermissionHelper treats null as nothing to
        // grant.
        String[] missPermissions = null;
        try {
            missPermissions = MediaManager.getLostPermissions(mActivity);
        } catch (Exception e) {
            Log.d(TAG, "MediaManager.getLostPermissions fail");
        }
        return missPermissions;
    }
    
    @Override
    public boolean shouldShowRequestPermission(String permission) {
        // Cleared before the listener is registered, so an answer left over from an earlier call
        // cannot end the wait below.
        shouldShowNotifier.set(null);
        MediaManager.shouldShowRequestPermissionRationale(mActivity.getApplicationContext(), new MediaManager.onShouldShowRequestPermissionRationaleListener() {

            @Override
            public void onResult(boolean shouldShow) {
                Log.d(TAG, "shouldShowRequestPermissionRationale: " + shouldShow);
                synchronized(shouldShowNotifier) {
                    shouldShowNotifier.set(shouldShow);
                    shouldShowNotifier.notify();
                }
            }
        });
        
        // Wait for shouldShowRequestPermissionRationale callback
        synchronized(shouldShowNotifier) {
            // Loops instead of waiting once, so an interrupt (which is only logged) or a wake-up
            // before the value is set just waits again.
            while (shouldShowNotifier.get() == null) {
                try {
                    shouldShowNotifier.wait();
                } catch (InterruptedException e) {
                    Log.d(TAG, "shouldShowRequestPermissionRationale unlocked");
                }
            }
        }
        return shouldShowNotifier.get();
    }
    
    @Override
    public String[] grantPermission(String[] permissions) {
        grantPermissionNotifier.set(null);
        try {
            Bundle options = new Bundle();
            // Passes an option telling MediaManager not to show its settings dialog for this
            // request.
            options.putBoolean("PARAM_PERMISSION_SHOW_SETTING_DIALOG", false);
            MediaManager.grantPermissionsEx(mActivity.getApplicationContext(), permissions,
                        new MediaManager.onGrantPermissionListener() {

                        @Override
                        public void onGrantPermissionResult(String[] requestedStrings, int[] IntValue) {
                            // Collects, by index, each requested permission whose result is not
                            // PERMISSION_GRANTED. For requested [A, B] with results [GRANTED,
                            // DENIED], this yields [B].
                            LinkedList<String> deniedList = new LinkedList<String>();
                            for (int i = 0; i < requestedStrings.length; i++) {
                                if (IntValue[i] != PackageManager.PERMISSION_GRANTED) {
                                    deniedList.add(requestedStrings[i]);
                                }
                            }
                            synchronized (grantPermissionNotifier) {
                                grantPermissionNotifier.set(deniedList.toArray(new String[deniedList.size()]));
                                grantPermissionNotifier.notify();
                            }
                        }
            }, options);
        } catch (Exception e) {
            Log.d(TAG, "MediaManager.grantPermissions fail");
            // If the request cannot even be made, every requested permission is reported as
            // denied.
            return permissions;
        }

        // Wait for grant result
        synchronized (grantPermissionNotifier) {
            while (grantPermissionNotifier.get() == null) {
                try {
                    grantPermissionNotifier.wait();
                } catch (InterruptedException e) {
                    Log.d(TAG, "grantPermissionsEx unlocked");
                }
            }
        }
        return grantPermissionNotifier.get();
    }
    
    @Override
    public String getAppName() {
        // Returns an empty string when no matching app is installed.
        ApplicationInfo info = getAlbumPackageInfo();
        if (info == null) {
            return "";
        }
        return getLabel(info);
    }
    
    @Override
    public String getAppPackage() {
        ApplicationInfo info = getAlbumPackageInfo();
        if (info == null) {
            return "";
        }
        return info.packageName;
    }
    
    private ApplicationInfo getAlbumPackageInfo() {
        final List<ApplicationInfo> apps = mActivity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : apps) {
            // The first app whose package name contains this substring wins, in the order the
            // package manager lists them.
            if (info.packageName != null && info.packageName.contains("com.htc.album")) {
                Log.d(TAG, "Installed album package :" + info.packageName);
                return info;
            }
        }
        return null;
    }
    
    private String getLabel(ApplicationInfo info) {
        String name = "";
        PackageManager manager = mActivity.getPackageManager();
        try {
            Resources resources = manager.getResourcesForApplication(info.packageName);
            // Resolves the label through the target app's own resources. If the package cannot be
            // found, the empty default is returned.
            name = resources.getString(info.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to obtain app info!");
        }
        
        return name;
    }
}
