/*
 * Config source that fills the shared cache from nano device management on the first getConfig
 * call that finds nothing cached. That call runs FetchConfigCallable on the AsyncWorkflowTask pool
 * and waits up to the given timeout. The fetched config is merged with property defaults. Any
 * failure caches the full defaults instead, so later calls return the cached value and never fetch
 * again.
 */
package com.htc.cs.identity.dm2;

import android.content.Context;

import com.htc.cs.comm.nanodm.NanoDeviceManagement;
import com.htc.cs.comm.nanodm.ProvisioningFailedException;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

class IdentityConfigModelNanoDMImpl extends AbstractIdentityConfigModelImpl {

    private static IdentityConfigModelNanoDMImpl sInstance;

    public static synchronized IdentityConfigModelNanoDMImpl get(Context context) {
        if (context ==null) {
            throw new IllegalArgumentException("'context' is null."); 
        }
        
        if (sInstance ==null) {
            sInstance =new IdentityConfigModelNanoDMImpl(context.getApplicationContext());
        }
        
        return sInstance;
    }

    private IdentityConfigModelNanoDMImpl(Context context) {
        super(context);
    }

    /**
     * With a zero timeout, as used on the main thread, task.get throws TimeoutException at once
     * unless the task has already finished. The task is not cancelled, so the fetch keeps running
     * but its result is dropped.
     */
    @Override
    public IdentityConfig getConfig(long timeout, TimeUnit unit) {
        if (mConfig.get() ==null) {
            FutureTask<IdentityConfig> task =new FutureTask<IdentityConfig>(
                new FetchConfigCallable(this)    
            );
            
            AsyncWorkflowTask.THREAD_POOL_EXECUTOR.execute(task);
            
            try {
                // Exceptions thrown by call() arrive wrapped in ExecutionException and are caught
                // below.
                IdentityConfig fetched =task.get(timeout, unit);
                mConfig.set(IdentityConfig.createWithDefaultFrom(mContext, fetched));
            }
            catch (Exception e) {
                mLogger.error(e);
                // Defaults are cached instead of leaving the cache empty, so isAvailable becomes
                // true even after a failed fetch.
                mConfig.set(IdentityConfig.createDefault(mContext));
            }
        }
            
        return mConfig.get();
    }
    
    /*package*/ class FetchConfigCallable implements Callable<IdentityConfig> {
        
        final IdentityConfigModelNanoDMImpl impl;
        
        FetchConfigCallable(IdentityConfigModelNanoDMImpl impl) {
            this.impl =impl;
        }
        
        @Override
        public IdentityConfig call() throws ProvisioningFailedException {
            NanoDeviceManagement nanoDM =NanoDeviceManagement.get(impl.mContext);
            // fetch runs before the map is read. A ProvisioningFailedException thrown here
            // surfaces in the waiting getConfig, which then caches the defaults.
            nanoDM.fetch();
            
            Map<String, String> configMap =nanoDM.getConfig();
            return convert(configMap);
        }

        /**
         * A null map throws, which also ends in defaults. Missing keys stay null so
         * createWithDefaultFrom can fill them. Boolean.parseBoolean gives true only for "true" in
         * any letter case, so text such as "yes" gives false. vasBaseUri and htcAdvantageBaseUri
         * are not read from the map, so vasBaseUri always comes from the fallback property.
         */
        private IdentityConfig convert(Map<String, String> configMap) {
            if (configMap ==null) {
                throw new IllegalArgumentException("'configMap' is null.");
            }
            
            IdentityConfig config =new IdentityConfig();
            config.baseUri =configMap.get("baseUri");
            config.hepEnableFacebookLogin =(configMap.get("hepEnableFacebookLogin")==null ?
                null :
                Boolean.parseBoolean(configMap.get("hepEnableFacebookLogin"))
            );
            config.hepEnableGoogleLogin =(configMap.get("hepEnableGoogleLogin")==null ?
                null :
                Boolean.parseBoolean(configMap.get("hepEnableGoogleLogin"))
            );
            config.hepEnableQQLogin =(configMap.get("hepEnableQQLogin")==null ?
                null :
                Boolean.parseBoolean(configMap.get("hepEnableQQLogin"))
            );
            config.hepEnableSinaLogin =(configMap.get("hepEnableSinaLogin")==null ?
                null :
                Boolean.parseBoolean(configMap.get("hepEnableSinaLogin"))
            );
            config.gepEnableFacebookLogin =(configMap.get("gepEnableFacebookLogin")==null ?
                null :
                Boolean.parseBoolean(configMap.get("gepEnableFacebookLogin"))
            );
            config.gepEnableGoogleLogin =(configMap.get("gepEnableGoogleLogin")==null ?
                null :
                Boolean.parseBoolean(configMap.get("gepEnableGoogleLogin"))
            );
            config.gepEnableQQLogin =(configMap.get("gepEnableQQLogin")==null ?
                null :
                Boolean.parseBoolean(configMap.get("gepEnableQQLogin"))
            );
            config.gepEnableSinaLogin =(configMap.get("gepEnableSinaLogin")==null ?
                null :
                Boolean.parseBoolean(configMap.get("gepEnableSinaLogin"))
            );
            
            return config;
        }
    }
}
