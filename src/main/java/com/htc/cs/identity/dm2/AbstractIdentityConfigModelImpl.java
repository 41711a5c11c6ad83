/*
 * Base for config sources that keep one cached IdentityConfig in an atomic reference, which each
 * subclass fills through its timed getConfig. The untimed getConfig waits 0 ms on the main looper
 * thread and 10000 ms on any other thread.
 */
package com.htc.cs.identity.dm2;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.htc.cs.logging.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

abstract class AbstractIdentityConfigModelImpl {

    protected Logger mLogger =Logger.getLogger(this);
    
    protected Context mContext;
    
    protected AtomicReference<IdentityConfig> mConfig =new AtomicReference<IdentityConfig>();
    
    protected AbstractIdentityConfigModelImpl(Context context) {
        if (context ==null) {
            throw new IllegalArgumentException("'context' is null."); 
        }
        
        mContext =context;
    }
    
    /**
     * Only inspects the cache and never starts a fetch.
     */
    public boolean isAvailable() {
        return (mConfig.get() !=null);
    }
    
    public IdentityConfig getConfig() {
        // Never wait on the main thread.
        if (Looper.myLooper() ==Looper.getMainLooper()) {            
            return getConfig(0, TimeUnit.MILLISECONDS);
        }
        else {
            return getConfig(10000, TimeUnit.MILLISECONDS);
        }
    }
    
    public abstract IdentityConfig getConfig(long timeout, TimeUnit unit);
    
    public void setConfigOverriding(IdentityConfig overriding) {
        // Invalid configs throw, so this path never caches a partial one.
        if (overriding ==null || !overriding.isValid()) {
            throw new IllegalArgumentException("'overriding' is null or invalid."); 
        }
        
        mConfig.set(overriding);
    }

    public String overrideBaseUri(String baseUri) {            
        if (TextUtils.isEmpty(baseUri)) {
            throw new IllegalArgumentException("'baseUri' is null or empty."); 
        }
        
        // This may first block on a fetch. The returned object is then edited and re-validated, so
        // the call throws if any of its other required fields are unset.
        IdentityConfig overriding =getConfig();
        overriding.baseUri =baseUri;
        setConfigOverriding(overriding);
        
        return baseUri;
    }
}
