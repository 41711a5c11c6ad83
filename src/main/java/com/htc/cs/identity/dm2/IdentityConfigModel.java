/*
 * Process-wide entry point that forwards every call to one config source and logs the results at
 * debug level. The source is chosen once, in the constructor, from the provisioning property:
 * enabled selects the nano-dm source and disabled selects the no-dm source.
 */
package com.htc.cs.identity.dm2;

import android.content.Context;

import com.htc.cs.identity.property.IdentityProperties;
import com.htc.cs.logging.Logger;

import java.util.concurrent.TimeUnit;

public class IdentityConfigModel {

    enum Strategy {
        DM2,
        NANO_DM,
        NO_DM,
    }
    
    private static IdentityConfigModel sInstance;

    private Logger mLogger =Logger.getLogger(this);
    
    private Context mContext;
    
    private Strategy mStrategy;
    
    /**
     * Synchronized so that concurrent first calls create a single instance. It keeps the
     * application context; on later calls the context argument is used only for the null check.
     */
    public static synchronized IdentityConfigModel get(Context context) {
        if (context ==null) {
            throw new IllegalArgumentException("'context' is null."); 
        }
        
        if (sInstance ==null) {
            sInstance =new IdentityConfigModel(context.getApplicationContext());
        }
        
        return sInstance;
    }

    private IdentityConfigModel(Context context) {
        // The property is read once, so a later change does not affect this instance.
        if (IdentityProperties.get(context).enableProvisioning()) {
            mLogger.informative("Provisioning enabled.");    
            mLogger.informative("Use nano-dm for provisioning.");
            mStrategy =Strategy.NANO_DM;
        }
        else {
            mLogger.informative("Provisioning disabled.");            
            mStrategy =Strategy.NO_DM;
        }
        
        mContext =context;
    }
    
    public boolean isAvailable() {
        boolean result =getCurrentImpl().isAvailable();
        mLogger.debug(result);
        return result;
    }
    
    public IdentityConfig getConfig(long timeout, TimeUnit unit) {
        IdentityConfig output =getCurrentImpl().getConfig(timeout, unit); 
        mLogger.debugS(output);
        return output;
    }
    
    public IdentityConfig getConfig() {
        IdentityConfig output =getCurrentImpl().getConfig();
        mLogger.debugS(output);
        return output;
    }

    public String overrideBaseUri(String baseUri) {
        mLogger.debugS(baseUri);
        return getCurrentImpl().overrideBaseUri(baseUri);
    }

    /**
     * The source is looked up on each call rather than stored. The DM2 and nano-dm get methods are
     * synchronized singleton accessors, so repeated calls share one cache.
     */
    private AbstractIdentityConfigModelImpl getCurrentImpl() {
        AbstractIdentityConfigModelImpl output =null;
        
        switch (mStrategy) {
        case NO_DM:
            output =IdentityConfigModelNoDMImpl.get(mContext);
            break;
        case DM2:
            output =IdentityConfigModelDM2Impl.get(mContext);
            break;
        case NANO_DM:
            output =IdentityConfigModelNanoDMImpl.get(mContext);
            break;
        default:
            // Reached only if a Strategy value has no case here.
            throw new IllegalStateException("Unimplemented strategy: " +mStrategy); 
        }
        
        return output;
    }
}
