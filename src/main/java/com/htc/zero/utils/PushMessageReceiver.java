/*
 * Turns incoming push broadcasts into local work and user-visible notifications. onReceive first
 * refreshes the instance fields (application context, settings, notification manager, own account
 * id and profile name), then dispatches on the "message" extra. Comment and delay-post events are
 * forwarded to ShareService. Share results update FeedManager and may post a notification.
 * Collaboration events build templated notifications, and follow events add a name to a persisted
 * semicolon list and redraw one summary notification. A static set of share ids, shared by the
 * success and failure paths, limits the analytics log to one send per share id while the process
 * lives.
 */
package com.htc.zero.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.R;
import com.htc.zero.activity.AcceptInvitationActivity;
import com.htc.zero.activity.ErrorDisplayActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.services.ShareService;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zeroediting.util.ApptentiveUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PushMessageReceiver extends BroadcastReceiver{
    private static final String TAG = "[" + AppValues.TAG + "][" + PushMessageReceiver.class.getSimpleName() + "]";
    /**
     * Instance fields are reassigned at the start of every onReceive and then read by the helper
     * methods, so those helpers rely on that setup having run first in the same call.
     */
    private Context mContext;
    private NotificationManager mNotificationManager;
    private ZeroSettings mPrefHelper;
    /**
     * Own account id and stored profile name, passed to the profile-page intent built for each
     * follow notification.
     */
    private String mMyUid;
    private String mMyFullName;
    /**
     * Static, so it outlives a single receiver instance. Both the share-complete and share-failed
     * paths add to it, so a share id that has already logged success or failure skips any later
     * log of either kind. Nothing here removes entries.
     */
    private static HashSet<String> mPostFailSuccessShareIds = new HashSet<String>();
    
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "[Receive][Notification]");
        // Stores the application context, which the helper methods and the intents and
        // PendingIntents they build use after dispatch.
        mContext = context.getApplicationContext();
        mPrefHelper = ZeroSettings.getInstance(mContext);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mMyUid = new AccountHelper(mContext).getHTCAccountId();
        mMyFullName = mPrefHelper.getMyProfile();
        String id = intent.getStringExtra("id");
        // The message extra selects the branch below; a value that matches none of the branches
        // falls through and nothing else happens.
        String message = intent.getStringExtra("message");
        Log.d(TAG, "message:: " + message);
        if ("COMMENT_NEW".equals(message)) {
            String name = intent.getStringExtra("name");
            Log.d(TAG, "id:" + id);
            Log.d(TAG, "name:" + name);
            // New comments are not shown here; ShareService is started with a fetch action
            // carrying the pushed id and name.
            Intent getCommentIntent = new Intent(mContext, ShareService.class);
            getCommentIntent.setAction("com.htc.zero.GET_NEW_COMMENT");
            getCommentIntent.putExtra("id", id);
            getCommentIntent.putExtra("name", name);
            context.startService(getCommentIntent);
        } else if ("TRANSCODER_DONE".equals(message)) {
        } else if ("COLLABORATE".equals(message)) {
            // Only one collaboration extra is handled per broadcast, checked in the order invite,
            // file, remix, so the first present one wins.
            if (intent.hasExtra("invite")) {
                // Missing collaborator and title extras become empty strings, so template
                // placeholders get "" or the untitled text rather than null. A missing sid stays
                // null and is then left out of the accept intent.
                String collabotorLists = intent.hasExtra("collaborator") ? intent.getStringExtra("collaborator") : "";
                String title = intent.hasExtra("collaboration_title") ? intent.getStringExtra("collaboration_title") : "";
                String shareId = intent.hasExtra("sid") ? intent.getStringExtra("sid") : null;
                notifyReceiveCollaborationInvitation(id, intent.getStringExtra("invite"), collabotorLists, title, shareId);
            } else if (intent.hasExtra("file")) {
                String clips = intent.getStringExtra("file");
                String collabotorLists = intent.hasExtra("collaborator") ? intent.getStringExtra("collaborator") : "";
                String title = intent.hasExtra("collaboration_title") ? intent.getStringExtra("collaboration_title") : "";
                notifyReceiveFilesChanged(id, collabotorLists, title, clips);
            } else if (intent.hasExtra("remix")) {
                String shareid = intent.getStringExtra("remix");
                String collabotorLists = intent.hasExtra("collaborator") ? intent.getStringExtra("collaborator") : "";
                String title = intent.hasExtra("collaboration_title") ? intent.getStringExtra("collaboration_title") : "";
                notifyReceiveRemix(id, shareid, collabotorLists, title);
            } else if (intent.hasExtra("remixer+")) {
            } else if (intent.hasExtra("join")) {
            }
        } else if ("SHARE_COMPLETE".equals(message)) {
            // Order matters: the delayed post is handed to ShareService, polling for this share
            // stops, and the notification id is looked up before the feed record is updated with
            // it.
            Intent approveIntent = new Intent(mContext, ShareService.class);
            approveIntent.setAction("com.htc.zero.DELAY_POST");
            String shareId = intent.getStringExtra("share_id");
            approveIntent.putExtra("share_id", shareId);
            context.startService(approveIntent);
            ShareService.stopPollingShareStatus(context, shareId);
            // Falls back to the absolute hash of the share id if the lookup throws; see
            // getNotificationIdFromDB.
            int notificationId = getNotificationIdFromDB(shareId);
            
            // Success is logged on a background thread at most once per share id. The id is added
            // on the receiving thread right after the thread starts, so a repeated broadcast for
            // the same share finds it and skips.
            if (!mPostFailSuccessShareIds.contains(shareId)) {
                Thread postLogThread = new Thread(new PostSuccessLog(context, shareId));
                postLogThread.start();
                mPostFailSuccessShareIds.add(shareId);
            } else {
                Log.d(TAG, "shareId = " + shareId + " has sent BILog, skip");
            }
            // Completed shares are recorded with status 3 and error code -1; the failure paths
            // below use status 4 with a numeric error code.
            notifyFeedManager(notificationId, shareId, 3, -1);
        } else if ("SHARE_FAIL".equals(message)) {
            notifyReceiveShareFailed(intent.getStringExtra("share_id"), "SHARE_FAIL");
        } else if ("SHARE_FAIL_CONTENT_MISSING".equals(message)) {
            notifyReceiveShareFailed(intent.getStringExtra("share_id"), "SHARE_FAIL_CONTENT_MISSING");
        } else if ("SHARE_FAIL_EXCEED_STORAGE".equals(message)) {
            notifyReceiveShareFailed(intent.getStringExtra("share_id"), "SHARE_FAIL_EXCEED_STORAGE");
        } else if ("com.htc.zero.DELAY_POST_TIMEOUT".equals(message)) {
            // The timeout is forwarded to ShareService together with the notification id looked up
            // for the share, which the service receives as notification_id.
            String shareId = intent.getStringExtra("share_id");
            int notificationId = getNotificationIdFromDB(shareId);
            Intent pollingIntent = new Intent(mContext, ShareService.class);
            pollingIntent.setAction("com.htc.zero.DELAY_POST_TIMEOUT");
            pollingIntent.putExtra("share_id", shareId);
            pollingIntent.putExtra("notification_id", notificationId);
            context.startService(pollingIntent);
        } else if ("FOLLOWING_YOU".equals(message)) {
            // Any exception while reading the extras, saving the name or posting is caught and
            // logged, so the broadcast still completes.
            try {
                String followerId = intent.getStringExtra("sender");
                // The displayed name is the two extras joined by one space; for example FirstName
                // "A" and LastName "B" give "A B". That joined string is what gets stored and
                // shown.
                String followerName = String.format("%s %s", (intent.getStringExtra("FirstName")), (intent.getStringExtra("LastName")));
                notifyReceiveFollowing(followerId, followerName);
            } catch (Exception e) {
                Log.e(TAG, "Notification Error:: FOLLOWING_YOU");
            }
        } else if ("FOLLOW_REQUEST".equals(message)) {
            try {
                String followerId = intent.getStringExtra("sender");
                String followerName = String.format("%s %s", (intent.getStringExtra("FirstName")), (intent.getStringExtra("LastName")));
                notifyReceiveFollowRequest(followerId, followerName);
            } catch (Exception e) {
                Log.e(TAG, "Notification Error:: FOLLOW_REQUEST");
            }
        } else if ("FOLLOW_REQUEST_GRANTED".equals(message)) {
            try {
                String followerId = intent.getStringExtra("sender");
                String followerName = String.format("%s %s", (intent.getStringExtra("FirstName")), (intent.getStringExtra("LastName")));
                notifyReceiveFollowRequestGranted(followerId, followerName);
            } catch (Exception e) {
                Log.e(TAG, "Notification Error:: FOLLOW_REQUEST_GRANTED");
            }
        }
    }
  
    /**
     * Prepends the name to the stored semicolon list, newest first, unless the stored text already
     * contains it. With an empty list, "A;" + "" gives "A;" and the trailing separator is cut,
     * leaving "A"; with "B" stored, the result is "A;B".
     */
    private void saveFollowing(String followerName) {
    	String pending = mPrefHelper.getFollowing();
		
    	if(!pending.contains(followerName)) {
    		pending = String.format("%s;",followerName)+pending;
    		if(pending.endsWith(";")){
				pending = pending.substring(0, pending.length()-1);
			}
        	mPrefHelper.setFollowing(pending);
    	}
	}
    /**
     * Splits the stored list at semicolons; index 0 is the newest name written by saveFollowing.
     */
    private String[] getFollowing() {
    	String pending = mPrefHelper.getFollowing();
    	return pending.split(";");
	}
    
	/**
	 * Same newest-first prepend and trailing-separator trim as saveFollowing, kept in the
	 * follow-request setting.
	 */
	private void saveFollowRequest(String followerName) {
    	String pending = mPrefHelper.getFollowRequest();
		
    	if(!pending.contains(followerName)) {
    		pending = String.format("%s;",followerName)+pending;
    		if(pending.endsWith(";")){
				pending = pending.substring(0, pending.length()-1);
			}
        	mPrefHelper.setFollowRequest(pending);
    	}
	}
    /**
     * Split counterpart of saveFollowRequest; index order is newest first.
     */
    private String[] getFollowRequest() {
    	String pending = mPrefHelper.getFollowRequest();
    	return pending.split(";");
	}
	
	/**
	 * Same prepend and trim again, kept in the follow-request-granted setting.
	 */
	private void saveFollowRequestGranted(String followerName) {
    	String pending = mPrefHelper.getFollowRequestGranted();
		
    	if(!pending.contains(followerName)) {
    		pending = String.format("%s;",followerName)+pending;
    		if(pending.endsWith(";")){
				pending = pending.substring(0, pending.length()-1);
			}
        	mPrefHelper.setFollowRequestGranted(pending);
    	}
	}
	/**
	 * Split counterpart of saveFollowRequestGranted; index order is newest first.
	 */
	private String[] getFollowRequestGranted() {
    	String pending = mPrefHelper.getFollowRequestGranted();
    	return pending.split(";");
	}
    
    /**
     * Saves the new follower, then rebuilds the whole message from the stored list: one name, two
     * names, or the two newest plus a count of the rest. With five stored names, {user1} and
     * {user2} become the two newest and {#} becomes 5-2 = 3.
     */
    private void notifyReceiveFollowing(String followerId, String followerName) {
        Log.d(TAG, "notifyReceiveFollowing");
        saveFollowing(followerName);
        String[] followings = getFollowing();
        String tickerText = null;
        if(followings.length > 0){
        	if(followings.length ==1){
                tickerText = mContext.getString(R.string.ntfc_push_following_user).replace("{user1}", followings[0].toString());        		
        	}else if(followings.length ==2){
        		tickerText = mContext.getString(R.string.ntfc_push_following_user_and_user).replace("{user1}", followings[0].toString()).replace("{user2}", followings[1].toString());        		        		
        	}else {
        	String tickerText_1 = mContext.getString(R.string.ntfc_push_following_2others).replace("{user1}", followings[0].toString()).replace("{user2}", followings[1].toString());
        	tickerText = tickerText_1.replace("{#}", (followings.length-2)+"");        	
        	}
        	// A tap opens the user's own profile page with tab value 2 and an is_from marker.
        	// NEW_TASK is required because the activity is launched from outside an activity
        	// context.
        	Intent detailPageIntent = IntentHelper.getProfilePageIntent(mContext, mMyUid, mMyFullName, 2);
        	detailPageIntent.putExtra("is_from", "Following");
            detailPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	
            // Request code 0 with FLAG_UPDATE_CURRENT: follow notifications whose intents compare
            // equal share one PendingIntent, and its extras are replaced by the latest ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, detailPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = mContext.getString(R.string.app_name);
            
            Notification.Builder nfcBuilder = new AppNotificationBuilder(mContext)
            .setSmallIcon(R.drawable.icon_notification_zseries)
            .setTicker(tickerText)
            .setContentIntent(pendingIntent).setContentTitle(title) 
            .setStyle(new Notification.BigTextStyle().bigText(tickerText))
            .setContentText(tickerText)
            .setAutoCancel(true);
	
            // A fixed id taken from the string's hash means each new follower replaces the single
            // follow notification instead of adding another.
            mNotificationManager.notify("FOLLOWING_YOU".hashCode(), nfcBuilder.build());
        }
    }

    
    /**
     * Same flow as notifyReceiveFollowing, using the follow-request list and strings, tab value 2,
     * is_from FollowRequest and its own fixed notification id.
     */
    private void notifyReceiveFollowRequest(String followerId, String followerName) {
        Log.d(TAG, "notifyReceiveFollowRequest");
        saveFollowRequest(followerName);
        String[] followRequests = getFollowRequest();
        String tickerText = null;
        if(followRequests.length > 0){
        	if(followRequests.length ==1){
                tickerText = mContext.getString(R.string.ntfc_push_follow_request_user).replace("{user1}", followRequests[0].toString());
        	}else if(followRequests.length ==2){
        		tickerText = mContext.getString(R.string.ntfc_push_follow_request_user_and_user).replace("{user1}", followRequests[0].toString()).replace("{user2}", followRequests[1].toString());       		
        	}else {
        	String tickerText_1 = mContext.getString(R.string.ntfc_push_follow_request_2others).replace("{user1}", followRequests[0].toString()).replace("{user2}", followRequests[1].toString());
        	tickerText = tickerText_1.replace("{#}", (followRequests.length-2)+"");        	
        	}
        	Intent detailPageIntent = IntentHelper.getProfilePageIntent(mContext, mMyUid, mMyFullName, 2);
        	detailPageIntent.putExtra("is_from", "FollowRequest");
            detailPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, detailPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = mContext.getString(R.string.app_name);
            
            Notification.Builder nfcBuilder = new AppNotificationBuilder(mContext)
            .setSmallIcon(R.drawable.icon_notification_zseries)
            .setTicker(tickerText)
            .setContentIntent(pendingIntent).setContentTitle(title) 
            .setStyle(new Notification.BigTextStyle().bigText(tickerText))
            .setContentText(tickerText)
            .setAutoCancel(true);
	
            mNotificationManager.notify("FOLLOW_REQUEST".hashCode(), nfcBuilder.build());
        }
    }
    
    
    /**
     * Same flow again for granted requests. Here the profile intent gets tab value 1, unlike the
     * other two follow handlers.
     */
    private void notifyReceiveFollowRequestGranted(String followerId, String followerName) {
        Log.d(TAG, "notifyReceiveFollowRequestGranted");
        saveFollowRequestGranted(followerName);
        String[] followRequestGranteds = getFollowRequestGranted();
        String tickerText = null;
        if(followRequestGranteds.length > 0){
        	if(followRequestGranteds.length ==1){
                tickerText = mContext.getString(R.string.ntfc_push_follow_request_granted_user).replace("{user1}", followRequestGranteds[0].toString());
        	}else if(followRequestGranteds.length ==2){
        		tickerText = mContext.getString(R.string.ntfc_push_follow_request_granted_user_and_user).replace("{user1}", followRequestGranteds[0].toString()).replace("{user2}", followRequestGranteds[1].toString());      		        		
        	}else {
        	String tickerText_1 = mContext.getString(R.string.ntfc_push_follow_request_granted_2others).replace("{user1}", followRequestGranteds[0].toString()).replace("{user2}", followRequestGranteds[1].toString());
        	tickerText = tickerText_1.replace("{#}", (followRequestGranteds.length-2)+"");        	
        	}
        	Intent detailPageIntent = IntentHelper.getProfilePageIntent(mContext, mMyUid, mMyFullName, 1);
        	detailPageIntent.putExtra("is_from", "FollowRequestGranted");
            detailPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, detailPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = mContext.getString(R.string.app_name);
            
            Notification.Builder nfcBuilder = new AppNotificationBuilder(mContext)
            .setSmallIcon(R.drawable.icon_notification_zseries)
            .setTicker(tickerText)
            .setContentIntent(pendingIntent).setContentTitle(title)  
            .setStyle(new Notification.BigTextStyle().bigText(tickerText))
            .setContentText(tickerText)
            .setAutoCancel(true);
	
            mNotificationManager.notify("FOLLOW_REQUEST_GRANTED".hashCode(), nfcBuilder.build());
        }
    }
    
    /**
     * Puts the raw collaborator string first in a new list and appends any non-empty pieces from
     * the split below. Callers pick a one-, two- or many-name template from the resulting size.
     */
    private List<String> processCollaboratorList(String collabotorLists) {
        List<String> collaborators = new ArrayList<String>();
        collaborators.add(collabotorLists);
        String[] otherCollaboratorsArray = "".split(",");
        if(otherCollaboratorsArray != null && otherCollaboratorsArray.length > 0 ) {
            for(int i = 0; i < otherCollaboratorsArray.length ; i++) {
                if(!otherCollaboratorsArray[i].isEmpty()){
                    collaborators.add(otherCollaboratorsArray[i]);
                }
            }
        }
        return collaborators;
    }
    
    /**
     * Builds the invitation text from the collaborator list and title, then posts a notification
     * whose tap opens AcceptInvitationActivity with the collaboration, invite and optional share
     * ids.
     */
    private void notifyReceiveCollaborationInvitation(String collaborateId, String inviteId, String collabotorLists, String title, String shareId) {
        Log.d(TAG, "notifyReceiveCollaborationInvitation");
        List<String> collaborators = processCollaboratorList(collabotorLists);
        String appName = mContext.getString(R.string.app_name);
        String remixMasage = "";
        
        switch(collaborators.size()) {
            case 1:
                remixMasage = mContext.getString(R.string.collaboration_invitation_user);
                // The single-name case inserts the raw collaborator string directly, not a list
                // entry.
                remixMasage = remixMasage.replace("{collaborator1}", collabotorLists);                
                break;
            case 2:
                remixMasage = mContext.getString(R.string.collaboration_invitation_user_and_user);
                remixMasage = remixMasage.replace("{collaborator1}", collaborators.get(0)).replace("{collaborator2}", collaborators.get(1));
                break;
            default:
                remixMasage = mContext.getString(R.string.collaboration_invitation_2others);
                // With four entries, {collaborator1} and {collaborator2} get the first two and {#}
                // gets 4-2 = 2.
                remixMasage = remixMasage.replace("{collaborator1}", collaborators.get(0)).replace("{collaborator2}", collaborators.get(1)).replace("{#}", collaborators.size()-2 + "");
                break;
        }
        // After the switch, each text has {title} filled with the given title, or with the
        // untitled string when it is null or empty.
        remixMasage = remixMasage.replace("{title}", TextUtils.isEmpty(title) ? mContext.getString(R.string.untitled) : title);
        // Uses the same formula as the files-changed and remix handlers, so any of these pushes
        // for one collaboration id replaces the previous one in the tray. The id is also passed to
        // the activity as notificationId.
        int notificationId = Math.abs(collaborateId.hashCode());

        Intent acceptInvitationIntent = new Intent(mContext, AcceptInvitationActivity.class); 
        acceptInvitationIntent.putExtra("collaborate_id", collaborateId);
        acceptInvitationIntent.putExtra("invite_id", inviteId);
        acceptInvitationIntent.putExtra("notificationId", notificationId);
        if (!TextUtils.isEmpty(shareId)) {
            acceptInvitationIntent.putExtra("share_id", shareId);
        }
        // The iid URI makes intents for different invitations unequal. With request code 0, this
        // lets each invitation keep its own PendingIntent and extras instead of overwriting
        // another's.
        acceptInvitationIntent.setData(Uri.parse("iid://" + inviteId));
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, acceptInvitationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification.Builder builder = new AppNotificationBuilder(mContext)
            .setSmallIcon(R.drawable.icon_notification_zseries)
            .setTicker(remixMasage).setContentIntent(pendingIntent).
            setContentTitle(appName) 
            .setStyle(new Notification.BigTextStyle().bigText(remixMasage))
            .setContentText(remixMasage)
            .setAutoCancel(false);
        // Auto-cancel is off on the builder, so the invitation stays in the tray after it is
        // tapped.
        Notification notification = new Notification.BigTextStyle(builder)
                                    .bigText(remixMasage).build();
        mNotificationManager.notify(notificationId, notification);
    }
    
    private void notifyReceiveFilesChanged(String collaborateId, String collabotorLists, String title, String clips) {
        Log.d(TAG, "notifyReceiveFilesChanged");
        // Sums the comma-separated counts and skips parts that are not integers: "2,x,3" logs one
        // parse error and gives 5.
        String[] dataArray = clips.split(",");
        int clipsCount = 0;
        for (int i = 0; i < dataArray.length; i++) {
            try {
                clipsCount += Integer.parseInt(dataArray[i]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "convert number error:: " + e.getMessage());
            }
        }
        // A zero or negative total, for example from "0,0", posts nothing and skips the template
        // work below.
        if (clipsCount <= 0) {
            Log.d(TAG, "clips count <= 0, do not show notification.");
            return;
        } 

        List<String> collaborators = processCollaboratorList(collabotorLists);
        String appName = mContext.getString(R.string.app_name);
        String remixMasage = "";
        
        switch(collaborators.size()) {
            case 1:
                remixMasage = mContext.getString(R.string.collaboration_files_changed_user);
                remixMasage = remixMasage.replace("{collaborator1}", collabotorLists);
                break;
            case 2:
                remixMasage = mContext.getString(R.string.collaboration_files_changed_user_and_user);
                remixMasage = remixMasage.replace("{collaborator1}", collaborators.get(0)).replace("{collaborator2}", collaborators.get(1));
                break;
            default:
                remixMasage = mContext.getString(R.string.collaboration_files_changed_2others);
                remixMasage = remixMasage.replace("{collaborator1}", collaborators.get(0)).replace("{collaborator2}", collaborators.get(1)).replace("{#}", collaborators.size()-2 + "");
        }
        // Same title fallback as the invitation: the untitled string replaces a null or empty
        // title.
        remixMasage = remixMasage.replace("{title}", TextUtils.isEmpty(title) ? mContext.getString(R.string.untitled) : title);
        Intent detailPageIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, detailPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
 
        Notification.Builder builder = new AppNotificationBuilder(mContext)
        .setSmallIcon(R.drawable.icon_notification_zseries)
        .setTicker(remixMasage).setContentIntent(pendingIntent).
        setContentTitle(appName)
        .setStyle(new Notification.BigTextStyle().bigText(remixMasage))
        .setContentText(remixMasage)
        .setAutoCancel(true);
        Notification notification = new Notification.BigTextStyle(builder)
                                    .bigText(remixMasage).build();
        // Keyed by the collaboration id's absolute hash, shared with the invitation and remix
        // notifications.
        mNotificationManager.notify(Math.abs(collaborateId.hashCode()), notification);
    }
    
    private void notifyReceiveRemix(String collaborateId, String shareId, String collabotorLists, String title) {
        Log.d(TAG, "notifyReceiveRemix");
        List<String> collaborators = processCollaboratorList(collabotorLists);
        String appName = mContext.getString(R.string.app_name);
        String remixMasage = "";
        
        switch(collaborators.size()) {
            case 1:
                // Only the single-collaborator case has a separate text for an empty title; every
                // case then fills {title} with the given title or the untitled-video string.
                remixMasage = TextUtils.isEmpty(title) ? 
                        mContext.getString(R.string.collaboration_remix_colloboration_user_anonymous) :
                            mContext.getString(R.string.collaboration_remix_colloboration_user);
                remixMasage = remixMasage.replace("{collaborator1}", collabotorLists);
                break;
            case 2:
                remixMasage = mContext.getString(R.string.collaboration_remix_colloboration_user_and_user);
                remixMasage = remixMasage.replace("{collaborator1}", collaborators.get(0)).replace("{collaborator2}", collaborators.get(1));
                break;
            default:
                remixMasage = mContext.getString(R.string.collaboration_remix_colloboration_2others);
                remixMasage = remixMasage.replace("{collaborator1}", collaborators.get(0)).replace("{collaborator2}", collaborators.get(1)).replace("{#}", collaborators.size()-2 + "");
                break;
        }
        remixMasage = remixMasage.replace("{title}", TextUtils.isEmpty(title) ? mContext.getString(R.string.collaboration_co_editing_untitled_video) : title);
        // A tap opens the share viewer for the remixed share id. The request code comes from the
        // collaboration id, so remixes of different collaborations keep separate PendingIntents.
        Intent shareViewerIntent = IntentHelper.getShareViewerLaunchIntent(mContext, true);
        shareViewerIntent.putExtra("share_id", shareId);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, Math.abs(collaborateId.hashCode()), shareViewerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
 
        Notification.Builder builder = new AppNotificationBuilder(mContext)
        .setSmallIcon(R.drawable.icon_notification_zseries)
        .setTicker(remixMasage).setContentIntent(pendingIntent).
        setContentTitle(appName)
        .setStyle(new Notification.BigTextStyle().bigText(remixMasage))
        .setContentText(remixMasage)
        .setAutoCancel(true);
        Notification notification = new Notification.BigTextStyle(builder)
                                    .bigText(remixMasage).build();
        mNotificationManager.notify(Math.abs(collaborateId.hashCode()), notification);
    }
    
    /**
     * 
     * @param shareId
     * @param message
     *  SHARE_FAIL
     *  SHARE_FAIL_CONTENT_MISSING
     *  SHARE_FAIL_EXCEED_STORAGE
     */
    private void notifyReceiveShareFailed(String shareId, String message) {
    	// Polling stops first, even when the share then turns out to be missing from the DB and no
    	// notification is posted.
    	Log.d(TAG, String.format("notifyReceiveShareFailed:: %s, cause:: %s", shareId, message));
    	ShareService.stopPollingShareStatus(mContext, shareId);
    	// isValidInDB returns false when the query throws, so a failed lookup also suppresses the
    	// notification and the analytics log.
    	if (!isValidInDB(shareId)) {
    	    Log.d(TAG, "ShareId is not in DB. Don't show notification");
    	    return;
    	}
        int notificationId = getNotificationIdFromDB(shareId);
    	String tickerString = "";
    	String contentText = "";
    	int errorCurrent = -1;
    	
    	Intent itent = new Intent(mContext, ErrorDisplayActivity.class);
    	itent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    	// The notification id is passed as feed_id; error_code is added by the branch below.
    	itent.putExtra("feed_id", notificationId);
    	
    	// Maps the cause to texts and an error code recorded in FeedManager with status 4: content
    	// missing 103, exceeded storage 102, SHARE_FAIL 104, and any other cause also 104 with the
    	// generic new-message text.
    	if ("SHARE_FAIL_CONTENT_MISSING".equals(message)) {
    		tickerString = mContext.getString(R.string.ntfc_server_fail_ticker);
    		contentText = mContext.getString(R.string.ntfc_share_fail_content_missing_content);
    		notifyFeedManager(notificationId, shareId, 4, 103);
    		errorCurrent = 103;
    		itent.putExtra("error_code", errorCurrent);

    	} else if ("SHARE_FAIL_EXCEED_STORAGE".equals(message)) {
    		tickerString = mContext.getString(R.string.ntfc_share_extend_storage_ticker);
    		contentText = mContext.getString(R.string.ntfc_share_extend_storage_content);
    		notifyFeedManager(notificationId, shareId, 4, 102);
    		errorCurrent = 102;
    		itent.putExtra("error_code", errorCurrent);
    		
    	} else {
    		if ("SHARE_FAIL".equals(message)) {
        		tickerString = mContext.getString(R.string.ntfc_share_fail_ticker);
        		contentText = mContext.getString(R.string.ntfc_share_fail_content);
        		notifyFeedManager(notificationId, shareId, 4, 104);
        		errorCurrent = 104;
        		itent.putExtra("error_code", errorCurrent);
        		
    		} else {
    		     tickerString = mContext.getString(R.string.ntfc_server_fail_ticker);
        		 contentText = mContext.getString(R.string.push_new_message);
        		 notifyFeedManager(notificationId, shareId, 4, 104);
        		 errorCurrent = 104;
        		 itent.putExtra("error_code", errorCurrent);
    		}
    	}
    	
    	// The request code is the notification id, so each failed share keeps its own
    	// PendingIntent and error extras.
    	PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, itent, PendingIntent.FLAG_UPDATE_CURRENT);
 
        Notification.Builder builder = new AppNotificationBuilder(mContext)
        .setSmallIcon(R.drawable.push_notification_small_icon).setTicker(tickerString)
        .setContentIntent(pendingIntent).
        setContentTitle(tickerString)
        .setStyle(new Notification.BigTextStyle().bigText(contentText))
        .setContentText(contentText)
        .setAutoCancel(false);
        // Auto-cancel is off on the builder, so the error stays visible after it is tapped.
        Notification notification = new Notification.BigTextStyle(builder)
                                    .bigText(contentText).build();
        
        mNotificationManager.notify(notificationId, notification);
        // Upload-fail analytics and the post-fail preference update run once per share id; a share
        // already logged as successful or failed skips both.
        if (!mPostFailSuccessShareIds.contains(shareId)) {
            BiUtils.sendUploadFailLog("server", message, shareId);
            ApptentiveUtils.updatePreferencePostFail(mContext);
            mPostFailSuccessShareIds.add(shareId);
        } else {
            Log.d(TAG, "shareId = " + shareId + " has sent BILog, skip");
        }
    }
    
    /**
     * Returns false both when the share is absent and when the DelayPostHelper query throws.
     */
    private boolean isValidInDB(String shareId) {
        boolean isExist = false;
        DelayPostHelper helper = new DelayPostHelper(mContext);
        try {
            isExist = helper.isInDB(shareId);
        } catch (Exception e) {
            Log.e(TAG, "query shareId error!");
        }
        return isExist;
    }
    
    /**
     * Returns whatever the stored lookup gives. When the query throws, it returns the absolute
     * hash of the share id instead, which matches the fallback used elsewhere for the same share.
     */
    private int getNotificationIdFromDB(String shareId) {
        DelayPostHelper helper = new DelayPostHelper(mContext);
        int notificationId = -1;
        try {
            notificationId = helper.queryNotificationId(shareId);    
        } catch (Exception e) {
            Log.e(TAG, "query NotificationId error!");
            notificationId = Math.abs(shareId.hashCode());
        }
        return notificationId;
    }
    
    //notify FeedManager with type information
    private void notifyFeedManager(int notificationId, String ShareId, int status, int errorCode) {
    	// Only the notification id, status, error code and share id are passed; the six trailing
    	// arguments are null.
    	FeedManager.updateFeedRecord(mContext, notificationId, status, errorCode, ShareId, 
    			null,
				null,
				null,
				null,
				null,
				null);
    }
}
