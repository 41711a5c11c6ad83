/*
 * Loading-page activity that acts as one permission target of GrantPermissionHelper, next to a
 * GrantMediaManagerPermission target, and starts the grant run in onCreate. The helper queries
 * getLostPermission and shouldShowRequestPermission, then calls grantPermission, which requests
 * the permissions and waits until onRequestPermissionsResult publishes the denied subset through
 * grantPermissionNotifier. Intent extras, read on create and on each new intent, either switch the
 * page to a titled main-activity look or hand the helper the intent that led here. A URI grant
 * returned to onActivityResult is made persistent and reported to the helper, or the activity
 * finishes if it was refused.
 */
package com.htc.zero.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.trimslow.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.GrantMediaManagerPermission;
import com.htc.zero.utils.GrantPermissionHelper;
import com.htc.zero.view.TransparentStatusbarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GrantPermissionActivity extends ZeroSlidingActivity implements GrantPermissionHelper.PermissionTarget {

    private static final String TAG = GrantPermissionActivity.class.getSimpleName();

    private TransparentStatusbarLayout mLayout = null;
    private GrantPermissionHelper mPermissionHelper = null;
    /**
     * Hand-off slot and lock shared by grantPermission and onRequestPermissionsResult; null means
     * no answer yet, and any array, even an empty one, means the request has finished.
     */
    private final AtomicReference<String[]> grantPermissionNotifier = new AtomicReference<>();
    private HtcConfigurationHelper mConfigHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();

        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        // Transparent window background with both insets off; enableMainActivityUI later switches
        // the insets on and swaps in an opaque background. The returned layout is null below
        // KitKat, hence the null check there.
        mLayout = HtcConfigurationHelper.setContentViewCustomized(this, R.layout.loading_page, false, false, new ColorDrawable(getColor(R.color.transparent)));

        mPermissionHelper = new GrantPermissionHelper(this);
        mPermissionHelper.addTarget(this);
        mPermissionHelper.addTarget(new GrantMediaManagerPermission(this));
        mPermissionHelper.startGrant();
        Log.d(TAG, "into GrantPermissionActivity");
        handleFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        handleFromIntent(intent);
    }

    @Override
    public void onResume(){
        super.onResume();
        mConfigHelper.onActivityResume();
    }

    /**
     * The launcher flag wins when both extras are present; an intent carrying neither extra
     * changes nothing.
     */
    private void handleFromIntent(Intent intent){
        if (intent != null) {
            if (intent.getBooleanExtra("KEY_IS_FROM_LAUNCHER", false)){
                mPermissionHelper.setFromMainActivity(true);
                Log.d(TAG, "from main activity");
                enableMainActivityUI();
            } else if (intent.hasExtra("KEY_FROM_INTENT")){
                mPermissionHelper.setFromIntent((Intent)intent.getParcelableExtra("KEY_FROM_INTENT"));
                Log.d(TAG, "get fromIntent");
            }
        }
    }

    /**
     * Undoes the bare loading look from onCreate: the action bar hidden there is shown again, the
     * sliding menu is turned off, the transparent background becomes the theme color, and the
     * insets that were created off are switched on.
     */
    private void enableMainActivityUI(){
        getActionBar().show();
        ActionBarHelper.setLoadingViewVisibility(this, View.GONE);
        ActionBarHelper.setActionBarTitle(this, R.string.action_title_app);
        setSlindingMenuEnable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(getColor(R.color.app_material_theme)));
        if (mLayout != null) {
            mLayout.setInsetActionBar(true);
            mLayout.setInsetStatusBar(true);
        }
        ((RelativeLayout)findViewById(R.id.loading_page)).setVisibility(View.VISIBLE);
    }

    @Override
    public String[] getLostPermission() {
        List<String> permissionList = new ArrayList<>();
        for (String permission : AppValues.sPermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        String[] result = permissionList.toArray(new String[permissionList.size()]);
        Log.d(TAG, "lostPermission:  " + Arrays.toString(result));
        return result;
    }

    @Override
    public boolean shouldShowRequestPermission(String permission) {
        boolean result = shouldShowRequestPermissionRationale(permission);
        Log.d(TAG, "shouldShowRequestPermissionRationale == " + result + ": " + permission);
        return result;
    }

    @Override
    public String[] grantPermission(String[] permissions) {
        // Clears any earlier answer so the wait below cannot return a previous request's result.
        grantPermissionNotifier.set(null);
        requestPermissions(permissions, 4697635);

        // blocks until onRequestPermissionsResult publishes the denied permissions
        synchronized(grantPermissionNotifier) {
            // Looping on null guards against spurious wakeups; an interrupt is only logged and the
            // wait resumes.
            while (grantPermissionNotifier.get() == null) {
                try {
                    grantPermissionNotifier.wait();
                } catch (InterruptedException e) {
                    Log.d(TAG,"grantPermissionsEx unlocked");
                }
            }
        }
        return grantPermissionNotifier.get();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results carrying the request code used in grantPermission are handed to the waiting
        // thread.
        if (requestCode == 4697635) {
            List<String> permissionList = new LinkedList<>();
            // The arrays are parallel: permissions [A, B] with results [GRANTED, DENIED] publish
            // [B].
            for (int idx = 0; idx < permissions.length; ++idx) {
                if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[idx]);
                }
            }
            synchronized(grantPermissionNotifier) {
                grantPermissionNotifier.set(permissionList.toArray(new String[permissionList.size()]));
                grantPermissionNotifier.notify();
            }
        }
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.action_title_app);
    }

    @Override
    public String getAppPackage() {
        return getPackageName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code the returned URI's read and write grant is made persistent before
        // the helper is told all permissions are ready; any other result code closes the activity.
        if (requestCode == 1012115) {
            if (resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mPermissionHelper.onAllPermissinoReady();
            } else {
                Log.e(TAG, " no permission delete sdCard image ");
                this.finish();
            }
        }
    }

}
