/*
 * Gets Google Drive tokens by starting an activity through an implicit intent that carries a reply
 * Messenger and the scope to request. The reply arrives on the main thread in the inner handler,
 * which stores the token, scope and account, saves the account to shared preferences and notifies
 * the listener given to the latest newToken call. invalidateToken and a device-scope reply switch
 * mScope between the device and server scopes, which decides what the Activity and Context
 * overloads of newToken ask for next.
 */
package com.htc.studio.software.upload.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

public class GDriveTokenProvider implements TokenProvider {

    /**
     * Created once and sent with every request, so all replies reach the same handler whichever
     * call started them.
     */
    private Messenger mMessenger;

    /**
     * Set from a reply; it becomes null if the reply lacks a token, which getToken reports as
     * empty.
     */
    String mToken = "";

    boolean mIsValid = true;

    String mScope = Protocol.SCOPE_SERVER;

    private final String accountKey = "account-string";
    private final String prefFile = Protocol.SHARED_PREF;
    SharedPreferences settings;
    String mEmail;
    private Context mContext;

    /**
     * Replaced by each newToken call; the handler reports to whichever listener was set last.
     */
    TokenManager$Listener listener;

    class TokenProviderHander extends Handler {
        final GDriveTokenProvider tokenProvider;

        TokenProviderHander(GDriveTokenProvider tp) {
            // Bound to the main looper, so replies are handled on the UI thread whatever thread
            // built the provider.
            super(Looper.getMainLooper());
            tokenProvider = tp;
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.informS(Protocol.showMessage(msg));
            switch (msg.what) {
            case Protocol.TOKEN_UPDATE_SUCCESS:
                tokenProvider.mToken = msg.getData().getString(Protocol.TOKEN_STRING);
                tokenProvider.mScope = msg.getData().getString(Protocol.TOKEN_SCOPE);
                tokenProvider.mEmail = msg.getData().getString(Protocol.ACCOUNT_STRING);
                // commit writes synchronously, so a following getAccount reads the new account.
                SharedPreferences.Editor editor = tokenProvider.settings.edit();
                editor.putString(accountKey, tokenProvider.mEmail);
                editor.commit();
                LogUtil.informS("token update success, " + tokenProvider.mEmail);
                LogUtil.informS("scope, " + tokenProvider.mScope);
                // The scope matches and set to server token
                if (tokenProvider.mScope.equals(Protocol.SCOPE_DEVICE)) {
                    // Example: after invalidateToken, mScope is SCOPE_DEVICE; a reply in that
                    // scope marks the provider valid, restores SCOPE_SERVER for later requests and
                    // reports an empty token instead of the one received.
                    tokenProvider.mIsValid = true;
                    tokenProvider.mScope = Protocol.SCOPE_SERVER;
                    listener.onTokenUpdate("");
                    // The scope does not match, deliver the token
                } else {
                    listener.onTokenUpdate(tokenProvider.mToken);
                }
                break;
            case Protocol.TOKEN_UPDATE_FAILED:
                LogUtil.inform("token update failed");
                // Every failure from this handler is passed on with false.
                listener.onTokenFailed(false);
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }

    public GDriveTokenProvider(Context ctx) {
        settings = ctx.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        mEmail = settings.getString(accountKey, "");
        mMessenger = new Messenger(new TokenProviderHander(this));
        // The application context is kept for newToken(listener), which has no caller context and
        // so needs FLAG_ACTIVITY_NEW_TASK.
        mContext = ctx.getApplicationContext();
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public String getToken() {
        if (mToken == null) {
            return "";
        }
        return mToken;
    }

    @Override
    public void newToken(TokenManager$Listener lis, Activity activity) {
        LogUtil.inform("Prompt user for token");
        listener = lis;
        Intent intent = new Intent("com.htc.studio.software.upload.service.GDRIVE_TOKEN");
        intent.putExtra(Protocol.TOKEN_MESSENGER, mMessenger);
        intent.putExtra(Protocol.TOKEN_SCOPE, mScope);
        // Reuses mScope, so after invalidateToken this asks for the device scope.
        activity.startActivity(intent);
    }

    @Override
    public void newToken(TokenManager$Listener lis, Context context) {
        LogUtil.inform("Prompt user for token");
        listener = lis;
        Intent intent = new Intent("com.htc.studio.software.upload.service.GDRIVE_TOKEN");
        intent.putExtra(Protocol.TOKEN_MESSENGER, mMessenger);
        intent.putExtra(Protocol.TOKEN_SCOPE, mScope);
        // Needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void newServerToken(TokenManager$Listener lis, Context context, String appKey) {
        LogUtil.inform("Prompt user for server token");
        listener = lis;
        Intent intent = new Intent("com.htc.studio.software.upload.service.GDRIVE_TOKEN");
        intent.putExtra(Protocol.TOKEN_MESSENGER, mMessenger);
        // The scope uses the caller's app key instead of mScope, and TOKEN_RENEW is set to true;
        // mScope is left unchanged.
        intent.putExtra(Protocol.TOKEN_SCOPE, Protocol.SCOPE_SERVER_PREV + appKey
                + Protocol.SCOPE_SERVER_POST);
        intent.putExtra(Protocol.TOKEN_RENEW, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void newToken(final TokenManager$Listener lis) {
        listener = lis;
        Intent intent = new Intent("com.htc.studio.software.upload.service.GDRIVE_TOKEN");
        intent.putExtra(Protocol.TOKEN_MESSENGER, mMessenger);
        // Always asks for the device scope, whatever mScope holds.
        intent.putExtra(Protocol.TOKEN_SCOPE, Protocol.SCOPE_DEVICE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public int type() {
        return Protocol.FACTORY_GDRIVE;
    }

    @Override
    public boolean hasAccount() {
        return ! getAccount().equals("");
    }

    @Override
    public String getAccount() {
        // Re-read on each call, so it reflects a save made by the handler.
        mEmail = settings.getString(accountKey, "");
        return mEmail;
    }

    @Override
    public void invalidateToken() {
        LogUtil.inform("invalidate the current token");
        // Together these make isValid false until a device-scope reply arrives, since only that
        // branch sets it back to true.
        mToken = "";
        mIsValid = false;
        mScope = Protocol.SCOPE_DEVICE;
    }
}
