/*
 * Runs collaboration work in an Android service driven by intent actions: it starts or stops
 * per-collaboration downloads and removes clips from a collaboration through the server gateway.
 * onStartCommand dispatches each action to a handler. Downloads are tracked in downloadCenter
 * keyed by collaboration id, so a stop can find the manager that a start created. Clip removals
 * are registered in mTaskList under an increasing task index until the gateway answers, which lets
 * bound clients call HasTaskRunning or GetRemainingItemCount. onCreate must run before any intent
 * is handled, since it builds the helper, context and task table that the handlers use.
 */
package com.htc.zero.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.htc.zero.app.AppValues;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.download.CollaborationDownloadManager;
import com.htc.zero.download.FilePortal;
import com.htc.zero.download.HttpDownloader;
import com.htc.zero.gateway.CollaborationLookupListener;
import com.htc.zero.gateway.CollaborationChangeListener;
import com.htc.zero.gateway.Gateways;
import com.htc.zero.gateway.CollaborateGateway;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.utils.FileTools;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.LogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CollaborateService extends Service implements Observer {
    private IBinder mBinder;
	/**
	 * Source of task indexes for mTaskList. getAndIncrement hands out 0, 1, 2 and so on, so two
	 * concurrent removals never share a key.
	 */
	private AtomicLong mTaskIdxCounter;
	private SparseArray<String> mCollaborateIdMap = new SparseArray<String>();
	private NotificationBinder mNotificationManager;
	CollaborationHelper mCollaborationHelper;
	Context mContext;
	/**
	 * Removal tasks keyed by index, added in deleteClips and removed from gateway callbacks. The
	 * map is concurrent, so the status queries can iterate it while callbacks remove entries.
	 */
	ConcurrentHashMap<Long, TaskEntry> mTaskList;
	/**
	 * Live download managers keyed by collaboration id. Hashtable methods are synchronized.
	 */
	private Hashtable<String, CollaborationDownloadManager> downloadCenter;
	
	/**
	 * Log tag of the form [app tag][CollaborateService].
	 */
	final String TAG = "[" + AppValues.TAG + "][" + CollaborateService.class.getSimpleName() + "]";
	
	public CollaborateService() {
		// The binder is built once, with the service itself, so onBind always hands back the same
		// instance.
		mBinder = new CollaborateBinder(this);
		downloadCenter = new Hashtable<String, CollaborationDownloadManager>();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	    Log.d(TAG, "[onBind]");
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "[onCreate]");
        mContext = this;
		// Made here, once the service has its context: the helper replaces the database handler
		// all helpers share.
		mCollaborationHelper = new CollaborationHelper(this);
		mNotificationManager = new NotificationBinder(this);
		// The task table and counter start empty on each creation, so indexes restart at 0.
		mTaskList = new ConcurrentHashMap<Long, TaskEntry>();
		mTaskIdxCounter = new AtomicLong(0);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[onStartCommand], intent::" + intent + ", flags::" + flags + ", startId::" + startId);
        // Intents without an action are ignored, including the null intent a restart can deliver.
        if (intent != null && intent.getAction() != null) {
            String intent_action = intent.getAction();
            if (intent_action.equals("com.htc.zero.DOWNLOAD_COLLABORATE")) {
            	Log.d(TAG, "[DOWNLOAD_COLLABORATE]");
				downloadCollaboration(intent);
				
			} else if (intent_action.equals("com.htc.zero.STOP_DOWNLOAD_COLLABORATE")) {
            	Log.d(TAG, "[STOP_DOWNLOAD_COLLABORATE]");
            	stopDownloadCollaboration(intent);
            	
            }
            
            // Checked separately from the download branch. The action strings differ, so an intent
            // triggers at most one handler.
            if (intent_action.equals("com.htc.zero.REMOVE_CLIPS")) {
                deleteClips(intent);
            }

            // Cancelling clip addition is forwarded to ShareService as CANCEL_UPLOAD with the same
            // collaboration id.
            if (intent_action.equals("com.htc.zero.ADD_CLIPS_CANCEL")) {
                Intent cancel = new Intent(this, ShareService.class);
                cancel.setAction("com.htc.zero.CANCEL_UPLOAD");
                cancel.putExtra("collaborate_id", intent.getStringExtra("collaborate_id"));
                startService(cancel);
            }
        }
        
        // With START_NOT_STICKY, if the process is killed the system does not recreate the service
        // until a new intent arrives.
        return Service.START_NOT_STICKY;
    }

	private void stopDownloadCollaboration(Intent intent) {
		try {
			String collaborateId = intent.getStringExtra("collaborate_id");
			stopDownload(collaborateId);
		} catch (Exception e) {
			Log.e(TAG, "Exception:: " +e.getMessage(), e);
		}
	}

	private void downloadCollaboration(Intent intent) {
		try {
			CollaborateEvent intentEvent = null;
			Serializable eventString = intent.getSerializableExtra("collaborate_event");
			// A serialized event in the extra is used directly. Otherwise the event is fetched by
			// id and the first result is downloaded; a null or empty result does nothing.
			if (eventString == null) {
				String collaborateId = intent.getStringExtra("collaborate_id");
				final CollaborateGateway serverGateway = Gateways.getCollaborateGateway(this.mContext);
				serverGateway.getCollaborationById(new CollaborationLookupListener() {
					
					@Override
					public void onListReady(List<CollaborateEvent> list) {
						try {
							if (list == null || list.size() == 0) {
								return;
							}
							CollaborateEvent event = list.get(0);
							download(event);
							
						} catch (Exception e) {
							com.htc.zero.utils.LogHelper.logError(TAG, e);
						}
					}
					
					@Override
					public void onListFail() {
						Log.e(TAG, "onListFail");
					}
					
					@Override
					public void onServerMessage(int responseCode, String serverMessage) {
						// Codes 4, 5 and 6 each open their own dialog; any other code is ignored.
						if (4 == responseCode) {
							DialogHelper.showServerErrorDialog(mContext);
						} else if (5 == responseCode) {
							DialogHelper.showVersionUpgradeDialog(mContext);
						} else if (6 == responseCode) {
							DialogHelper.showAccountBannedDialog(mContext);
						}
					}
				}, collaborateId);

			} else {
				intentEvent = (CollaborateEvent) eventString;
				download(intentEvent);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:: " +e.getMessage(), e);
		}
	}
	
	final void download(CollaborateEvent event) {
        CollaborationDownloadManager manager = new CollaborationDownloadManager(mContext);
        // A second download for the same id replaces the map entry, so stopDownload then reaches
        // only the newest manager.
        downloadCenter.put(event.getCollaborateId(), manager);
        manager.download(event);
	}
	
	private void stopDownload(String collaborateId) {
		// Removing the manager means a later stop for the same id finds nothing. An id with no
		// manager makes remove return null, so the calls below throw, and
		// stopDownloadCollaboration catches and logs that.
		CollaborationDownloadManager manager = downloadCenter.remove(collaborateId);
		manager.stopDownloadCollaboration();
		manager.release();
	}

    @Override
    public void update(Observable observable, Object data) {
    	Log.d(TAG, LogHelper.getMethodName());
        if (observable instanceof HttpDownloader) {
        	HttpDownloader downloader = (HttpDownloader) observable;
    		if (downloader.getState() == HttpDownloader.COMPLETED) {
    		}
    		if (downloader.getState() == HttpDownloader.ERROR) {
    		}
        }
    }

    /**
     * Removes clips from a collaboration on the server. Items come ready-made from the
     * MediaItemList extra, or are matched from EXTRA_STREAM URIs against the locally stored event.
     * A task entry is held while the request is pending.
     */
    private void deleteClips(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            final String eventId = extras.getString("collaborate_id");
            Log.d(TAG, "[REMOVE_CLIPS][eventId]::" + eventId);

            final CollaborateEvent event = mCollaborationHelper.getCollaborateEventByCollaborateId(eventId);
            final List<MediaItem> removeItems;

            if (intent.hasExtra("MediaItemList")) {
                removeItems = (ArrayList<MediaItem>) intent.getSerializableExtra("MediaItemList");
            } else {
                final ArrayList<Uri> uriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);

                removeItems = getRemoveMediaItems(event, uriList);
            }
            Log.d(TAG, "[REMOVE_CLIPS][items]::" + new Gson().toJsonTree(removeItems).toString());

            // The entry makes HasTaskRunning report true for eventId until a callback removes it.
            final Long taskIdx = mTaskIdxCounter.getAndIncrement();
            TaskEntry entry = new TaskEntry(this, eventId);
            mTaskList.put(taskIdx, entry);

            Gateways.getCollaborateGateway(this.mContext).removeMediaItems(new CollaborationChangeListener() {

                @Override
                public void onComplete(String responseData) {
                    // null: the removal failed, so only the task ends.
                    if (responseData == null) {
                        mTaskList.remove(taskIdx);
                        return;
                    }
                    try {
                        // The server reply is parsed into the updated event and saved locally. It
                        // is then broadcast twice: as JSON for MEDIA_DOWNLOAD_COMPLETE and as a
                        // Serializable extra for COLLABORATION_CLIPS_UPDATED, and the task is
                        // dropped between the two.
                        CollaborateEvent resultEvent = CollaborateUtils.getCollaborateFromServerData(mContext, responseData);

                        mCollaborationHelper.saveCollaborateEvent(resultEvent);
                        Intent deleteClipsDoneIntent = new Intent("com.htc.zero.MEDIA_DOWNLOAD_COMPLETE");
                        deleteClipsDoneIntent.putExtra("collaborate_event", new Gson().toJson(resultEvent));

                        mContext.sendBroadcast(deleteClipsDoneIntent);

                        mTaskList.remove(taskIdx);

                        Intent collaborationIntent = new Intent("com.htc.zero.COLLABORATION_CLIPS_UPDATED");
                        collaborationIntent.putExtra("CollaborateEvent", resultEvent);
                        mContext.sendBroadcast(collaborationIntent);

                        // delete the fileDetail from db
                        List<MediaItem> mediaItems = removeItems;
                        FilePortal portal = FilePortal.getInstance(mContext);
                        if (portal != null) {
                            for (MediaItem mMediaItem : mediaItems) {
                                String fileID = mMediaItem.getServerFileId();
                                // Both null and empty ids are skipped.
                                if (fileID != null && !TextUtils.isEmpty(fileID))
                                    portal.deleteFileDetailById(fileID);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServerMessage(int responseCode, String serverMessage) {
                    // Any server message ends the task, whether or not a dialog follows.
                    mTaskList.remove(taskIdx);
                    if (4 == responseCode) {
                        DialogHelper.showServerErrorDialog(mContext);
                    } else if (5 == responseCode) {
                        DialogHelper.showVersionUpgradeDialog(mContext);
                    } else if (6 == responseCode) {
                        DialogHelper.showAccountBannedDialog(mContext);
                    }
                }

            }, event, removeItems);

        } catch (Exception ex) {
            LogHelper.logError(TAG, ex);
        }
    }

    /**
     * Returns the file path for a URI. File URIs give their path directly; others are queried and
     * the _data column of the first row is read. The result is null when the query has no rows or
     * fails.
     */
    private String getPathFromUri(Context context, Uri uri) {
        String path = null;

        if (uri.getScheme().equals("file")) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            ContentProviderClient contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            cursor = contentProviderClient.query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex("_data"));
            }
        } catch (Exception ex) {
            LogHelper.logError(TAG, "uri::" + uri.toString(), ex);
        } finally {
            // Closes the cursor on every path, including when the query threw.
            FileTools.closeQuietly(cursor);
        }
        return path;
    }

    /**
     * Maps each URI to the caller's own media item at that path. URIs with no matching item, or
     * that throw, are left out, so the list can be shorter than uriList or empty.
     */
    private List<MediaItem> getRemoveMediaItems(CollaborateEvent event, ArrayList<Uri> uriList) {
        List<MediaItem> items = new ArrayList<MediaItem>();

        for (Uri uri : uriList) {
            try {
                String path = getPathFromUri(this, uri);
                MediaItem item = event.getMyMediaItemByPath(path);
                if (item != null)
                    items.add(item);

            } catch (Exception ex) {
                Log.e(TAG, String.format("error to get MI with uri:: %s", uri.toString()));
            }
        }
        return items;
    }

	/**
	 * Whether a task of the collaboration is still in mTaskList.
	 */
	public boolean HasTaskRunning(String collaborateId) {
		// Entries with a null id never match. A null collaborateId matches nothing either, since
		// equals(null) is false.
		for (TaskEntry entry : mTaskList.values()) {
			if (entry.CollaborationID != null && entry.CollaborationID.equals(collaborateId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * How many media items the collaboration's tasks are still uploading.
	 */
	public int GetRemainingItemCount(String collaborateId) {
		int count = 0;
		// Entries from deleteClips keep UploadingMediaItems null and add nothing. For example, two
		// matching entries holding 3 and 2 items give 5.
		for (TaskEntry entry : mTaskList.values()) {
			if (entry.CollaborationID != null && entry.CollaborationID.equals(collaborateId)
					&& entry.UploadingMediaItems != null) {
				count += entry.UploadingMediaItems.size();
			}
		}
		return count;
	}

	/**
	 * Local binder: clients that bind in-process call getService to reach this instance directly.
	 */
	public static class CollaborateBinder extends Binder {
		final CollaborateService service;
		
		public CollaborateBinder(CollaborateService collaborateService) {
			service = collaborateService;
		}

		public CollaborateService getService() {
			return service;
		}
	}

	/**
	 * Holds the system notification manager and a notification table for the service; the bound id
	 * starts at -1.
	 */
	static class NotificationBinder {
		final CollaborateService service;
		private NotificationManager mNotiMgr;
		private SparseArray<Notification> mNoificationList;
		private int mBindedNotifcationId;
		
		public NotificationBinder(CollaborateService collaborateService) {
			service = collaborateService;
			mNoificationList = new SparseArray<Notification>();
			mBindedNotifcationId = -1;
			mNotiMgr = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * State of one pending task, matched to a collaboration by CollaborationID.
	 */
	static class TaskEntry {
		final CollaborateService service;
		public ArrayList<Object> UploadingMediaItems;
		public AtomicBoolean UploadCompleted;
		public AtomicBoolean WaitingCollaborationResponse;
		public AtomicBoolean AllItemsAdded;
		public String CollaborationID;
		public TaskType type;
		public int NotificationID;
		
		/**
		 * Upload fields start null, NotificationID starts at 0 and type at DELETE_CLIPS, the shape
		 * deleteClips uses.
		 */
		TaskEntry(CollaborateService collaborateService, String collaborationId) {
			service = collaborateService;
			CollaborationID = collaborationId;
			UploadingMediaItems = null;
			UploadCompleted = null;
			WaitingCollaborationResponse = null;
			AllItemsAdded = null;
			NotificationID = 0;
	        type = TaskType.DELETE_CLIPS;
		}
	}
}
