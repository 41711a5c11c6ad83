/*
 * Adapts account-manager authenticator calls to an ordered list of handlers, and builds the intent
 * that starts the add-account flow. For getAuthToken, confirmCredentials and updateCredentials,
 * the handlers registered with addHandler are asked in order, and the first non-null bundle is the
 * result. If no handler answers, or a handler throws IdentityAuthenticatorInternalException or
 * RuntimeException, an error bundle is built instead. Each result passes through
 * ensureAuthenticatorResponse, which reports error bundles to the AccountAuthenticatorResponse.
 * getAddAccountFlowIntent first moves known keys out of the caller's options into a separate
 * bundle, then copies whatever remains onto the intent.
 */
package com.htc.cs.identity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.R;
import com.htc.cs.identity.bi.BiHelper;
import com.htc.cs.identity.exception.IdentityAuthenticatorInternalException;
import com.htc.cs.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class IdentityAuthenticatorHelper {

  private Logger mLogger = Logger.getLogger(this);

  private Context mContext;

  private HtcAuthenticatorHelper mHtcAuthenticatorHelper;

  /**
   * Consulted in insertion order, so an earlier handler takes precedence: each dispatch loop stops
   * at the first non-null result.
   */
  private List<IdentityAuthenticatorHandler> mHandlers = new ArrayList<IdentityAuthenticatorHandler>();

  private ToastHandler mToastHandler;

  public IdentityAuthenticatorHelper(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("'context' is null.");
    }

    mContext = context;
    mHtcAuthenticatorHelper = new HtcAuthenticatorHelper(context);
    mToastHandler = new ToastHandler(context);
  }

  public void addHandler(IdentityAuthenticatorHandler handler) {
    mHandlers.add(handler);
  }

  /**
   * After showing a toast, throws IdentityAuthenticatorInternalException with ERROR_CODE_CANCELED
   * when an HTC account exists and the lifetime is not "oneTime". The caller's options bundle is
   * changed: extracted keys and the permission-grant key are removed from it.
   */
  public Intent getAddAccountFlowIntent(AccountAuthenticatorResponse response, Bundle options)
      throws IdentityAuthenticatorInternalException {
    Bundle addAccountOptions = new Bundle();

    // Example: an absent or empty accountLifeTime yields "persistent". That value is stored in
    // addAccountOptions, and the flow is blocked if an account already exists.
    String accountLifeTime = extractNPassString(options, addAccountOptions, "accountLifeTime",
        "persistent");
    mLogger.debug("lifetime: ", accountLifeTime);

    /*
     * If an HTC account already exists on the device and this is not a one-time account,
     * toast an error and fail.
     */
    if (mHtcAuthenticatorHelper.accountExists() && !"oneTime".equals(accountLifeTime)) {
      mToastHandler.showToast(R.string.toast_txt_error_account_already_signed_in);
      throw new IdentityAuthenticatorInternalException(
          AccountManager.ERROR_CODE_CANCELED, "An HTC account already exists in the system.");
    }

    // emailAddress has a null default, so it is copied only when the caller gave a non-empty
    // value. requestType falls back to "signInSignUp", and tosAccepted is always copied, as false
    // when absent.
    extractNPassString(options, addAccountOptions, "emailAddress", null);
    extractNPassString(options, addAccountOptions, "requestType", "signInSignUp");
    extractNPassBoolean(options, addAccountOptions, "tosAccepted", false);

    Intent addAccountFlowIntent = new Intent("com.htc.cs.identity.AUTHENTICATOR_ADD_ACCOUNT");
    addAccountFlowIntent.setPackage(mContext.getPackageName());

    // Read but not removed, so this key also reaches the intent through putExtras below.
    String androidPackageName = options.getString("androidPackageName");

    // Checks whether the caller's package, not this app, holds USE_CREDENTIALS.
    int permissionCheck = mContext.getPackageManager().checkPermission(
        Manifest.permission.USE_CREDENTIALS, androidPackageName);

    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      mLogger.informative("Caller has 'USE_CREDENTIALS' permission.");

      addAccountFlowIntent.putExtra("com.htc.cs.identity.GRANTED_PERMISSIONS",
          new String[] { Manifest.permission.USE_CREDENTIALS });
    } else {
      mLogger.informative("Caller doesn't have 'USE_CREDENTIALS' permission.");
    }

    // appends ":one-time-account" to package name if only adding account temporarily.
    BiHelper.setCallerPackage(addAccountFlowIntent,
        "oneTime".equals(accountLifeTime) ? BiHelper.decoratePackageName(androidPackageName,
            ":one-time-account")
            : androidPackageName);

    // disables skip button for add account flow request.
    addAccountFlowIntent.putExtra("com.htc.cs.identity.DISABLE_SKIP", true);
    // Carries the values pulled out of options. Because extraction removed them, they do not also
    // appear as top-level extras.
    addAccountFlowIntent.putExtra("com.htc.cs.identity.ADD_ACCOUNT_OPTIONS", addAccountOptions);
    // Options can overwrite extras of the same name set above, except the permission grant, which
    // is removed from options first. The response is put last so options cannot replace it.
    options.remove("com.htc.cs.identity.GRANTED_PERMISSIONS");
    addAccountFlowIntent.putExtras(options);
    addAccountFlowIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

    return addAccountFlowIntent;
  }

  /**
   * Removes the key from options and returns its value, or defaultValue when the value is null or
   * empty. The result goes into addAccountOptions only when it is non-empty and that bundle is
   * non-null. Example: emailAddress with value "" and default null returns null and adds nothing.
   */
  private String extractNPassString(Bundle options, Bundle addAccountOptions, String key,
      String defaultValue) {
    String value = options.getString(key);
    options.remove(key);

    if (!TextUtils.isEmpty(value)) {
      defaultValue = value;
    }

    if (!TextUtils.isEmpty(defaultValue) && addAccountOptions != null) {
      addAccountOptions.putString(key, defaultValue);
    }

    return defaultValue;
  }

  /**
   * Unlike the string variant, this always writes into a non-null addAccountOptions, so false is
   * recorded even when the key was missing.
   */
  private boolean extractNPassBoolean(Bundle options, Bundle addAccountOptions, String key,
      boolean defaultValue) {
    boolean value = options.getBoolean(key, defaultValue);
    options.remove(key);

    if (addAccountOptions != null) {
      addAccountOptions.putBoolean(key, value);
    }

    return value;
  }

  /**
   * Error codes: ERROR_CODE_BAD_ARGUMENTS when no handler supports authTokenType, the exception's
   * own code for IdentityAuthenticatorInternalException, and ERROR_CODE_CANCELED for any
   * RuntimeException.
   */
  public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
      String authTokenType, Bundle options) throws NetworkErrorException {
    mLogger.informative("Getting authToken.");
    mLogger.debugS("authTokenType: ", authTokenType, ", options: ", options);

    Bundle bundle = null;

    try {
      for (IdentityAuthenticatorHandler handler : mHandlers) {
        Bundle result = handler.getAuthToken(response, account, authTokenType, options);
        if (result != null) {
          bundle = result;

          mLogger.debugS("Result: ", bundle);

          ensureAuthenticatorResponse(bundle, response);

          // Only a bundle carrying a token triggers the renewal broadcast; a handler's error
          // bundle does not.
          if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
            BroadcastUtils.authTokenRenewed(mContext, authTokenType);
          }

          break;
        } else {
          continue;
        }
      }

      if (bundle == null) {
        throw new IdentityAuthenticatorInternalException(AccountManager.ERROR_CODE_BAD_ARGUMENTS,
            "Unsupported authtoken type: " + authTokenType);
      }
    } catch (IdentityAuthenticatorInternalException e) {
      mLogger.error(e);

      bundle = new Bundle();
      bundle.putInt(AccountManager.KEY_ERROR_CODE, e.getErrorCode());
      bundle.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());

      ensureAuthenticatorResponse(bundle, response);
    } catch (RuntimeException e) {
      mLogger.error(e);

      bundle = new Bundle();
      bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_CANCELED);
      bundle.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());

      ensureAuthenticatorResponse(bundle, response);
    }

    mLogger.debugS(bundle);

    return bundle;
  }

  /**
   * Uses the same dispatch and error mapping as getAuthToken, except that finding no handler gives
   * ERROR_CODE_CANCELED and nothing is broadcast.
   */
  public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
      Bundle options) {
    mLogger.verboseS("options: ", options);

    Bundle bundle = null;
    try {
      for (IdentityAuthenticatorHandler handler : mHandlers) {
        Bundle result = handler.confirmCredentials(response, account, options);
        if (result != null) {
          bundle = result;

          mLogger.debugS("Result: ", bundle);

          ensureAuthenticatorResponse(bundle, response);

          break;
        }
      }

      if (bundle == null) {
        throw new IdentityAuthenticatorInternalException(
            AccountManager.ERROR_CODE_CANCELED,
            "No handler found for confirmCrendetials() call.");
      }
    } catch (IdentityAuthenticatorInternalException e) {
      mLogger.error(e);

      bundle = new Bundle();
      bundle.putInt(AccountManager.KEY_ERROR_CODE, e.getErrorCode());
      bundle.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());

      ensureAuthenticatorResponse(bundle, response);
    } catch (RuntimeException e) {
      mLogger.error(e);

      bundle = new Bundle();
      bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_CANCELED);
      bundle.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());

      ensureAuthenticatorResponse(bundle, response);
    }

    mLogger.debugS(bundle);

    return bundle;
  }

  /**
   * Dispatch and error mapping match confirmCredentials; handlers receive only response, account
   * and options.
   */
  public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
      String authTokenType, Bundle options) {
    mLogger.verboseS("options: ", options);

    Bundle bundle = null;
    try {
      for (IdentityAuthenticatorHandler handler : mHandlers) {
        Bundle result = handler.updateCredentials(response, account, options);
        if (result != null) {
          bundle = result;

          mLogger.debugS("Result: ", bundle);

          ensureAuthenticatorResponse(bundle, response);

          break;
        }
      }

      if (bundle == null) {
        throw new IdentityAuthenticatorInternalException(
            AccountManager.ERROR_CODE_CANCELED,
            "No handler found for updateCredentials() call.");
      }
    } catch (IdentityAuthenticatorInternalException e) {
      mLogger.error(e);

      bundle = new Bundle();
      bundle.putInt(AccountManager.KEY_ERROR_CODE, e.getErrorCode());
      bundle.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());

      ensureAuthenticatorResponse(bundle, response);
    } catch (RuntimeException e) {
      mLogger.error(e);

      bundle = new Bundle();
      bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_CANCELED);
      bundle.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());

      ensureAuthenticatorResponse(bundle, response);
    }

    mLogger.debugS(bundle);

    return bundle;
  }

  /**
   * Calls response.onError only when the bundle holds KEY_ERROR_CODE, passing KEY_ERROR_MESSAGE,
   * which is null if absent. The bundle is returned unchanged, so callers can still hand it back.
   */
  public Bundle ensureAuthenticatorResponse(Bundle result, AccountAuthenticatorResponse response) {
    if (result.containsKey(AccountManager.KEY_ERROR_CODE)) {
      response.onError(result.getInt(AccountManager.KEY_ERROR_CODE),
          result.getString(AccountManager.KEY_ERROR_MESSAGE));
    }

    return result;
  }
}
