package com.htc.cs.identity.dm2;

import android.content.Context;

import com.htc.cs.comm.JsonUtils;
import com.htc.cs.dm.config.ConfigManager;

import java.util.concurrent.TimeUnit;

class IdentityConfigModelDM2Impl extends AbstractIdentityConfigModelImpl {

    private static IdentityConfigModelDM2Impl sInstance;

    public static synchronized IdentityConfigModelDM2Impl get(Context context) {
        if (context ==null) {
            throw new IllegalArgumentException("'context' is null."); 
        }
        
        if (sInstance ==null) {
            sInstance =new IdentityConfigModelDM2Impl(context.getApplicationContext());
        }
        
        return sInstance;
    }

    private IdentityConfigModelDM2Impl(Context context) {
        super(context);
    }

    /**
     * Fetches only while nothing is cached. Any failure falls back to full defaults, so a non-null
     * config is always returned. Failures include a timeout, a missing "configJson" key, or
     * JsonUtils.fromJson returning null, which makes createWithDefaultFrom throw.
     */
    @Override
    public IdentityConfig getConfig(long timeout, TimeUnit unit) {
        // The check and the set are not locked together. Concurrent first callers may each fetch,
        // and the last set wins.
        if (mConfig.get() ==null) {
            try {
                String configJson =ConfigManager.get(mContext).getConfig()
                        .getResult(timeout, unit).getString("configJson");

                IdentityConfig config =(IdentityConfig) JsonUtils.fromJson(configJson, IdentityConfig.class);
                mConfig.set(IdentityConfig.createWithDefaultFrom(mContext, config));
            }
            catch (Exception e) {
                mConfig.set(IdentityConfig.createDefault(mContext));
            }
        }
            
        return mConfig.get();
    }    
}
