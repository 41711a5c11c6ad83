/*
 * Calls the server's collaboration API. It fetches pages of the user's collaboration feed, looks
 * up one collaboration by id, joins a collaboration with media, and removes media from one. Each
 * call builds a JSON body, locally for feed pages and through CollaborateUtils otherwise, posts it
 * to "<serverUri>api/" as an AsyncTask on the thread pool, and turns the response into listener
 * callbacks. Network errors reach listeners as null results. A lookup that parses to an event also
 * saves it through CollaborationHelper. A single process-wide instance is created lazily.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.collaborate.FeedUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollaborateGatewayImpl implements CollaborateGateway {
static final String TAG = "[" + AppValues.TAG + "][" + CollaborateGatewayImpl.class.getSimpleName() + "]";

 // Singleton pattern
 private static CollaborateGateway instance = null;
 /**
  * Sets the size of the first feed page only. With 10, the head key is "me#1+10". Later pages use
  * whatever key the server returns.
  */
 public static int DEFAULT_FEEDS_PER_PAGE = 10;

 /**
  * Saves collaborations returned by getCollaborationById before the listener is told of them.
  */
 CollaborationHelper mCollaborationHelper;
 /**
  * Synchronized lazy creation. After the first call, the context argument is ignored.
  */
 public static synchronized CollaborateGateway getInstance(Context context) {
     if (instance == null) {
         instance = new CollaborateGatewayImpl(context);
     }
     return instance;
 }

 Context context = null;

 /**
  * Constructor of class.
  * 
  * @param context
  *            a context instance.
  */
 private CollaborateGatewayImpl(Context context) {
     this.context = context.getApplicationContext();
     mCollaborationHelper = new CollaborationHelper(context);
 }

 @Override
 public void getHeadFeeds(final CollaborateFeedsListener listener) {
     // The server returns the key for the following page inside the FeedData. Callers pass that
     // key back through getNextFeeds to continue paging.
     String body = getFeedListPageBody("me#1+" + DEFAULT_FEEDS_PER_PAGE);

     callCollaborateService(body, new com.htc.zero.task.ResponseHandler() {

         @Override
         public void onSuccess(String result) {
             Log.d(TAG, "[getHeadFeeds] response ::" + result);
             // If parsing throws, the error is only logged and the listener receives no callback
             // for this request.
             try {
                 FeedData feed = FeedUtils.getFeedData(result);
                 listener.onDataReady(feed);
             } catch (Exception e) {
                 com.htc.zero.utils.LogHelper.logError(TAG, "[getHeadFeeds]", e);
             }
         }

         @Override
         public void onError(int errorCode, String msg) {
             Log.d(TAG, "[getHeadFeeds] error: " + errorCode + " response ::" + msg);
             // A null FeedData is how listeners learn that the request itself failed.
             listener.onDataReady(null);
         }

         @Override
         public void onServerMessage(int errorCode, String serverMessage) {
             if (listener != null) {
                 listener.onServerMessage(errorCode, serverMessage);
             }
         }
     });
 }

 @Override
 public void getNextFeeds(String nextFeedsKey, final CollaborateFeedsListener listener) {
     // The key is sent exactly as given, so it should be the value obtained from
     // FeedData.getNextFeedsKey.
     String body = getFeedListPageBody(nextFeedsKey);
     callCollaborateService(body, new com.htc.zero.task.ResponseHandler() {

         @Override
         public void onSuccess(String result) {
             Log.d(TAG, "[getNextFeeds] response ::" + result);
             try {
                 FeedData feed = FeedUtils.getFeedData(result);
                 listener.onDataReady(feed);
             } catch (Exception e) {
                 com.htc.zero.utils.LogHelper.logError(TAG, "[getNextFeeds]", e);
             }
         }

         @Override
         public void onError(int errorCode, String msg) {
             Log.d(TAG, "[getNextFeeds] error: " + errorCode + " response ::" + msg);
             listener.onDataReady(null);
         }

         @Override
         public void onServerMessage(int errorCode, String serverMessage) {
             if (listener != null) {
                 listener.onServerMessage(errorCode, serverMessage);
             }
         }
     });
 }

 /**
  * Builds a body shaped like {"collaborations":{"me#1+10":{}}}, where the page key is an object
  * name with an empty value. If building the JSON throws, the error is printed and null is
  * returned as the body.
  */
 private String getFeedListPageBody(String nextFeedsKey) {
     String body = null;
     try {
         JSONObject root = new JSONObject();
         JSONObject uids = new JSONObject();
         JSONObject datas = new JSONObject();
         // me#1+10
         uids.put(nextFeedsKey, datas);
         root.put("collaborations", uids);
         body = root.toString();
     } catch (Exception e) {
         e.printStackTrace();
     }
     return body;
 }

 @Override
 public void getCollaborationById(final CollaborationLookupListener listener, String cid) {

     // Same endpoint as callCollaborateService. The request is assembled inline here because the
     // callback needs the local context and helper.
     String apiName = ZeroSettings.getInstance(context).getServerUri() + "api/";
     // The request builder takes a list of ids, so the single id is wrapped in a one-element list.
     List<String> cidList = new ArrayList<String>();
     cidList.add(cid);

     com.htc.zero.task.ResponseHandler callback = new com.htc.zero.task.ResponseHandler() {

         @Override
         public void onSuccess(String result) {
             // There are three outcomes for the listener. An empty list means the response parsed
             // to no event, a null list means a network error, and onListFail means parsing threw.
             List<CollaborateEvent> list = new ArrayList<CollaborateEvent>();
             try {
                 CollaborateEvent event = CollaborateUtils.getCollaborateFromServerData(context, result);
                 if (event != null) {
                     list.add(event);
                     // The event is saved before the listener is notified, so the saved copy
                     // already exists when onListReady runs.
                     mCollaborationHelper.saveCollaborateEvent(event);
                 }
                 listener.onListReady(list);
             } catch (Exception e) {
                 com.htc.zero.utils.LogHelper.logError(TAG, e);
                 listener.onListFail();
             }
         }

         @Override
         public void onError(int errorCode, String msg) {
             listener.onListReady(null);
         }

         @Override
         public void onServerMessage(int errorCode, String serverMessage) {
             if (listener != null) {
                 listener.onServerMessage(errorCode, serverMessage);
             }
         }
     };

     String body = CollaborateUtils.getCollaborationByIdRequest(cidList);

     ZeroRequestAysncTask.Builder builder = new ZeroRequestAysncTask.Builder(context, apiName, body, callback);
     ZeroRequestAysncTask zrat = builder.setMethod(0).build();
     zrat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 }

 @Override
 public void joinCollaboration(final CollaborationChangeListener listener, String cid, String fid, List<MediaItem> theMedias) {
     // Copies for use outside the try. cid_ identifies the collaboration in the catch block's log
     // line.
     final String cid_ = cid;
     final String fid_ = fid;
     try {
         String body = CollaborateUtils.getJoinCollaborationRequest(cid_, fid_, theMedias);
         // An empty body is turned into an exception that the outer catch only logs, so no request
         // is sent and the listener gets no callback.
         if (TextUtils.isEmpty(body)) {
             throw new NullPointerException("getJoinCollaborationRequest failed");
         }

         callCollaborateService(body, new com.htc.zero.task.ResponseHandler() {

             @Override
             public void onSuccess(String result) {
                 Log.d(TAG, "[joinCollaboration][Success]::" + result);
                 if (listener != null) {
                     // The listener receives the raw response text on success and null on error,
                     // so it must treat null as failure.
                     listener.onComplete(result);
                 }
             }

             @Override
             public void onError(int errorCode, String msg) {
                 Log.d(TAG, "[joinCollaboration][Error]:: " + msg);
                 if (listener != null) {
                     listener.onComplete(null);
                 }
             }

             @Override
             public void onServerMessage(int errorCode, String serverMessage) {
                 if (listener != null) {
                     listener.onServerMessage(errorCode, serverMessage);
                 }
             }
         });
     } catch (Exception e) {
         Log.e(TAG, String.format("[joinCollaboration][%s][cid]::%s", e.getClass().getSimpleName(), cid_), e);
     }
 }

 @Override
 public void removeMediaItems(final CollaborationChangeListener listener, CollaborateEvent collaborateEvent, List<MediaItem> mediaItems) {

     try {
         // A null collaborateEvent fails here. The outer catch then logs it, and no request is
         // sent.
         String body = CollaborateUtils.getRemoveFilesRequest(collaborateEvent.getCollaborateId(), mediaItems);
         Log.d(TAG, "[removeMediaItems]::body::" + body);
         if (TextUtils.isEmpty(body)) {
             throw new NullPointerException("getAddFilesRequest failed");
         }

         callCollaborateService(body, new com.htc.zero.task.ResponseHandler() {

             @Override
             public void onSuccess(String result) {
                 try {
                     // The response must parse as a JSON object. Otherwise the JSONException is
                     // logged and the listener is not called. toString(2) pretty-prints with a
                     // two-space indent for the log only.
                     Log.d(TAG, "[removeMediaItems][Success]::" + new JSONObject(result).toString(2));
                     listener.onComplete(result);
                 } catch (JSONException e) {
                     com.htc.zero.utils.LogHelper.logError(TAG, e);
                 }

             }

             @Override
             public void onError(int errorCode, String msg) {
                 Log.d(TAG, "[removeMediaItems][Error]:: " + msg);
                 if (listener != null) {
                     listener.onComplete(null);
                 }
             }

             @Override
             public void onServerMessage(int errorCode, String serverMessage) {
                 if (listener != null) {
                     listener.onServerMessage(errorCode, serverMessage);
                 }
             }
         });
     } catch (Exception e) {
         // Logs the whole event as JSON so that a failed removal can be traced to its
         // collaboration.
         Log.e(TAG,
                 String.format("[removeMediaItems][%s]::%s", e.getClass().getSimpleName(),
                         new Gson().toJson(collaborateEvent).toString()), e);
     }

 }

 /**
  * The server URI is read on every call, so changes to the setting apply to the next request.
  */
 private void callCollaborateService(String body, final com.htc.zero.task.ResponseHandler callback) {

     String apiName = ZeroSettings.getInstance(context).getServerUri() + "api/";

     ZeroRequestAysncTask.Builder builder = new ZeroRequestAysncTask.Builder(context, apiName, body, callback);
     ZeroRequestAysncTask zrat = builder.setMethod(0).build();
     zrat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 }
}
