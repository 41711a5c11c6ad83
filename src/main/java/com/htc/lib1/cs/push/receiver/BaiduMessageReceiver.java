/*
 * Handles Baidu push message broadcasts: the receiver hands each intent to
 * HandleBroadcastServiceImpl, which parses the intent's JSON payload. Keys that start with two
 * underscores are control fields and are dropped. The remaining fields go into a Bundle that is
 * delivered to the apps listed in __apps, and the message id is then recorded.
 */
package com.htc.lib1.cs.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.lib1.cs.AbstractIntentServiceBroadcastReceiver;
import com.htc.lib1.cs.push.BroadcastUtils;
import com.htc.lib1.cs.push.PnsRecords;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// Receiver of Baidu Push Service messages
public class BaiduMessageReceiver extends AbstractIntentServiceBroadcastReceiver {

	@Override
	protected Class<? extends HandleBroadcastService> getServiceClass() {
		return HandleBroadcastServiceImpl.class;
	}
	
	public static class HandleBroadcastServiceImpl extends HandleBroadcastService {
		
		public HandleBroadcastServiceImpl() {
			super(BaiduMessageReceiver.class.getSimpleName());
		}
		
		@Override
		protected void handleBroadcast(Context context, Intent intent) {
			if ("com.baidu.android.pushservice.action.MESSAGE".equals(intent.getAction())) {
				String message = intent.getStringExtra("message_string");
				mmLogger.debugS("Message: ", message);
				try {
					JSONObject payload = new JSONObject(message);
					
					String msgId = intent.getStringExtra("__msg_id");
					
					// Check message application list
					String apps = payload.getString("__apps");
					// payload.getString throws JSONException when __apps is absent, so a missing
					// list and an empty one are both logged without delivering anything.
					if (TextUtils.isEmpty(apps)) {
						mmLogger.error("Insufficient message content: Receiver apps list was empty.");
					} else {
						Bundle extras = new Bundle();
						
						Iterator<String> iterator = payload.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							if (key.startsWith("__")) {
								// Control message
								iterator.remove();
							} else {
								extras.putString(key, payload.getString(key));
							}
						}
						
						// Delivery runs before the message is recorded, and the record pairs the
						// intent's __msg_id extra with the raw apps string.
						BroadcastUtils.deliverMessages(context, apps, extras);
						PnsRecords.get(context).addMessage(msgId, apps);
					}
				} catch (JSONException e) {
					mmLogger.error(e);
				}
			} else {
				mmLogger.error("Unhandled intent: ", intent);
			}
		}
	}
}
