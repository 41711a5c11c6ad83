/*
 * One client's session. It creates a theme manager, generator, player and exporter lazily on first
 * request, and its lifetime is tied to the client's token binder. Teardown happens through close,
 * the token's death or finalization, and only the first of these does the teardown work. All lazy
 * creation and teardown share mMutex. Java monitors are reentrant, which matters here: getPlayer
 * calls setProperties, which calls getPlayer again, and getGenerator calls getThemeManager while
 * the lock is held.
 */
package com.htc.zoe.engine;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.zoe.IExporter;
import com.htc.zoe.IGenerator;
import com.htc.zoe.IPlayer;
import com.htc.zoe.IThemeManager;
import com.htc.zoe.IZoeListener;
import com.htc.zoe.IZoeSession;

import java.io.File;
import java.io.IOException;

public class ZoeSession extends IZoeSession.Stub {

	private static final String TAG = "Zoe";

	IZoeListener mZoeListener;

	private int mSessionHandle;
	private IBinder.DeathRecipient mTokenDeathRecipient;
	private ThemeManager mThemeManager;
	private Context mContext;

	Object mMutex = new Object();
	private IBinder mToken;
	private Generator mGenerator;
	private Player mPlayer;
	private Exporter mExporter;
	private boolean mDisposed;
	private String mAssetRootPath;

	public ZoeSession(Context context, IBinder token, String assetRootPath) {
		mZoeListener = null;
		mSessionHandle = 0;
		mTokenDeathRecipient = new TokenDeathRecipient(this);
		mThemeManager = null;
		mGenerator = null;
		mPlayer = null;
		mExporter = null;
		mDisposed = false;
		Log.v(TAG, "ZoeSession::ZoeSession()");
		mToken = token;
		mContext = context;
		mAssetRootPath = assetRootPath;
		try {
			// linkToDeath throws RemoteException when the token's process has already died. The
			// token is then dropped, so cleanupSession has nothing to unlink.
			mToken.linkToDeath(mTokenDeathRecipient, 0);
		} catch (RemoteException ex) {
			mToken = null;
		}
	}

	final void cleanupSession() {
		synchronized (mMutex) {
			// mDisposed makes the teardown run once, however many of close, the death callback and
			// finalize reach it. The unlink below is outside this check but runs at most once,
			// because mToken is nulled after it.
			if (!mDisposed) {
				// The generator was built from this session's ThemeManager and is released before
				// that ThemeManager.
				if (mGenerator != null) {
					mGenerator.destroy();
					mGenerator = null;
				}
				if (mThemeManager != null) {
					mThemeManager.destroy();
					mThemeManager = null;
				}
				if (mPlayer != null) {
					// Playback is paused before the player is destroyed.
					mPlayer.pausePlayback();				
					mPlayer.destroy();
					mPlayer = null;
				}
				mDisposed = true;
			}
			if (mToken != null) {
				mToken.unlinkToDeath(mTokenDeathRecipient, 0);
				mToken = null;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			cleanupSession();
		} finally {
			super.finalize();
		}
	}

	public IGenerator getGenerator() {
		Log.v(TAG, "ZoeSession::getGenerator()");
		synchronized (mMutex) {
			if (mGenerator == null) {
				Log.v(TAG, "ZoeSession::getGenerator() - creating new generator");
				// Building the generator also creates the ThemeManager if none exists yet, on the
				// same lock.
				mGenerator = new Generator((ThemeManager) getThemeManager());
			}
			return mGenerator;
		}
	}

	public IPlayer getPlayer() throws RemoteException {
		Log.v(TAG, "ZoeSession::getPlayer()");
		synchronized (mMutex) {
			if (mPlayer == null) {
				Log.v(TAG, "ZoeSession::getPlayer() - creating new Player");
				mPlayer = new Player();
				// mPlayer is already set when this runs, so the getPlayer calls inside
				// setProperties return this player instead of building another.
				setProperties();
			}
			return mPlayer;
		}
	}

	public IExporter getExporter() {
		Log.v(TAG, "ZoeSession::getExporter()");
		synchronized (mMutex) {
			if (mExporter == null) {
				Log.v(TAG, "ZoeSession::getExporter() - creating new Exporter");
				mExporter = new Exporter(ZoeService.getInstance());
			}
			return mExporter;
		}
	}

	public IThemeManager getThemeManager() {
		Log.v(TAG, "ZoeSession::getThemeManager()");
		synchronized (mMutex) {
			if (mThemeManager == null) {
				Log.v(TAG, "ZoeSession::getThemeManager() - creating new ThemeManager");
				mThemeManager = new ThemeManager(mAssetRootPath);
			}
			return mThemeManager;
		}
	}

	public void setListener(IZoeListener zoeListener) {
		Log.v(TAG, "ZoeSession::setListener()");
		synchronized (mMutex) {
			mZoeListener = zoeListener;
			IZoeListener listener = mZoeListener;
			if (listener != null)
				try {
					// The recipient only clears the listener field. A RemoteException here means
					// the listener's process is already gone, so the listener is not kept.
					listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {

						@Override
						public void binderDied() {
							synchronized (mMutex) {
								mZoeListener = null;
							}
						}
					}, 0);
				} catch (RemoteException ex) {
					mZoeListener = null;
				}
		}
	}

	public void close() {
		Log.v(TAG, "ZoeSession::close()");
		cleanupSession();
	}

	private void setProperties() {
		if (mContext == null) {
			Log.w(TAG, "[ZoeSession] setContext, context is null");
			return;
		} else {
			// Stays empty when the files directory is null or its canonical path cannot be
			// resolved, and the empty path is still passed to the player.
			String deviceCachePath = "";
			try {
				File cacheDir = mContext.getFilesDir();		
				deviceCachePath = cacheDir != null ? cacheDir.getCanonicalPath() : "";
			} catch (IOException e) {
				deviceCachePath = "";
			}			
			Log.w(TAG, "[ZoeSession] deviceCachePath: " + deviceCachePath);
			// When reached through getPlayer the lock is already held, and entering it again does
			// not block.
			synchronized (mMutex) {
				try {
					((Player) getPlayer()).setJavaContext(mContext);
					((Player) getPlayer()).setDeviceCachePath(deviceCachePath);
					nativeSetPackageResourcePath(mContext.getPackageResourcePath());
				} catch (RemoteException exception) {
					Log.w(TAG, "[ZoeSession] setProperties failed");
				}
			}
		}
	}
	private native void nativeSetPackageResourcePath(String packageResourcePath);
}
