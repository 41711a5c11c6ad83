package com.htc.zeroediting.service;

import android.content.Context;
import android.net.Uri;

/**
 * ApiServiceGateway provides static methods for ApiServiceTask.
 * 
 */
public class ApiServiceGateway {

	private static final String TAG = ApiServiceGateway.class.getSimpleName();
	/**
	 * Shared by every ApiService, and only the most recent load request is tracked.
	 */
	private static TaskLoad sLastTaskLoad;

	/**
	 * Create an ApiService by context
	 * 
	 * @note Caller should be responsible for quitting the service.
	 */
	public static ApiService createApiService(Context context) {
		return new ApiService(context);
	}

	/**
	 * Posts a {@link Runnable} to a specific {@link ApiService}.
	 * 
	 * @return false if ApiService parameter is null;
	 */
	public static boolean post(ApiService service, Runnable runnable) {
		// A null service returns false without queuing anything.
		if (service == null) {
			return false;
		}
		return service.submitRunnable(runnable);
	}


	public static void loadVideoEditorBySql(final ApiService service,
			final Uri sourceUri, final String sql, final String[] selectionArgs,
			final String eventId, final String title, final String theme, final  String[] inputVideoUris, boolean isPreview, final long id, final String bgm, final long musicFromMs, final long musicToMs, final boolean mute, final int collectionSourceType, final String collectionType, final String collectionId, Uri dataBaseUri, String dataBaseSql, String[] dataBaseSelectionArgs) {

		// Before submiting a new TaskLoad, cancel the previous one if it still
		// exists in ApiService queue. The TaskLoad is called frequently and
		// there may be some old pending TaskLoad object in the queue we should
		// remove for efficiency.
		if (sLastTaskLoad != null) {
			// cancel() stops the old load only if it has not started executing yet. A running load
			// carries on unless it checks isCanceled().
			sLastTaskLoad.cancel();
		}

		TaskLoad taskLoad = new TaskLoad(service);		
		// Recorded before submission, so the next call can cancel this load even if it is refused.
		sLastTaskLoad = taskLoad;
		taskLoad.setMediaProviderUri(sourceUri);
		taskLoad.setWhere(sql);
		taskLoad.setEventId(eventId);
		taskLoad.setTitle(title);
		taskLoad.setValues(selectionArgs);
		taskLoad.setRequestId(id);
		taskLoad.setUserSelectedUris(inputVideoUris);
		taskLoad.setUserSelectedMusic(bgm);
		taskLoad.setMusicStartTimeMs(musicFromMs);
		taskLoad.setMusicEndTimeMs(musicToMs);
		taskLoad.setTheme(theme);
		taskLoad.setIsTempPreview(isPreview);
		taskLoad.setAudioMute(mute);
		taskLoad.setCollectionSourceType(collectionSourceType);
		taskLoad.setCollectionId(collectionId);
		taskLoad.setCollectionType(collectionType);
		taskLoad.setAdditionUri(dataBaseUri);
		taskLoad.setAdditionWhere(dataBaseSql);
		taskLoad.setAdditionValues(dataBaseSelectionArgs);
		// The submit result is ignored, so a quitting service drops the load without notice.
		service.submitTask(taskLoad);
	}

	public static void saveProject(final ApiService service,
			final VideoEditorProject project) {
		// The service must be non-null here and in the calls below.
		service.submitTask(new TaskSave(service, project));
	}
	
	public static void deleteProject(final ApiService service,
			final VideoEditorProject project) {
		service.submitTask(new TaskDeleteProject(service, project));
	}

	public static void releaseProject(final ApiService service) {
		service.submitTask(new TaskRelease(service));
	}
}
