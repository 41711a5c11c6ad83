/*
 * Converts collaboration JSON from the server into the app's CollaborateEvent, Collaborator and
 * MediaItem models, and builds the JSON request bodies sent back. Parsing enters through
 * getCollaborateFromServerData or convertAPIPayloadToCollaborateEvent. These walk the keys of one
 * event object: metadata keys fill event fields, and every other key becomes a collaborator
 * through fillCollaborator. fillCollaborator turns each file entry into a MediaItem through
 * getMediaItemFromFile and getMediaItemMetaFromDataSection, which resolve local paths by URL
 * through FilePortal. The request builders nest their payload under "collaborate" keyed by
 * collaboration id. No state is shared between calls.
 */
package com.htc.zero.utils.collaborate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.app.AppValues;
import com.htc.zero.download.FileDetailInfo;
import com.htc.zero.download.FilePortal;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollaborateUtils {

    private static final String TAG = "[" + AppValues.TAG + "][" + CollaborateUtils.class.getSimpleName() + "]";

    /**
     * The item of items, or an item's cover, whose local path is path; null when none is.
     */
    public static MediaItem getMediaItem(List<MediaItem> items, String path) {
        if (items == null || path == null) {
            return null;
        }
        // The first item in list order that matches wins, and within one item its own path is
        // checked before its cover's path.
        for (MediaItem item : items) {
            // Null entries are skipped, so a list of only nulls yields null.
            if (item == null) {
                continue;
            }
            if (path.equals(item.getPath())) {
                return item;
            }
            if (item.getCover() != null && path.equals(item.getCover().getPath())) {
                return item.getCover();
            }
        }
        return null;
    }

    /**
     * The event's collaborator that is the signed-in account, or null.
     */
    public static Collaborator getMyself(CollaborateEvent event) {
        if (event != null && event.getCollaborators() != null) {
            for (Collaborator collaborator : event.getCollaborators()) {
                // The first account owner in list order is returned, even if several are flagged.
                if (collaborator.isAccountOwner()) {
                    return collaborator;
                }
            }
        }
        return null;
    }

    /**
     * The picked contacts (ContactPickerGeneric.ContactInfo, read through their serialized
     * fields so this helper does not depend on the picker screen) as invited collaborators.
     */
    public static ArrayList<Collaborator> getInviteCollaborators(List<?> contacts) {
        ArrayList<Collaborator> invitees = new ArrayList<Collaborator>();
        if (contacts == null) {
            return invitees;
        }
        Gson gson = new Gson();
        for (Object item : contacts) {
            if (item == null) {
                continue;
            }
            // Gson serializes the contact's fields into a JSON tree, so the member names read
            // below are the contact class's serialized field names. A name that is absent just
            // gives null through optString.
            com.google.gson.JsonObject contact = gson.toJsonTree(item).getAsJsonObject();
            Collaborator invitee = new Collaborator();
            invitee.setId(optString(contact, "mId"));
            invitee.setFirstName(optString(contact, "mDisplayName"));
            invitee.setEmail(optString(contact, "mEmail"));
            invitee.setAvatar(optString(contact, "mPhotoUri"));
            // Every picked contact gets status "invite", whatever it was before.
            invitee.setStatus("invite");
            invitees.add(invitee);
        }
        return invitees;
    }

    /**
     * Returns null for a member that is missing or JSON null, so a missing field never throws
     * here.
     */
    private static String optString(com.google.gson.JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    /**
     * Loads the shares of every collaborator into the event (blocking; call it off the main
     * thread).
     */
    public static void setShareFeeds(Context context, CollaborateEvent event) {
        if (event == null) {
            return;
        }
        // Collects share ids from all collaborators, in collaborator order, into one list so the
        // share gateway is queried in a single call. With no ids at all, the gateway is not called
        // and the event is left unchanged.
        List<String> shareIds = new ArrayList<String>();
        for (Collaborator collaborator : event.getCollaborators()) {
            if (collaborator.getShareIds() != null) {
                shareIds.addAll(collaborator.getShareIds());
            }
        }
        if (!shareIds.isEmpty()) {
            event.addShareList(com.htc.zero.gateway.Gateways.getShareGateway(context).getShares(shareIds));
        }
    }

    /**
     * Builds an event held only locally. The creation time is the id with each "temp" removed:
     * "temp1400000000" gives "1400000000". The single collaborator is an account owner with email
     * "me" and status "owner" who holds mediaList, and the first media item becomes the cover. An
     * empty or null list leaves both the share list and the cover unset.
     */
    public static CollaborateEvent createCollaborateEvent(String collaborationId, List<MediaItem> mediaList) {
        String time = collaborationId.replace("temp", "");
        CollaborateEvent newEvent = new CollaborateEvent();
        newEvent.setCollaborateId(collaborationId);
        newEvent.setCreateTime(time);
        Collaborator collaborator = new Collaborator();
        collaborator.setEmail("me");
        collaborator.setAsAccountOwner();
        collaborator.setStatus("owner");
        if (mediaList != null && !mediaList.isEmpty()) {
            collaborator.setShareList(mediaList);
            newEvent.setCover(mediaList.get(0));
        }
        newEvent.addCollaborator(collaborator);
        return newEvent;
    }

    /**
     * Runs only when metadata supplied no cover. Each collaborator whose status is "owner"
     * overwrites the cover with their first shared item, so the last owner in list order wins. An
     * owner with no share list or an empty one ends the search in the catch, which only logs.
     */
    private static void setCollaborationCover(CollaborateEvent eventInfo) {
        if (eventInfo.getCover() == null) {
            try {
                for (Collaborator collaborator : eventInfo.getCollaborators()) {
                    if (collaborator.getStatus().equals("owner")) {
                        eventInfo.setCover(collaborator.getShareList().get(0));
                    }
                }
            } catch (Exception ex) {
                LogHelper.logError(TAG, ex);
            }
        }
    }

    @SneakyThrows
    public static CollaborateEvent getCollaborateFromServerData(Context context, String data) {
        JSONObject root = new JSONObject(data);
        JSONObject collaborate = root.getJSONObject("collaborate");
        Iterator<?> itId = collaborate.keys();
        String id = null;
        if (itId.hasNext()) {
            id = itId.next().toString();
        }
        return convertAPIPayloadToCollaborateEvent(context, id, collaborate.getJSONObject(id));
    }

    @SneakyThrows
    public static CollaborateEvent convertAPIPayloadToCollaborateEvent(Context context, String id,
            JSONObject eventObject) {
        CollaborateEvent eventInfo = null;
        // collaboration have been removed from server
        if (!checkEventExisting(eventObject)) return null;
        eventInfo = new CollaborateEvent();
        eventInfo.setCollaborateId(id);
        Iterator<?> it = eventObject.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            JSONObject info = eventObject.getJSONObject(key);
            Collaborator collaborator;
            if (key.contains("metadata")) {
                setCollaborationMeta(eventInfo, info);
            } else if (key.equals("me")) {
                collaborator = fillCollaborator(key, context, info);
                collaborator.setAsAccountOwner();
                eventInfo.addCollaborator(collaborator);
            } else {
                eventInfo.addCollaborator(fillCollaborator(key, context, info));
            }
        }
        // The cover is derived after the loop, because key order is not fixed and metadata may
        // supply the cover at any point.
        setCollaborationCover(eventInfo);
        return eventInfo;
    }

    private static boolean checkEventExisting(JSONObject eventObject) {
        // A missing code reads as 0, so the event counts as existing. Only the two codes below
        // make it absent.
        int code = eventObject.optInt("code", 0);
        if (code == 2060001 || code == 2060002) {
            return false;
        }
        return true;
    }

    /**
     * A "cover" member replaces the cover with a MediaItem holding only a URL. The other fields
     * are overwritten with null when absent, except privacy, which defaults to "public". Any
     * failure is logged and leaves the fields set so far in place.
     */
    private static void setCollaborationMeta(CollaborateEvent eventInfo, JSONObject info) {
        try {
            if (info.has("cover")) {
                MediaItem cover = new MediaItem();
                cover.setUrl(info.optString("cover", ""));
                eventInfo.setCover(cover);
            }
            eventInfo.setTitle(info.optString("title", null));
            eventInfo.setOwner(info.optString("owner", null));
            eventInfo.setCreateTime(info.optString("createTime", null));
            eventInfo.setStartTime(info.optString("startTime", null));
            eventInfo.setEndTime(info.optString("endTime", null));
            eventInfo.setLocation(info.optString("location", null));
            eventInfo.setPrivacy(info.optString("privacy", "public"));
        } catch (Exception ex) {
            LogHelper.logError(TAG, ex);
        }
    }

    /**
     * For the "me" key the real uid is read from the "id" field, empty if absent. Parsed files are
     * tagged with the uid and sorted with LastModifiedComparator, and share ids keep their key
     * order. The name starts as xid and is replaced by a non-empty firstName, then by profile
     * FirstName. The avatar starts as avatarLink, then takes a non-empty PhotoThumbnail url, else
     * ProfilePicture.
     */
    private static Collaborator fillCollaborator(String uid, Context context, JSONObject info) throws JSONException {
        Collaborator result = new Collaborator();
        List<MediaItem> shareList = new ArrayList<MediaItem>();
        String xid = info.optString("xid", "");
        if (uid.equals("me")) {
            uid = info.optString("id");
        }
        Log.d(TAG, "[xid]::" + xid);
        Log.d(TAG, "[uid]::" + uid);
        if (info.has("files")) {
            JSONObject fileList = info.getJSONObject("files");
            Iterator<?> fileIt = fileList.keys();
            FilePortal portal = FilePortal.getInstance(context);
            while (fileIt.hasNext()) {
                String id = fileIt.next().toString();
                JSONObject file = fileList.getJSONObject(id);
                MediaItem item = getMediaItemFromFile(portal, id, file);
                // Null means the file was reported missing or its data carried "result", so it is
                // left out of the share list.
                if (item != null) {
                    item.setUserXid(uid);
                    shareList.add(item);
                }
            }
            Collections.sort(shareList, new LastModifiedComparator());
            result.setShareList(shareList);
        }
        if (info.has("shares")) {
            JSONObject file = info.getJSONObject("shares");
            Iterator<?> shareIdIt = file.keys();
            List<String> shareIdList = new ArrayList<String>();
            while (shareIdIt.hasNext()) {
                shareIdList.add(shareIdIt.next().toString());
            }
            result.setShareIds(shareIdList);
        }
        // Status defaults to "join" when the server omits it.
        result.setStatus(info.optString("status", "join"));
        result.setAvatar(info.optString("avatarLink", ""));
        result.setId(uid);
        result.setEmail(xid);
        result.setFirstName(xid);
        if (info.has("firstName") && !TextUtils
                .isEmpty(info.optString("firstName", ""))) {
            result.setFirstName(info.optString("firstName", ""));
            result.setLastName(info.optString("lastName", ""));
        }
        if (info.has("profile")) {
            JSONObject profile = info.getJSONObject("profile");
            if (profile.has("FirstName")) {
                result.setFirstName(profile.optString("FirstName", ""));
                result.setLastName(profile.optString("LastName", ""));
            }
            String link = "";
            if (profile.has("PhotoThumbnail")) {
                link = profile.getJSONObject("PhotoThumbnail")
                        .optString("url", "");
            }
            if (!TextUtils.isEmpty(link)) {
                result.setAvatar(link);
            } else if (profile.has("ProfilePicture")) {
                result.setAvatar(profile.optString("ProfilePicture", ""));
            }
        }
        Gson gson = new Gson();
        Log.d(TAG, "[Collaborator]::" + gson.toJson(result));
        return result;
    }

    /**
     * Each file entry must hold a "data" object, or the JSONException propagates. A data status of
     * -300 is logged as missing and gives null. Otherwise the data, plus an optional nested
     * "cover", are parsed; the cover is parsed with no server file id.
     */
    private static MediaItem getMediaItemFromFile(FilePortal portal, String fileId, JSONObject file)
            throws JSONException {
        MediaItem item = null;
        Log.d(TAG, "[File]::" + file.toString(2));
        JSONObject data = null;
        data = file.getJSONObject("data");
        if (data.has("status") && data
                .getInt("status") == -300) {
            Log.d(TAG, String.format("file missing on server! file id:: %s", fileId));
        } else {
            item = getMediaItemMetaFromDataSection(fileId, data, portal);
            if (item != null && data.has("cover")) {
                JSONObject cover = data.getJSONObject("cover");
                MediaItem coverItem = getMediaItemMetaFromDataSection(null, cover, portal);
                item.setCover(coverItem);
            }
        }
        return item;
    }

    /**
     * Returns null when data carries "result". Otherwise it fills type (default "photo"), server
     * status (default 200) and duration. It then takes URL, xid, name, size and dimensions from
     * the first "trans" entry whose name contains "_t.mp4". With no such entry, or no "trans"
     * array, these come from data's own fields.
     */
    private static MediaItem getMediaItemMetaFromDataSection(String fileId, JSONObject data, FilePortal portal) {
        MediaItem item = null;
        if (data.has("result")) {
            // Should handle error message here
        } else {
            item = new MediaItem();
            item.setItemType(data.optString("type", "photo"));
            item.setServerStatus(data
                    .optInt("status", 200));
            item.setDuration(data.optInt("duration", 0));
            Log.d(TAG, "original URL:" + data.optString("url", ""));
            try {
                JSONArray transArray = data.getJSONArray("trans");
                boolean found = false;
                for (int i = 0; i < transArray.length(); i++) {
                    JSONObject trans = transArray.getJSONObject(i);
                    // An entry without "name" is only logged and skipped; the scan goes on to the
                    // next entry.
                    try {
                        String name = trans.getString("name");
                        Log.d(TAG, "name:" + name);
                        if (name.contains("_t.mp4")) {
                            Log.d(TAG, "Newest video:" + name);
                            item.setWidth(trans.optInt("w", 0));
                            item.setHeight(trans.optInt("h", 0));
                            item.setUrl(trans.optString("url", ""));
                            item.setXid(trans.optString("xid", ""));
                            item.setName(trans.optString("name", ""));
                            item.setSize(trans.optInt("size", 0));
                            found = true;
                            break;
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "No URL");
                    }
                }
                if (!found) {
                    item.setUrl(data.optString("url", ""));
                    item.setXid(data.optString("xid", ""));
                    item.setName(data.optString("name", ""));
                    item.setWidth(data.optInt("w", 0));
                    item.setHeight(data.optInt("h", 0));
                    item.setSize(data.optInt("size", 0));
                }
            } catch (JSONException e) {
                Log.d(TAG, "No trans object");
                item.setUrl(data.optString("url", ""));
                item.setXid(data.optString("xid", ""));
                item.setName(data.optString("name", ""));
                item.setWidth(data.optInt("w", 0));
                item.setHeight(data.optInt("h", 0));
                item.setSize(data.optInt("size", 0));
            }
            // set server file id
            if (!TextUtils.isEmpty(fileId)) {
                item.setServerFileId(fileId);
            }
            // set local path
            FileDetailInfo fileDetail = portal.lookupFileDetailsByUrl(item.getUrl());
            if (fileDetail != null) {
                item.setPath(fileDetail.getFilePath());
            } else {
                Log.d(TAG, "path not found " + item.getUrl());
            }
            // lmt is read only when it is present and not JSON null. A non-numeric value is
            // printed and the time stays unset.
            if (data.has("lmt") && !data.isNull("lmt")) {
                try {
                    item.setLastModifiedTime(data.getLong("lmt"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return item;
    }

    /**
     * Builds {"collaborate": {id1: {}, id2: {}}} with an empty object per id, so a duplicate id
     * appears once. The output is pretty-printed with a two-space indent. Any failure, including a
     * null list, returns null.
     */
    public static String getCollaborationByIdRequest(List<String> ids) {
        String request = null;
        try {
            JSONObject root = new JSONObject();
            JSONObject collaborateObject = new JSONObject();
            for (String id : ids) {
                collaborateObject.put(id, new JSONObject());
            }
            root.put("collaborate", collaborateObject);
            Log.d(TAG, "[queryCollaborationById]::" + root.toString(2));
            request = root.toString(2);
        } catch (Exception ex) {
        }
        return request;
    }

    /**
     * Builds {"collaborate": {collaborateId: {"me": {"status": "join", "inviteId": ..., "files":
     * {serverFileId: {}}}}}}. "files" is left out for a null list and is empty for an empty one. A
     * null inviteId drops that member, since put with a null value removes the key. An item with
     * no server file id makes put throw, so the method returns null. The result is compact, not
     * indented.
     */
    public static String getJoinCollaborationRequest(String collaborateId, String inviteId,
            List<MediaItem> mediaItems) {
        String joinJson = null;
        try {
            JSONObject root = new JSONObject();
            JSONObject collaborateObject = new JSONObject();
            JSONObject meObject = new JSONObject();
            JSONObject me = new JSONObject();
            me.put("status", "join");
            me.put("inviteId", inviteId);
            if (mediaItems != null) {
                JSONObject fileObject = new JSONObject();
                for (MediaItem item : mediaItems) {
                    fileObject.put(item.getServerFileId(), new JSONObject());
                }
                me.put("files", fileObject);
            }
            meObject.put("me", me);
            collaborateObject.put(collaborateId, meObject);
            root.put("collaborate", collaborateObject);
            Log.d(TAG, "[getJoinCollaborationRequest]::" + root.toString(2));
            joinJson = root.toString();
        } catch (JSONException ex) {
            LogHelper.logError(TAG, ex);
        }
        return joinJson;
    }

    public static String getMyAccount(Context context) {
        // Reads the account name through AccountHelper on every call; nothing is cached here.
        return new AccountHelper(context).getHTCAccountName();
    }

    /**
     * Uses the same nesting as the join request, but maps each file id to JSONObject.NULL, so the
     * body carries an explicit null per file. Unlike the other builders, a JSONException reaches
     * the caller, and a null items list throws.
     */
    public static String getRemoveFilesRequest(String collaborationId, List<MediaItem> items) throws JSONException {
        JSONObject root = new JSONObject();
        JSONObject collaboratioObject = new JSONObject();
        JSONObject meObject = new JSONObject();
        JSONObject me = new JSONObject();
        JSONObject fileList = new JSONObject();
        for (MediaItem item : items) {
            Log.d(TAG, "remove fild with id::" + item.getServerFileId());
            fileList.put(item.getServerFileId(), JSONObject.NULL);
        }
        me.put("files", fileList);
        meObject.put("me", me);
        collaboratioObject.put(collaborationId, meObject);
        root.put("collaborate", collaboratioObject);

        Log.d(TAG, "[getRemoveFilesRequest]::" + root.toString(2));
        return root.toString();
    }
}
