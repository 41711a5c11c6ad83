package com.htc.cs.identity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.htc.cs.comm.account.SystemAuthenticatorHelper;
import com.htc.cs.identity.bi.BIHelper;
import com.htc.cs.logging.Logger;

/**
 * As the system authenticator, each add or remove event goes out as two broadcasts: a
 * connectedservice one first, then the identity one. Otherwise a single LOCAL_ broadcast is sent,
 * limited to this package. Token renewal always sends a single broadcast.
 */
public class BroadcastUtils {
    private static Logger sLogger = Logger.getLogger(BroadcastUtils.class);

    /**
     * Sends ADD_ACCOUNT_COMPLETED intent with {@link Intent#FLAG_INCLUDE_STOPPED_PACKAGES} appended.
     *
     * @param context a {@link Context} instance
     * @param sourceService who triggers this broadcast, used by {@link BIHelper#normalizeSourceService(String)}.
     * @param accountChanged true if account changed
     * @throws IllegalArgumentException
     */
    public static void addAccountCompleted(Context context, String sourceService, boolean accountChanged) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }

        if (TextUtils.isEmpty(sourceService)) {
            throw new IllegalArgumentException("'sourceService' is null or empty.");
        }

        Intent intent;
        // Normalized once; both broadcasts carry the same value.
        String sourcePackage = BIHelper.normalizeSourceService(sourceService);

        // Only send ACSS broadcasts when we are default authenticator.
        if (SystemAuthenticatorHelper.get(context).isSystemAuthenticator()) {
            // ACSS broadcast "com.htc.cs.connectedservice.loginsuccess".
            intent = new Intent("com.htc.cs.connectedservice.loginsuccess");
            // The first intent needs its own extras; the second intent, built below, gets them at
            // the shared lines after the branch.
            intent.putExtra("com.htc.cs.identity.SOURCE_PACKAGE", sourcePackage);
            intent.putExtra("com.htc.cs.identity.ACCOUNT_CHANGED", accountChanged);
            sendBroadcast(context, intent);

            // Accounts broadcast.
            intent = new Intent("com.htc.cs.identity.ADD_ACCOUNT_COMPLETED");
        } else { // When we are not the default authenticator.
            intent = new Intent("com.htc.cs.identity.LOCAL_ADD_ACCOUNT_COMPLETED");
        }

        // These extras apply to whichever second intent the branch chose.
        intent.putExtra("com.htc.cs.identity.SOURCE_PACKAGE", sourcePackage);
        intent.putExtra("com.htc.cs.identity.ACCOUNT_CHANGED", accountChanged);
        sendBroadcast(context, intent);
    }

    /**
     * Sends ADD_ACCOUNT_CANCELED intent with {@link Intent#FLAG_INCLUDE_STOPPED_PACKAGES} appended.
     *
     * @param context a {@link Context} instance
     * @param sourceService who triggers this broadcast, used by {@link BIHelper#normalizeSourceService(String)}.
     * @throws IllegalArgumentException
     */
    public static void addAccountCanceled(Context context, String sourceService) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }

        if (TextUtils.isEmpty(sourceService)) {
            throw new IllegalArgumentException("'sourceService' is null or empty.");
        }

        Intent intent;
        String sourcePackage = BIHelper.normalizeSourceService(sourceService);

        // Only send ACSS broadcasts when we are default authenticator.
        if (SystemAuthenticatorHelper.get(context).isSystemAuthenticator()) {
            // ACSS broadcast "com.htc.cs.connectedservice.loginfail".
            intent = new Intent("com.htc.cs.connectedservice.loginfail");
            // The loginfail broadcast carries only the source package, with no ACCOUNT_CHANGED
            // extra.
            intent.putExtra("com.htc.cs.identity.SOURCE_PACKAGE", sourcePackage);
            sendBroadcast(context, intent);

            // Accounts broadcast.
            intent = new Intent("com.htc.cs.identity.ADD_ACCOUNT_CANCELED");
        } else { // When we are not the default authenticator.
            intent = new Intent("com.htc.cs.identity.LOCAL_ADD_ACCOUNT_CANCELED");
        }

        intent.putExtra("com.htc.cs.identity.SOURCE_PACKAGE", sourcePackage);
        sendBroadcast(context, intent);
    }

    /**
     * Sends REMOVE_ACCOUNT_COMPLETED intent with {@link Intent#FLAG_INCLUDE_STOPPED_PACKAGES} appended.
     *
     * @param context a {@link Context} instance
     * @param accountChanged true if account changed
     * @throws IllegalArgumentException
     */
    public static void removeAccountCompleted(Context context, boolean accountChanged) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }

        Intent intent;

        // Only send ACSS broadcasts when we are default authenticator.
        if (SystemAuthenticatorHelper.get(context).isSystemAuthenticator()) {
            // ACSS broadcast "com.htc.cs.connectedservice.accountremove".
            intent = new Intent("com.htc.cs.connectedservice.accountremove");
            // Removal broadcasts carry no source package, only the changed flag.
            intent.putExtra("com.htc.cs.identity.ACCOUNT_CHANGED", accountChanged);
            sendBroadcast(context, intent);

            // Accounts broadcast.
            intent = new Intent("com.htc.cs.identity.REMOVE_ACCOUNT_COMPLETED");
        } else { // When we are not the default authenticator.
            intent = new Intent("com.htc.cs.identity.LOCAL_REMOVE_ACCOUNT_COMPLETED");
        }

        intent.putExtra("com.htc.cs.identity.ACCOUNT_CHANGED", accountChanged);
        sendBroadcast(context, intent);
    }

    /**
     * Sends AUTH_TOKEN_RENEWED intent with {@link Intent#FLAG_INCLUDE_STOPPED_PACKAGES} appended.
     *
     * @param context a {@link Context} instance
     * @param authTokenType the authToken type that makes this broadcast
     * @throws IllegalArgumentException
     */
    public static void authTokenRenewed(Context context, String authTokenType) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }

        if (TextUtils.isEmpty(authTokenType)) {
            throw new IllegalArgumentException("'authTokenType' is null or empty.");
        }

        Intent intent;

        // No connectedservice counterpart is sent for token renewal in either branch.
        if (SystemAuthenticatorHelper.get(context).isSystemAuthenticator()) {
            // Broadcast "com.htc.cs.identity.AUTH_TOKEN_RENEWED" when we are default authenticator.
            intent = new Intent("com.htc.cs.identity.AUTH_TOKEN_RENEWED");
        } else { // When we are not the default authenticator.
            intent = new Intent("com.htc.cs.identity.LOCAL_AUTH_TOKEN_RENEWED");
        }

        // The token type is required above, so this extra is never empty.
        intent.putExtra("com.htc.cs.identity.AUTHTOKEN_TYPE", authTokenType);
        sendBroadcast(context, intent);
    }

    /**
     * Sends the given intent with
     * {@link Intent#FLAG_INCLUDE_STOPPED_PACKAGES} appended.
     * @param context a {@link Context} instance
     * @param intent a {@link Intent} instance
     */
    private static void sendBroadcast(Context context, Intent intent) {
        // Also deliver to stopped packages.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // We send the intent with permission for default authenticator and
        // without permission for non-default authenticator.
        if (SystemAuthenticatorHelper.get(context).isSystemAuthenticator()) {
            // Only receivers holding this permission get broadcasts sent as the system
            // authenticator.
            String permission = "com.htc.cs.permission.RECEIVE_BROADCAST";
            sLogger.verboseS(intent);
            context.sendBroadcast(intent, permission);
        } else { // When we are not the default authenticator.
            // Restrict the intent to our own package.
            intent.setPackage(context.getPackageName());
            // Local broadcasts don't need permission.
            sLogger.verboseS(intent);
            context.sendBroadcast(intent);
        }
    }
}
