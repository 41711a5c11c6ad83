package com.htc.cs.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.comm.ConnectivityHelper;
import com.htc.cs.comm.app.DialogFragmentUtils;
import com.htc.cs.R;
import com.htc.cs.identity.dialog.NetworkUnavailableDialog;
import com.htc.cs.identity.dialog.OnNetworkUnavailableClickListener;
import com.htc.cs.logging.Logger;

import java.util.Arrays;

/**
 * This class provides utility methods commonly used by add account activities.
 * <p>
 * Developer can use {@link #get(Activity, IdentityPlatformSpecificResources)} to get an {@link AddAccountActivityHelper} instance from {@link Activity#onCreate(Bundle)} as:
 * 
 * <pre>
 *  public class AddAccountActivity extends Activity {
 *      private AddAccountActivityHelper mHelper;
 *      public void onCreate(Bundle bundle) {
 *          mHelper = AddAccountActivityHelper.get(this, resources);
 *      }
 *  }
 * </pre>
 */
public class AddAccountActivityHelper {
    /**
     * (millis) Minimal delay used while the activity is being drawn.
     */
    public static long MINIMAL_DELAY_MILLIS_FOR_ACTIVITY_DRAWING = 300;
    /**
     * (millis) Minimal delay used while a progress dialog is shown.
     */
    public static long MINIMAL_DELAY_MILLIS_FOR_PRGRESS_DIALOG = 500;

    /**
     * Bundle key under which mWorkingRequestFlag survives activity recreation. It is prefixed with
     * the simple class name so it does not clash with keys the activity puts into the same
     * saved-state Bundle.
     */
    protected static final String KEY_WORKING_REQUESTS = AddAccountActivityHelper.class.getSimpleName() + ".workingRequests";

    protected Logger mLogger = Logger.getLogger(this);

    protected Activity mActivity;
    protected IdentityPlatformSpecificResources mResources;
    protected AccountHelper mAccntHelper;
    protected SharedPrefsHelper mSharedPrefs;

    protected NetworkUnavailableDialog mNetworkUnavailableDialog;
    /**
     * Bit set of requests in progress. Each request value is meant to be its own bit, so one can
     * be set, cleared or checked without touching the others. For example, with requests 1 and 4
     * running the value is 5.
     */
    protected int mWorkingRequestFlag;

    /**
     * Constructor.
     * <p>
     * Instead of using this constructor, use {@link #get(Activity, IdentityPlatformSpecificResources)}
     * to obtain an instance of this class.
     * 
     * @param activity an {@link Activity} instance
     * @param resources the platform specific resources for identity module
     * @throws IllegalArgumentException
     */
    public AddAccountActivityHelper(Activity activity, IdentityPlatformSpecificResources resources) {
        // Both arguments are checked before any field is assigned, so a failed construction never
        // yields a half-built helper.
        if (activity == null) {
            throw new IllegalArgumentException("'activity' is null.");
        }
        if (resources == null) {
            throw new IllegalArgumentException("'resources' is null.");
        }

        mActivity = activity;
        mResources = resources;

        mAccntHelper = new AccountHelper(mActivity);
        // This is the same preferences file that clearCache() wipes.
        mSharedPrefs = new SharedPrefsHelper(activity, "user_input_cache_prefs");
    }

    /**
     * Gets an {@link AddAccountActivityHelper} instance.
     * 
     * @param activity an {@link Activity} instance
     * @param resources the platform specific resources for identity module
     * @return an {@link AddAccountActivityHelper} instance.
     */
    public static AddAccountActivityHelper get(Activity activity, IdentityPlatformSpecificResources resources) {
        // Always builds a new instance; nothing is cached or shared between activities.
        return new AddAccountActivityHelper(activity, resources);
    }

    // //////////////////////////////////////////////////////////
    // Methods required to be called from related {@link Activity} methods.
    // //////////////////////////////////////////////////////////

    /**
     * Called from {@link Activity#onCreate(Bundle)}.
     * 
     * @param savedInstanceState
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        // A fresh start (null bundle) begins with no working requests. getInt returns 0 for a
        // missing key, so a saved bundle without the key also means none.
        mWorkingRequestFlag = (savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_WORKING_REQUESTS));
    }

    /**
     * Called from {@link Activity#onSaveInstanceState(Bundle)}.
     * 
     * @param outState
     * @throws IllegalArgumentException
     */
    public void onActivitySaveInstanceState(Bundle outState) {
        if (outState == null) {
            throw new IllegalArgumentException("'outState' is null.");
        }

        // Written under the same key that onActivityCreate reads back.
        outState.putInt(KEY_WORKING_REQUESTS, mWorkingRequestFlag);
    }

    // //////////////////////////////////////////////////////////
    // Add account flow, related methods.
    // //////////////////////////////////////////////////////////

    /**
     * Checks if allowed to add account now.
     * <p>
     * Allowed if the intent is requesting a one-time account or no account exists yet.
     * 
     * @return true if allowed to add account now.
     * @see #isOneTimeAccount()
     */
    public boolean canAddAccount() {
        // The one-time check runs first; when it is true, the account lookup is skipped.
        boolean canAdd = (isOneTimeAccount() || !mAccntHelper.accountExists());
        mLogger.verbose(canAdd);
        return canAdd;
    }

    /**
     * Checks if allowed to add account. Show a text to user if not allowed.
     * 
     * @return true if allowed to add account.
     * @see #canAddAccount()
     */
    public boolean canAddAccountOrShowWarningToast() {
        boolean canAdd = canAddAccount();

        if (!canAdd) {
            ToastUtils.showText(mActivity, R.string.toast_txt_error_account_already_signed_in);
        }

        return canAdd;
    }

    /**
     * Checks if internet connection present.
     * <p>
     * Show a {@link NetworkUnavailableDialog} to user if no connectivity present.
     * 
     * @param listener the listener for {@link NetworkUnavailableDialog}
     * @return true if Internet connected
     */
    public boolean hasConnectivityOrShowWarningDialog(OnNetworkUnavailableClickListener listener) {
        if (!ConnectivityHelper.get(mActivity).isConnected()) {
            mLogger.debug("No connectivity presents.");

            // A new dialog is created on every call; the field keeps only the most recent one.
            mNetworkUnavailableDialog = NetworkUnavailableDialog.newInstance(mResources);
            mNetworkUnavailableDialog.setOnClickListener(listener);
            DialogFragmentUtils.showDialog(mActivity, mNetworkUnavailableDialog, true);

            // The caller should stop its flow here; the user's choice arrives through the
            // listener.
            return false;
        }

        return true;
    }

    /**
     * Adds a working request.
     */
    public void addWorkingRequest(int request) {
        mLogger.verbose(request);
        // OR-ing makes adding a request that is already set a no-op.
        mWorkingRequestFlag = setFlag(mWorkingRequestFlag, request);
    }

    /**
     * Removes a working request.
     */
    public void removeWorkingRequest(int request) {
        mLogger.verbose(request);
        // Removing a request that was never added leaves the flags unchanged.
        mWorkingRequestFlag = clearFlag(mWorkingRequestFlag, request);
    }

    /**
     * Checks if a given working request exists.
     * 
     * @param request
     * @return true if exists.
     */
    public boolean hasWorkingRequest(int request) {
        // Request 0 always reports false. A multi-bit request is true only if all of its bits are
        // set.
        boolean result = checkFlag(mWorkingRequestFlag, request);
        mLogger.verbose(request, ": ", result);
        return result;
    }

    /**
     * Order matters, and && short-circuits. When offline, only the network dialog is shown. When a
     * request for accountFlag is already running, the result is false with no warning at all. The
     * "already signed in" toast can appear only after both earlier checks pass.
     */
    public boolean canSignInAndAddAccountOrShowWarning(int accountFlag, OnNetworkUnavailableClickListener networkAvailableListener) {
        return (hasConnectivityOrShowWarningDialog(networkAvailableListener)
                && !hasWorkingRequest(accountFlag)
                && canAddAccountOrShowWarningToast());
    }

    /**
     * Checks if we should add a one-time account.
     * <p>
     * A one-time account can be added even if an account already exists.
     * 
     * @return true if we should add a one-time account.
     */
    public boolean isOneTimeAccount() {
        // Only the exact string "oneTime" counts. A missing intent, a missing extra or any other
        // value gives false.
        return "oneTime".equals(getStringIntentExtra("com.htc.cs.identity.ACCOUNT_LIFETIME"));
    }

    /**
     * Clears some cached data.
     */
    public void clearCache() {
        mLogger.verbose();
        // Clears the "user_input_cache_prefs" file opened in the constructor.
        mSharedPrefs.clear();
    }

    // //////////////////////////////////////////////////////////
    // Intent Extra Accessors
    // //////////////////////////////////////////////////////////

    public String getStringIntentExtra(String name, Intent intent) {
        // A null intent and a missing extra both give null.
        String result = null;

        if (intent != null) {
            result = intent.getStringExtra(name);
        }

        mLogger.verboseS(name, ": ", result);
        return result;
    }

    /**
     * Reads the activity's current intent on every call, so a replaced intent is picked up.
     */
    public String getStringIntentExtra(String name) {
        return getStringIntentExtra(name, mActivity.getIntent());
    }

    public String[] getStringArrayIntentExtra(String name, Intent intent) {
        String[] result = null;

        if (intent != null) {
            result = intent.getStringArrayExtra(name);
        }

        mLogger.verboseS(name, ": ", Arrays.toString(result));
        return result;
    }

    public String[] getStringArrayIntentExtra(String name) {
        return getStringArrayIntentExtra(name, mActivity.getIntent());
    }

    public boolean getBooleanIntentExtra(String name, boolean defaultValue, Intent intent) {
        // defaultValue is returned both when the intent is null and when the extra is absent.
        boolean result = defaultValue;
        if (intent != null) {
            result = intent.getBooleanExtra(name, defaultValue);
        }

        mLogger.verboseS(name, ": ", result);
        return result;
    }

    public boolean getBooleanIntentExtra(String name, boolean defaultValue) {
        return getBooleanIntentExtra(name, defaultValue, mActivity.getIntent());
    }

    public Bundle getBundleIntentExtra(String name, Intent intent) {
        Bundle result = null;
        if (intent != null) {
            result = intent.getBundleExtra(name);
        }

        mLogger.verboseS(name, ": ", result);
        return result;
    }

    public Bundle getBundleIntentExtra(String name) {
        return getBundleIntentExtra(name, mActivity.getIntent());
    }

    public String getStringAddAccountOption(String key) {
        String result = null;
        // Options live in a nested Bundle extra that is re-read on each call. A missing bundle or
        // a missing key gives null.
        Bundle addAccountOptions = getBundleIntentExtra("com.htc.cs.identity.ADD_ACCOUNT_OPTIONS");
        if (addAccountOptions != null) {
            result = addAccountOptions.getString(key);
        }

        mLogger.verboseS(key, ": ", result);
        return result;
    }

    public int getIntAddAccountOption(String key, int defaultValue) {
        int result = defaultValue;
        // defaultValue is used when either the options bundle or the key is missing.
        Bundle addAccountOptions = getBundleIntentExtra("com.htc.cs.identity.ADD_ACCOUNT_OPTIONS");
        if (addAccountOptions != null) {
            result = addAccountOptions.getInt(key, defaultValue);
        }

        mLogger.verboseS(key, ": ", result);
        return result;
    }

    public boolean getBooleanAddAccountOption(String key, boolean defaultValue) {
        boolean result = defaultValue;
        // Same fallback rule as getIntAddAccountOption.
        Bundle addAccountOptions = getBundleIntentExtra("com.htc.cs.identity.ADD_ACCOUNT_OPTIONS");
        if (addAccountOptions != null) {
            result = addAccountOptions.getBoolean(key, defaultValue);
        }

        mLogger.verboseS(key, ": ", result);
        return result;
    }

    // //////////////////////////////////////////////////////////
    // Utility methods
    // //////////////////////////////////////////////////////////

    public int setFlag(int flags, int flagToSet) {
        // For example, setFlag(1, 4) = 5.
        return flags | flagToSet;
    }

    public int clearFlag(int flags, int flagToClear) {
        // For example, clearFlag(5, 4) = 1, and clearFlag(1, 4) = 1.
        return flags & (~flagToClear);
    }

    public boolean checkFlag(int flags, int flagToCheck) {
        // Zero is special-cased because (flags & 0) == 0 would otherwise be true for any flags.
        // For example, checkFlag(5, 5) is true and checkFlag(1, 5) is false.
        return flagToCheck == 0 ? false : ((flags & flagToCheck) == flagToCheck);
    }

    /**
     * Only bits 1, 2, 4, 8 and 16 are reported; higher bits are ignored. For example, 9 gives
     * signInHtc=true and signInGoogle=true, with the rest false.
     */
    public String parseLoginOptions(int loginOptions) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("signInHtc=").append(checkFlag(loginOptions, 1));
        sb.append(", signInSina=").append(checkFlag(loginOptions, 2));
        sb.append(", signInFacebook=").append(checkFlag(loginOptions, 4));
        sb.append(", signInGoogle=").append(checkFlag(loginOptions, 8));
        sb.append(", signInQQ=").append(checkFlag(loginOptions, 16));
        sb.append("}");

        return sb.toString();
    }

}
