/*
 * Wraps starting, binding and calling a remote video editor service. connect starts and binds the
 * service with a stored intent. ServiceConnectionAdapter records the binder as mService and sets
 * isConnected, then forwards to the caller's ServiceConnection. Task calls go straight to
 * mService, do nothing until the binding arrives, and log any RemoteException. setTaskListener
 * registers a stub that reposts each remote callback onto a Handler, so the caller's listener runs
 * on the chosen looper rather than on a binder thread.
 */
package com.htc.trimslow.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Log;

import java.lang.ref.SoftReference;

public class VideoEditorServiceClient {

    private static final String TAG = VideoEditorServiceClient.class.getSimpleName();

    /**
     * This is the application context, taken in the constructor, so the binding does not reference
     * whichever Activity or Service was passed in.
     */
    Context mContext;
    private ServiceConnection mServiceConnection;

    private IVideoEditorService mService;
    private IVideoEditorServiceListener.Stub mTaskListenerStub;

    private boolean isConnected;

    private Intent mConnectIntent;

    /**
     * When this is null, callbacks are posted to the main looper instead.
     */
    Looper mCallbackLooper;


    public VideoEditorServiceClient(Context context) {
        this(context, null);
    }

    public VideoEditorServiceClient(Context context, Looper looper) {
        super();
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        Log.d(TAG, "new VideoEditorServiceClient:" + this);
        mContext = context.getApplicationContext();
        mCallbackLooper = looper;
    }

    /**
     * The intent is stored here and reused by reconnect, so reconnect must come after connect. The
     * service is both started and bound, so it is not tied only to this binding.
     */
    public synchronized void connect(Intent intent, ServiceConnection sc) {
        if (intent == null) {
            throw new IllegalArgumentException("intent is null");
        }
        mConnectIntent = intent;
        Log.d(TAG, "connect:" + mConnectIntent);

        mServiceConnection = new ServiceConnectionAdapter(sc);
        // Marks this start as a first connection. reconnect sets the same extra to true on the
        // same intent object.
        mConnectIntent.putExtra("KEY_SERVICE_RECONNECT", false);
        mContext.startService(mConnectIntent);
        mContext.bindService(mConnectIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public synchronized  void reconnect() {
        mConnectIntent.putExtra("KEY_SERVICE_RECONNECT", true);
        // From Android O on, apps in the background cannot start services with startService, so
        // startForegroundService is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(mConnectIntent);
        } else {
            mContext.startService(mConnectIntent);
        }
    }

    /**
     * State is cleared before unbinding because unbindService does not deliver
     * onServiceDisconnected, so isConnected would otherwise stay true.
     */
    public synchronized void disconnect() {
        clearConnected();
        mContext.unbindService(mServiceConnection);
        mServiceConnection = null;
    }

    public synchronized boolean isConnected() {
        return isConnected;
    }

    private synchronized void setConnected(IBinder iBinder) {
        mService = IVideoEditorService.Stub.asInterface(iBinder);
        isConnected = true;
    }

    private synchronized void clearConnected() {
        mService = null;
        isConnected = false;
    }

    public synchronized void addTask(Bundle taskBundle) {
        addTask(null, taskBundle);
    }

    public synchronized void addTask(Messenger sender, Bundle taskBundle) {
        // A task sent before onServiceConnected arrives, or after disconnect, is dropped without
        // any signal to the caller.
        if (mService == null) return;
        try {
            mService.addTask(sender, taskBundle);
        } catch (RemoteException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    public synchronized void cancelTask(Bundle taskBundle) {
        cancelTask(null, taskBundle);
    }

    public synchronized void cancelTask(Messenger sender, Bundle taskBundle) {
        if (mService == null) return;
        try {
            mService.cancelTask(sender, taskBundle);
        } catch (RemoteException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    public synchronized void asyGetCurrentTask(Messenger sender) {
        if (mService == null) return;
        try {
            mService.asyGetCurrentTask(sender);
        } catch (RemoteException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Each accepted listener gets a new stub that replaces mTaskListenerStub. The unregister
     * branch passes whichever stub was stored last.
     */
    public synchronized void setTaskListener(final IVideoEditorServiceListener listener) {
        if (mService == null) return;
        try {
            if (CommonUtils.toBool(listener)) {
                // forwards remote callbacks to the listener on the callback looper
                mTaskListenerStub = new IVideoEditorServiceListener.Stub() {

                    // A soft reference lets the listener be reclaimed under memory pressure.
                    // Runnables posted after that find it null and skip the call.
                    final SoftReference<IVideoEditorServiceListener> mRef = new SoftReference<IVideoEditorServiceListener>(listener);
                    // The looper is chosen once, when the stub is built.
                    final Handler handler = new Handler(mCallbackLooper != null ? mCallbackLooper : mContext.getMainLooper());

					@Override
					public void onProgress(final String filePath, final int progress) {
                        // Remote calls arrive on a binder thread, and posting moves the listener
                        // call onto the handler's looper.
                        handler.post(new MyRunnable(mRef) {

							@Override
							protected void doTask(IVideoEditorServiceListener listener) throws RemoteException {
                                listener.onProgress(filePath, progress);
							}
                        });
					}

					@Override
					public void onError(final String filePath, final ErrorCode ec, final String errMsg) {
                        handler.post(new MyRunnable(mRef) {

							@Override
							protected void doTask(IVideoEditorServiceListener listener) throws RemoteException {
                                listener.onError(filePath, ec, errMsg);
							}
                        });
					}

					@Override
					public void onComplete(final String srcFilePath, final String dstFilePath, final Uri outUri) {
                        handler.post(new MyRunnable(mRef) {

							@Override
							protected void doTask(IVideoEditorServiceListener listener) throws RemoteException {
                                listener.onComplete(srcFilePath, dstFilePath, outUri);
							}
                        });
					}


					@Override
					public void onCanceled(final String srcFilePath) {
                        handler.post(new MyRunnable(mRef) {

							@Override
							protected void doTask(IVideoEditorServiceListener listener) throws RemoteException {
                                listener.onCanceled(srcFilePath);
							}
                        });
					}
                };
                mService.registerTaskListener(mTaskListenerStub);
            }
            else {
                mService.unregisterTaskListener(mTaskListenerStub);
            }
        } catch (RemoteException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }


    private class ServiceConnectionAdapter implements ServiceConnection {
        private final ServiceConnection mServiceConnection;

        public ServiceConnectionAdapter(ServiceConnection sc) {
            mServiceConnection = sc;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // Connection state is set before the caller's callback runs, so mService is already
            // usable inside it.
            setConnected(service);
            if (CommonUtils.toBool(mServiceConnection)) {
                mServiceConnection.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            clearConnected();
            if (CommonUtils.toBool(mServiceConnection)) {
                mServiceConnection.onServiceDisconnected(name);
            }
        }
    }

	/**
	 * Runs one deferred listener call and re-checks both the soft reference and the connection
	 * when it runs. Events queued before a disconnect are dropped if they run after it.
	 */
	abstract class MyRunnable implements Runnable {

		SoftReference<IVideoEditorServiceListener> mRef;

		public MyRunnable(SoftReference<IVideoEditorServiceListener> ref) {
			this.mRef = ref;
		}

		protected abstract void doTask(IVideoEditorServiceListener listener) throws RemoteException;

		@Override
		public void run() {
			try {
			    IVideoEditorServiceListener l = mRef.get();
			    // isConnected takes the client's lock, so this run waits while another thread is
			    // inside a synchronized client method.
			    if (CommonUtils.toBool(l) && isConnected()) {
				    doTask(l);
				}
			} catch (RemoteException e) {
                Log.w(TAG, e.getMessage(), e);
			}
		}
	}
}
