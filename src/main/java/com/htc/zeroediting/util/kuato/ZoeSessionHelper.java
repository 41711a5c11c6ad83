/*
 * Connects to the engine service with bindService, opens one IZoeSession on it, and hands out the
 * session's player, generator, exporter and theme manager. initZoeSession binds if needed, waits
 * on a latch that the connection callback releases, and asks for a session rooted at
 * FileUtils.getResourcesRootDir. closeZoeSession closes the session and unbinds. A disconnect
 * clears both references and tells the ReconnectListener, and the next successful initZoeSession
 * reports onReconnect.
 */
package com.htc.zeroediting.util.kuato;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.zeroediting.util.FileUtils;
import com.htc.zoe.IExporter;
import com.htc.zoe.IGenerator;
import com.htc.zoe.IPlayer;
import com.htc.zoe.IThemeManager;
import com.htc.zoe.IZoe;
import com.htc.zoe.IZoeSession;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds the engine service (IZoe) and holds one session on it, opened on the extracted engine
 * resources. initZoeSession blocks until the service is connected, so it runs off the main thread.
 */
public class ZoeSessionHelper {
    private static final String TAG = ZoeSessionHelper.class.getSimpleName();
    private static final String ZOE_SERVICE_CLASS = "com.htc.zoe.engine.ZoeService";
    private static final long BIND_TIMEOUT_MS = 10000;

    public interface ReconnectListener {
        void onDisconnect();

        void onReconnect();
    }

    private final Context mContext;
    private final ReconnectListener mReconnectListener;
    private final IBinder mToken = new Binder();
    private volatile IZoe mZoe;
    private volatile IZoeSession mSession;
    /**
     * A new latch is made before each bind, so a connection callback always counts down the latch
     * the current init is waiting on.
     */
    private volatile CountDownLatch mConnectLatch;
    private boolean mBound;
    /**
     * Set by a disconnect and cleared only after a later session opens, so onReconnect fires once
     * per disconnect.
     */
    private boolean mDisconnected;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected " + name);
            mZoe = IZoe.Stub.asInterface(service);
            mConnectLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected " + name);
            mZoe = null;
            mSession = null;
            mDisconnected = true;
            if (mReconnectListener != null) {
                mReconnectListener.onDisconnect();
            }
        }
    };

    public ZoeSessionHelper(Context context) {
        this(context, null);
    }

    public ZoeSessionHelper(Context context, ReconnectListener listener) {
        // Holds the application context when there is one, so the helper does not keep the
        // caller's context alive; binding and unbinding both use this same context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mReconnectListener = listener;
    }

    public synchronized void initZoeSession() throws BindZoeSessionException {
        if (isConnected()) {
            return;
        }
        try {
            if (mZoe == null) {
                // The latch is created before bindService so the callback never finds a null or
                // older latch.
                mConnectLatch = new CountDownLatch(1);
                Intent intent = new Intent().setClassName(mContext, ZOE_SERVICE_CLASS);
                mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                // Connection callbacks run on the main thread, so waiting here on the main thread
                // would block the callback and end in the timeout. A refused bind and 10 s without
                // a connection both throw.
                if (!mBound || !mConnectLatch.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    throw new BindZoeSessionException("Cannot bind " + ZOE_SERVICE_CLASS);
                }
            }
            mSession = mZoe.newSession(mToken, FileUtils.getResourcesRootDir().getAbsolutePath());
            if (mSession == null) {
                throw new BindZoeSessionException("No session");
            }
        } catch (BindZoeSessionException e) {
            throw e;
        } catch (Exception e) {
            // Remote errors, an interrupted wait and any other failure all reach the caller as
            // BindZoeSessionException.
            throw new BindZoeSessionException(e);
        }
        if (mDisconnected && mReconnectListener != null) {
            mDisconnected = false;
            mReconnectListener.onReconnect();
        }
    }

    public synchronized void closeZoeSession() {
        IZoeSession session = mSession;
        // The field is cleared before close so isConnected turns false at once. A failed close is
        // only logged, and unbinding still goes ahead.
        mSession = null;
        if (session != null) {
            try {
                session.close();
            } catch (RemoteException e) {
                Log.w(TAG, "close session fail", e);
            }
        }
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mZoe = null;
    }

    public boolean isConnected() {
        IZoeSession session = mSession;
        // Reads the volatile field once, so the null check and the liveness check see the same
        // session. A session whose binder has died counts as not connected, so initZoeSession will
        // build a new one.
        return session != null && session.asBinder().isBinderAlive();
    }

    public IPlayer getPlayer() {
        try {
            return mSession != null ? mSession.getPlayer() : null;
        } catch (RemoteException e) {
            Log.w(TAG, "getPlayer fail", e);
            return null;
        }
    }

    public IGenerator getGenerator() {
        try {
            return mSession != null ? mSession.getGenerator() : null;
        } catch (RemoteException e) {
            Log.w(TAG, "getGenerator fail", e);
            return null;
        }
    }

    public IExporter getExporter() {
        try {
            return mSession != null ? mSession.getExporter() : null;
        } catch (RemoteException e) {
            Log.w(TAG, "getExporter fail", e);
            return null;
        }
    }

    public IThemeManager getThemeManager() {
        try {
            return mSession != null ? mSession.getThemeManager() : null;
        } catch (RemoteException e) {
            Log.w(TAG, "getThemeManager fail", e);
            return null;
        }
    }
}
