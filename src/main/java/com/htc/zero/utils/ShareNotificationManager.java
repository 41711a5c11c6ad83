/*
 * Posts and updates status-bar notifications for uploads run by a Service, each keyed by an int
 * id. A progress notification keeps its builder in a sparse array, so later progress and title
 * updates rebuild and re-post the same notification. The processing, complete, error and cancel
 * calls drop that id from the array. At most one tracked id holds the service's foreground state,
 * and when it is dropped the service leaves the foreground and the lowest remaining id takes its
 * place. The intended order is createNotificationId, issueProgressNotification, any number of
 * updateProgress or updateTitle calls, then one of the closing calls.
 */
package com.htc.zero.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.Random;

public class ShareNotificationManager {
	private static final String TAG = "[" + AppValues.TAG + "]["
			+ ShareNotificationManager.class.getSimpleName() + "]";
	private NotificationManager notificationManager;
	private Service mService;
	private ZeroSettings mPrefHelper;
	/**
	 * -1 means no notification currently holds the service's foreground state.
	 */
	private int mBindedNotifcationId = -1; 
	/**
	 * Builders of progress notifications still in flight, keyed by notification id; only ids in
	 * here can be updated or handed the foreground.
	 */
	private SparseArray<Notification.Builder> mNoificationList = new SparseArray<Notification.Builder>(); 
	
	public ShareNotificationManager(Service service) {
		mService = service;
		notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		mPrefHelper = ZeroSettings.getInstance(service);
	}

	/**
	 * Builds an id from the absolute hash of the given string plus two random numbers of 0 to 9999
	 * each. The random suffix makes repeated calls with the same string usually differ.
	 */
	public int createNotificationId(String id) {
		Random randid1 = new Random();
		Random randid2 = new Random();
		int part1 = randid1.nextInt(10000);
		int part2 = randid2.nextInt(10000);
		String tempForBuildId = "";
		// String concatenation joins the digits rather than adding them: parts 12 and 345 give
		// "12345", so a hash of 1000 yields 13345.
		tempForBuildId = tempForBuildId + part1 + part2;
		return Math.abs(id.hashCode()) + Integer.parseInt(tempForBuildId);
	}

	public void issueProgressNotification(int notificationId, String resourceId) {
		String ticker = mService.getString(R.string.ticket);
		String title = mService.getString(R.string.uploading_clip_title);
		String msg = String.format(mService.getString(R.string.message_progress),0);
		// Ongoing and not auto-cancelled, with a determinate bar at 0 of 100, so the user cannot
		// swipe it away while the upload runs.
		Notification.Builder notificationBuilder = new ZeroNotificationBuilder(
				mService).setSmallIcon(R.drawable.status_icon_upload)
				.setContentTitle(title).setTicker(ticker).setContentText(msg)
				.setAutoCancel(false).setOngoing(true).setProgress(100, 0, false);
		// Stored so that updateProgress and updateTitle can rebuild it, and so that
		// selectNextBindNoitifcation can find it later.
		mNoificationList.put(notificationId, notificationBuilder);
		
		Notification notify2 = notificationBuilder.build();
		// Only the first progress notification posted while none is bound makes the service
		// foreground; later ones are just posted.
		if (mBindedNotifcationId == -1) {
			mBindedNotifcationId = notificationId;
			mService.startForeground(mBindedNotifcationId, notify2);
		}
		
		// Posting again with the same id replaces the notification that startForeground showed, so
		// the bound case ends up with the same notification.
		notificationManager.notify(notificationId, notify2);
	}

	public void issueProcessingNotification(int notificationId) {
		String title = mService.getString(R.string.creating_video_title);
		String msg = mService.getString(R.string.creating_highlight_message);

		Intent launchIntent = IntentHelper.getLaunchZeroFeedIntent(mService, true);
		PendingIntent contentIntent = PendingIntent.getActivity(
				mService, 0, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);	

		// Must come before notify: stopForeground(true) removes the bound id's notification, so
		// running it afterwards would remove the new processing notice.
		selectNextBindNoitifcation(notificationId);		
		Notification.Builder notificationBuilder = new ZeroNotificationBuilder(
				mService).setContentTitle(title)
				.setSmallIcon(R.drawable.status_icon_done).setTicker(title)
				.setContentText(msg).setContentIntent(contentIntent)
				.setAutoCancel(true).setProgress(0, 0, false);
		// A progress of 0 of 0 that is not indeterminate hides the bar left by the progress
		// notification.
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	public void issueCompleteNotification(int notificationId, String resourceId) {
		Log.d(TAG, "[Notifiy]:: "+notificationId);
		
		// The share link is the server URI with the resource id appended, e.g. prefix "P" and id
		// "abc" give "Pabc".
		String shareUri = mPrefHelper.getServerUri()+resourceId;
		
		Intent launchIntent = IntentHelper.getShareViewerLaunchIntent(mService, false);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.putExtra("share_id", resourceId);
		launchIntent.putExtra("SHARE_URI", shareUri);
		launchIntent.setData(Uri.parse(shareUri));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every complete
		// notification, so its extras are those of the latest call.
		PendingIntent contentIntent = PendingIntent.getActivity(
				mService, 0, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String ticker = mService.getString(R.string.complete);
		String title = mService.getString(R.string.complete);
		String msg = mService.getString(R.string.complete_message);

		// Hands off the foreground before posting, for the same reason as in
		// issueProcessingNotification.
		selectNextBindNoitifcation(notificationId);
		Notification.Builder notificationBuilder = new ZeroNotificationBuilder(
				mService).setSmallIcon(R.drawable.status_icon_done)
				.setContentTitle(title).setContentText(msg).setTicker(ticker)
				.setContentIntent(contentIntent).setAutoCancel(true);
		notificationManager
				.notify(notificationId, notificationBuilder.build());
	}

	public void issueErrorNotification(String title, String msg, int notificationId, int CODE) {
		// With a null title or message nothing is posted and the id stays tracked, so any
		// foreground binding remains.
		if(title != null && msg != null) {
			Log.d(TAG, String.format("notification id:: %s, error code:: %s", notificationId, CODE));
			Intent intent = IntentHelper.getLaunchZeroFeedIntent(mService, true);
			
			intent.putExtra("create_error_dialog", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("feed_id", notificationId);
			intent.putExtra("error_code", CODE);
			// Using the notification id as request code keeps a separate PendingIntent, with its
			// own error extras, per error notification.
			PendingIntent contentIntent = PendingIntent.getActivity(
					mService, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
	
			selectNextBindNoitifcation(notificationId);
			Notification.Builder notificationBuilder = new ZeroNotificationBuilder(
					mService).setSmallIcon(R.drawable.status_icon_error)
					.setContentTitle(title).setContentText(msg)
					.setTicker(title).setContentIntent(contentIntent)
					.setOngoing(true).setAutoCancel(true);
			notificationManager.notify(notificationId, notificationBuilder
					.build());
		} else {
            Log.d(TAG, String.format("noticationHelper update title get title or message null"));
        }
	}

	public void updateProgress(int notificationId, int progress) {
		// Ids that were never tracked, or that a closing call already dropped, are ignored.
		if (mNoificationList.indexOfKey(notificationId) >= 0) {
			Notification.Builder builder = mNoificationList.get(notificationId);
			notificationManager.notify(notificationId,
					builder.setProgress(100, progress, false)
					.setContentText(String.format(mService.getResources().getString(R.string.message_progress), progress))
					.build());
		}
	}
	
	/**
	 * Drops the id from tracking. If it was the bound one, the service leaves the foreground,
	 * which also removes that notification. The builder at index 0, the smallest key because
	 * SparseArray keeps keys sorted, is then rebuilt and made foreground. Untracked ids change
	 * nothing.
	 */
	private void selectNextBindNoitifcation(int id){
		if(mNoificationList.indexOfKey(id) >= 0){
			mNoificationList.remove(id);
			
			if (mBindedNotifcationId == id) {
				mService.stopForeground(true);
				mBindedNotifcationId = -1;
				
				if (mNoificationList.size() > 0) {
					int newId = mNoificationList.keyAt(0);
					mService.startForeground(newId, mNoificationList.valueAt(0).build());
					mBindedNotifcationId = newId;
				}				
			}
		}
	}

	public void cancel(int notificationId) {
		Log.d(TAG, "[Cancel][notificationId]::" + notificationId);
		selectNextBindNoitifcation(notificationId);
		// Runs after the hand-off, so the dropped notification is removed whether or not it was
		// bound.
		notificationManager.cancel(notificationId);
	}

	public void updateTitle(int notificationId, String title) {
        // A null title is logged and ignored; a title for an untracked id is silently dropped.
        if (title == null) {
            Log.w(TAG, String.format("noticationHelper update title get title null"));
        } else {
            if (mNoificationList.indexOfKey(notificationId) >= 0) {
                Notification.Builder builder = mNoificationList.get(notificationId);
                notificationManager.notify(notificationId, builder.setContentTitle(title).build());
            }
        }
	}
}
