/*
 * The service's IZoe binder entry point: each newSession call builds a separate ZoeSession tied to
 * the caller's token and asset root.
 */
package com.htc.zoe.engine;

import android.os.IBinder;

import com.htc.zoe.IZoe;
import com.htc.zoe.IZoeSession;

class ServiceBinder extends IZoe.Stub {

	ServiceBinder(ZoeService service){
		this.service = service;
	}
	
	final ZoeService service;

	public IZoeSession newSession(IBinder token, String assetRootPath) {
    	return new ZoeSession(service, token, assetRootPath);
    }
}
