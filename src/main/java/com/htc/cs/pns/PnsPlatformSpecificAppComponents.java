/*
 * Lets the hosting app supply the concrete Android component classes that this package refers to.
 * Each method maps an enum key to the class of an activity, service, receiver or provider. The
 * interface extends Serializable, so an implementation can be stored or passed in serialized form.
 */
package com.htc.cs.pns;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import java.io.Serializable;

public interface PnsPlatformSpecificAppComponents extends Serializable {

    Class<? extends Activity> getActivity(PnsPlatformSpecificAppComponents$ActivityComp id);

    Class<? extends Service> getService(PnsPlatformSpecificAppComponents$ServiceComp id);

    Class<? extends BroadcastReceiver> getReceiver(PnsPlatformSpecificAppComponents$ReceiverComp id);

    Class<? extends ContentProvider> getProvider(PnsPlatformSpecificAppComponents$ProviderComp id);

}
