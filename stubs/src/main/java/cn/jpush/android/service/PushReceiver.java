// Stand-in for the JPush Android SDK: PushReceiver, the SDK's own receiver that the registrator enables and disables; it receives nothing here.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
