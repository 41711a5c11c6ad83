/*
 * Declares how the platform-specific app supplies the concrete Activity, Service,
 * BroadcastReceiver and ContentProvider class for each key in the matching enums. Each lookup
 * takes one enum constant and returns a class. Implementations are Serializable.
 */
package com.htc.cs.identity;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import java.io.Serializable;

public interface IdentityPlatformSpecificAppComponents extends Serializable {

  Class<? extends Activity> getActivity(IdentityPlatformSpecificAppComponents$ActivityComp comp);
  
  
  Class<? extends Service> getService(IdentityPlatformSpecificAppComponents$ServiceComp comp);
  
  
  Class<? extends BroadcastReceiver> getReceiver(IdentityPlatformSpecificAppComponents$ReceiverComp comp);
  
  
  Class<? extends ContentProvider> getProvider(IdentityPlatformSpecificAppComponents$ProviderComp comp);
}
