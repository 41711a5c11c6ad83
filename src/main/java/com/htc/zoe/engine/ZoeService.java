/*
 * Android service that hosts the engine. It keeps the last constructed instance in a static field
 * for code that needs a Context, and it loads the native libraries when created. Every binding
 * client gets the same ServiceBinder, which opens sessions.
 */
package com.htc.zoe.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.htc.fusion.fx.FxNativeLoader;
import com.htc.zoe.IZoe;

public class ZoeService extends Service {

	private static final String TAG = "Zoe";
	private static final boolean ENABLE_LIVE_PREVIEW = false;
	private static ZoeService sInstance;
	public static ZoeService getInstance() { return sInstance; }
	
    public ZoeService() {
    	Log.e(TAG, "ZoeService::ZoeService()");
    	// ZoeSession.getExporter reads this static through getInstance, so it holds whichever
    	// instance was constructed last.
    	sInstance = this;
	}

	@Override
    public IBinder onBind(Intent intent) {
    	Log.e(TAG, "ZoeService::onBind()");
    	return mBinder;
    }
    
    @Override
    public void onCreate() {
		Log.e(TAG, "ZoeService::onCreate()");
    	super.onCreate();
    	// If either load throws, only the JNI library is tried again, from a fixed absolute path,
    	// and an exception from that retry propagates out of onCreate.
    	try {
    		FxNativeLoader.loadLibraries(this);
    		FxNativeLoader.loadLibrary(this, "libkuatojni.so");
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "Loading library with absolute path");
    		FxNativeLoader.loadLibrary(this, "/data/data/com.htc.zero/lib/libkuatojni.so");
    	}
    }
    
    @Override
    public void onDestroy() {
    }
    
    private final IZoe.Stub mBinder = new ServiceBinder(this);
}
