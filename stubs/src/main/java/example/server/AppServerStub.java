/*
 * Stand-in for the app server (https://www.server.example/, AppValues.mServerUri): a small
 * working HTTP server on 127.0.0.1 that keeps in memory what the app posts (profile, files,
 * collaborations, shares, follows, likes and comments) and answers the requests the gateways
 * make from it. Tests start it and point the app at url() (AppValues.SERVER_URI_FOR_GET_BASE_URI
 * / ZeroSettings.setServerUri).
 */
package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServerStub {
    private final HttpServer mServer;
    private final Map<String, JSONObject> mShares = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final Map<String, JSONObject> mFiles = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final Map<String, JSONObject> mCollaborations = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final java.util.Set<String> mFollowees = Collections.synchronizedSet(new java.util.LinkedHashSet<String>());
    /** The accounts that asked to follow me (status 0) or follow me (status 1), by id. */
    private final Map<String, JSONObject> mFollowers = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private JSONObject mProfile = new JSONObject();
    /** Whether my profile is public (found by anyone) or private (my contacts only). */
    private boolean mPublic = true;
    /** The other accounts registered on the server, by id: {"id","firstName","lastName","email"}. */
    private final Map<String, JSONObject> mAccounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final Map<String, JSONArray> mLikes = Collections.synchronizedMap(new LinkedHashMap<String, JSONArray>());
    private final Map<String, JSONArray> mComments = Collections.synchronizedMap(new LinkedHashMap<String, JSONArray>());
    private final Map<String, byte[]> mObjects = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** The storages' client ids handed out ("<type>?server=<bool>") and refresh tokens set, by storage type. */
    private final Map<String, String> mClientIds = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, JSONObject> mStorageTokens = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private int mNextId = 1;

    public AppServerStub() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.createContext("/File/Create/", this::handleFiles);
        mServer.createContext("/upload/", this::handleFiles);
        mServer.createContext("/storage/", this::handleFiles);
        mServer.start();
    }

    /** Base URL, e.g. http://127.0.0.1:41234/ */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** "METHOD /path" of every request so far. */
    public List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    public Map<String, JSONObject> shares() {
        return mShares;
    }

    /** The collaborations held, by id, as the server answers them. */
    public Map<String, JSONObject> collaborations() {
        return mCollaborations;
    }

    /** The files registered by File/Create, by id. */
    public Map<String, JSONObject> files() {
        return mFiles;
    }

    /** The bytes the storage uploads put, keyed "<bucket>/<path>/<name>". */
    public Map<String, byte[]> storedObjects() {
        return mObjects;
    }

    public synchronized void setProfile(JSONObject profile) {
        mProfile = profile;
    }

    /** Holds a request of another account to follow me, as its owner's app would have sent it. */
    public void addFollowRequest(String id, String firstName, String lastName) throws JSONException {
        mFollowers.put(id, new JSONObject().put("id", id).put("firstName", firstName).put("lastName", lastName).put("status", 0));
    }

    /** Registers another account, found by its e-mail (or an "sns_id" put on the answer). */
    public JSONObject addAccount(String id, String email, String firstName, String lastName) throws JSONException {
        JSONObject account = new JSONObject().put("id", id).put("email", email).put("firstName", firstName).put("lastName", lastName);
        mAccounts.put(id, account);
        return account;
    }

    /** The accounts I follow or asked to follow. */
    public java.util.Set<String> followees() {
        return mFollowees;
    }

    public synchronized boolean isPublic() {
        return mPublic;
    }

    /** The status of an account toward me: 0 asked to follow, 1 follows, -1 neither. */
    public int followerStatus(String id) {
        JSONObject follower = mFollowers.get(id);
        return follower != null ? follower.optInt("status") : -1;
    }

    /** The likers the server answers for this share: {"key","user_id","first_name","last_name","avatar","time"}. */
    public void setLikes(String shareId, JSONArray likes) {
        mLikes.put(shareId, likes);
    }

    /** Holds a collaboration as the server answers it: {"metadata":{...},"me":{...},"<uid>":{...}}. */
    public void putCollaboration(String cid, JSONObject collaboration) {
        mCollaborations.put(cid, collaboration);
    }

    /** The comments the app posted to this share: {"key","user_id","message","time"}. */
    public JSONArray comments(String shareId) {
        JSONArray comments = mComments.get(shareId);
        return comments != null ? comments : new JSONArray();
    }

    /** The likers of this share (created when first asked). */
    public JSONArray likesOf(String shareId) {
        synchronized (mLikes) {
            if (!mLikes.containsKey(shareId)) {
                mLikes.put(shareId, new JSONArray());
            }
            return mLikes.get(shareId);
        }
    }

    private synchronized String newId(String prefix) {
        return prefix + (mNextId++);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        mRequests.add(method + " " + path);
        int status = 200;
        String answer;
        try {
            answer = route(method, path, exchange.getRequestURI().getQuery(), body);
            if (answer != null && answer.startsWith("400 ")) {
                status = 400;
                answer = answer.substring(4);
            }
            if (answer == null) {
                status = 404;
                answer = "{\"Code\":404}";
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"Code\":400,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String route(String method, String path, String query, String body) throws JSONException {
        if (path.startsWith("/Memory/Base/")) {
            return new JSONObject().put("base", url()).toString();
        }
        if (path.equals("/profile/me/")) {
            synchronized (this) {
                if ("POST".equals(method)) {
                    JSONObject change = new JSONObject(body);
                    for (java.util.Iterator<String> it = change.keys(); it.hasNext();) {
                        String key = it.next();
                        if ("is_public".equals(key)) {
                            mPublic = change.getBoolean(key);
                        } else {
                            mProfile.put(key, change.get(key));
                        }
                    }
                }
                // As ProfileItem reads it: the counts and privacy, with the profile itself inside.
                int followers = 0;
                synchronized (mFollowers) {
                    for (JSONObject follower : mFollowers.values()) {
                        followers += follower.optInt("status") == 1 ? 1 : 0;
                    }
                }
                int videos = 0;
                synchronized (mShares) {
                    for (JSONObject share : mShares.values()) {
                        videos += share.optString("uid").equals(mProfile.optString("id")) ? 1 : 0;
                    }
                }
                return new JSONObject().put("clb_count", videos).put("following_count", mFollowees.size())
                        .put("follower_count", followers).put("is_public", mPublic).put("you_follow_status", -1)
                        .put("follow_you_status", -1).put("profile", mProfile).toString();
            }
        }
        if (path.equals("/file/create/")) {
            JSONObject file = new JSONObject(body);
            String id = newId("file");
            file.put("file_id", id);
            mFiles.put(id, file);
            return file.toString();
        }
        if (path.startsWith("/file/delete/")) {
            mFiles.remove(path.substring("/file/delete/".length()).replace("/", ""));
            return "{}";
        }
        if (path.equals("/collaborate/create/")) {
            // The app's collaboration (its CollaborateEvent) is kept as the server answers one:
            // metadata, my files as "me", the invited people by e-mail or id.
            JSONObject event = new JSONObject(body);
            String id = newId("c");
            String myId;
            synchronized (this) {
                myId = mProfile.optString("id");
            }
            JSONObject held = new JSONObject().put("metadata", new JSONObject().put("title", event.optString("mTitle"))
                    .put("owner", myId).put("privacy", event.optString("privacy", "public"))
                    .put("createTime", String.valueOf(System.currentTimeMillis())));
            JSONArray collaborators = event.optJSONArray("mCollaborators");
            for (int i = 0; collaborators != null && i < collaborators.length(); i++) {
                JSONObject collaborator = collaborators.getJSONObject(i);
                JSONObject files = new JSONObject();
                JSONArray items = collaborator.optJSONArray("mShareList");
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    JSONObject file = mFiles.get(item.optString("mServerFileId"));
                    files.put(item.optString("mServerFileId"), new JSONObject().put("data", new JSONObject()
                            .put("type", item.optString("mItemType")).put("url", file != null ? file.optString("url") : item.optString("mUrl"))));
                }
                if (collaborator.optBoolean("mIsAccountOwner")) {
                    held.put("me", new JSONObject().put("id", myId).put("status", "owner").put("files", files));
                } else {
                    held.put(collaborator.optString("mEmail", collaborator.optString("mId")),
                            new JSONObject().put("id", collaborator.optString("mId")).put("status", "invite").put("files", files));
                }
            }
            mCollaborations.put(id, held);
            return new JSONObject().put("collaborate", new JSONObject().put(id, held)).toString();
        }
        if (path.equals("/api/") && new JSONObject(body).has("collaborations")) {
            // My feed ("me#1+10" page): the ready shares of the accounts I follow, and mine.
            return feedPage("page", uid -> mFollowees.contains(uid) || uid.equals(mProfile.optString("id")));
        }
        if (path.equals("/trending/")) {
            // Discover: every ready share.
            return feedPage("trending", uid -> true);
        }
        if (path.equals("/api/")) {
            // Collaboration look-up {"collaborate":{cid:{}}}: each held one, or the removed code.
            JSONObject asked = new JSONObject(body).getJSONObject("collaborate");
            JSONObject found = new JSONObject();
            for (java.util.Iterator<String> it = asked.keys(); it.hasNext();) {
                String cid = it.next();
                JSONObject me = asked.getJSONObject(cid).optJSONObject("me");
                if (me != null && "join".equals(me.optString("status")) && mCollaborations.containsKey(cid)) {
                    // An invited account joins: it is held as "me" in the form the owner is held in
                    // (its id, files and shares: none yet), and gets the collaboration.
                    synchronized (this) {
                        mCollaborations.get(cid).put("me", new JSONObject().put("id", mProfile.optString("id"))
                                .put("status", "join").put("files", new JSONObject()).put("shares", new JSONObject()));
                    }
                    return new JSONObject().put("collaborate", new JSONObject().put(cid, mCollaborations.get(cid))).toString();
                }
                JSONObject removed = me != null ? me.optJSONObject("files") : null;
                if (removed != null && removed.length() > 0 && removed.isNull(removed.keys().next()) && mCollaborations.containsKey(cid)) {
                    // My files named with null are removed: the collaboration is answered without them.
                    JSONObject files = mCollaborations.get(cid).getJSONObject("me").getJSONObject("files");
                    for (java.util.Iterator<String> f = removed.keys(); f.hasNext();) {
                        files.remove(f.next());
                    }
                    return new JSONObject().put("collaborate", new JSONObject().put(cid, mCollaborations.get(cid))).toString();
                }
                if (asked.getJSONObject(cid).length() != 0) {
                    return null; // a change (join, remove), not a look-up
                }
                JSONObject held = mCollaborations.get(cid);
                found.put(cid, held != null ? held : new JSONObject().put("code", 2060001));
            }
            return new JSONObject().put("collaborate", found).toString();
        }
        if (path.equals("/collaborate/invite/")) {
            // Invited people join the collaboration's collaborators as "invite", keyed by e-mail or id.
            JSONObject invite = new JSONObject(body);
            JSONObject held = mCollaborations.get(invite.getString("collaborate_id"));
            if (held == null) {
                return null;
            }
            JSONArray invitees = invite.getJSONArray("collaborators");
            for (int i = 0; i < invitees.length(); i++) {
                JSONObject invitee = invitees.getJSONObject(i);
                held.put(invitee.optString("mEmail", invitee.optString("mId")), invitee.put("status", "invite"));
            }
            return new JSONObject().put("collaborate", new JSONObject().put(invite.getString("collaborate_id"), held)).toString();
        }
        if (path.equals("/share/create/")) {
            JSONObject share = new JSONObject(body);
            String id = newId("s");
            share.put("@id", id).put("share_id", id).put("url", url() + "v/" + id)
                    .put("create_time", String.valueOf(System.currentTimeMillis()));
            mShares.put(id, share);
            JSONObject held = mCollaborations.get(share.optString("cid"));
            if (held != null && held.has("me")) {
                // Clips added to a collaboration join my files there (as /collaborate/create/ keeps
                // them), and the share my shares.
                JSONObject me = held.getJSONObject("me");
                JSONArray ids = share.optJSONArray("files");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject file = mFiles.containsKey(ids.getString(i)) ? mFiles.get(ids.getString(i)) : new JSONObject();
                    me.getJSONObject("files").put(ids.getString(i), new JSONObject().put("data", new JSONObject()
                            .put("type", file.optString("type")).put("url", file.optString("url"))));
                }
                me.put("shares", (me.has("shares") ? me.getJSONObject("shares") : new JSONObject()).put(id, new JSONObject()));
            }
            return new JSONObject().put("share_id", id).put("url", url() + "v/" + id).toString();
        }
        if (path.startsWith("/profile/clb/")) {
            // The videos of a profile: its ready shares, one collaboration each.
            String owner = path.substring("/profile/clb/".length()).replace("/", "");
            return feedPage(owner);
        }
        if (path.equals("/follow/request/")) {
            mFollowees.add(new JSONObject(body).getString("targetId"));
            return new JSONObject().put("status", 1).toString();
        }
        if (path.equals("/follow/unfollow/")) {
            JSONArray targets = new JSONObject(body).getJSONArray("targetList");
            for (int i = 0; i < targets.length(); i++) {
                mFollowees.remove(targets.getString(i));
            }
            return "{}";
        }
        if (path.equals("/follow/grant/") || path.equals("/follow/ignore/")) {
            // Answers to follow requests of others: a granted one follows me, an ignored one is dropped.
            String target = new JSONObject(body).getString("targetId");
            JSONObject follower = mFollowers.get(target);
            if (follower != null && path.equals("/follow/grant/")) {
                follower.put("status", 1);
            } else {
                mFollowers.remove(target);
            }
            return "{}";
        }
        if (path.equals("/follow/followers/")) {
            JSONArray types = new JSONObject(body).optJSONArray("types");
            JSONArray followers = new JSONArray();
            synchronized (mFollowers) {
                for (JSONObject follower : mFollowers.values()) {
                    if (types == null || types.toString().contains(String.valueOf(follower.getInt("status")))) {
                        followers.put(follower);
                    }
                }
            }
            return new JSONObject().put("followers", followers).put("has_access_right", true).put("nextKey", "").toString();
        }
        if (path.equals("/friend/sync/") || path.equals("/friend/suggest/")) {
            // The registered accounts with these e-mails (contacts) or social network ids, with my
            // follow status toward each (1 follow, -1 not).
            JSONObject asked = new JSONObject(body);
            String wanted = (path.equals("/friend/sync/") ? asked.getJSONArray("ids") : asked.getJSONArray("emails")).toString();
            JSONArray friends = new JSONArray();
            synchronized (mAccounts) {
                for (JSONObject account : mAccounts.values()) {
                    String key = account.optString(path.equals("/friend/sync/") ? "sns_id" : "email");
                    if (!key.isEmpty() && wanted.contains(JSONObject.quote(key))) {
                        friends.put(new JSONObject(account.toString()).put("status", mFollowees.contains(account.getString("id")) ? 1 : -1));
                    }
                }
            }
            return new JSONObject().put("friends", friends).toString();
        }
        if (path.equals("/follow/followees/")) {
            JSONArray ids = new JSONObject(body).optJSONArray("ids");
            JSONArray followees = new JSONArray();
            synchronized (mFollowees) {
                for (String id : mFollowees) {
                    if (ids == null || ids.toString().contains("\"" + id + "\"")) {
                        followees.put(new JSONObject().put("id", id).put("status", 1));
                    }
                }
            }
            return new JSONObject().put("followees", followees).put("has_access_right", true).put("nextKey", "").toString();
        }
        if (path.equals("/follow/suggest/")) {
            // People to follow: the owners of ready shares not followed yet, but me, one share each.
            return feedPage(null);
        }
        if (path.equals("/share/list/") || path.equals("/share/get/")) {
            JSONArray ids = body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body).optJSONArray("shares");
            JSONArray datas = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                Object entry = ids.get(i);
                String id = entry instanceof JSONObject ? ((JSONObject) entry).optString("share_id") : String.valueOf(entry);
                JSONObject share = mShares.get(id);
                if (share != null) {
                    datas.put(shareAnswer(share));
                }
            }
            return path.equals("/share/get/") ? datas.toString() : new JSONObject().put("datas", datas).toString();
        }
        if (path.equals("/share/delete/")) {
            JSONArray ids = new JSONObject(body).getJSONArray("shares");
            for (int i = 0; i < ids.length(); i++) {
                mShares.remove(ids.getString(i));
            }
            return "{}";
        }
        // Comment-like server (CommentLikeGatewayImpl): likes and comments kept per share; the
        // app's own like is the one with user_id "me".
        if (path.startsWith("/cls/like/create/") || path.startsWith("/cls/like/delete/")) {
            String id = path.substring("/cls/like/create/".length()).replace("/", "");
            JSONArray likes = likesOf(id);
            synchronized (likes) {
                for (int i = likes.length() - 1; i >= 0; i--) {
                    if ("me".equals(likes.getJSONObject(i).optString("user_id"))) {
                        likes.remove(i);
                    }
                }
                if (path.startsWith("/cls/like/create/")) {
                    likes.put(new JSONObject().put("key", newId("like")).put("user_id", "me")
                            .put("time", System.currentTimeMillis()));
                }
            }
            return "{}";
        }
        if (path.startsWith("/cls/comment/create/")) {
            String id = path.substring("/cls/comment/create/".length()).replace("/", "");
            JSONObject comment = new JSONObject(body);
            comment.put("key", newId("comment")).put("time", System.currentTimeMillis());
            synchronized (mComments) {
                if (!mComments.containsKey(id)) {
                    mComments.put(id, new JSONArray());
                }
                mComments.get(id).put(comment);
            }
            return "{}";
        }
        if (path.equals("/cls/count/") || path.equals("/cls/likestatus/")) {
            JSONArray ids = new JSONObject(body).optJSONArray("shares");
            JSONArray counts = new JSONArray();
            JSONObject likes = new JSONObject();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String id = ids.getString(i);
                JSONArray likers = likesOf(id);
                boolean liked = likers.toString().contains("\"user_id\":\"me\"");
                JSONArray comments = mComments.get(id);
                counts.put(new JSONObject().put("share_id", id).put("comments", comments != null ? comments.length() : 0)
                        .put("likes", likers.length()).put("liked", liked));
                likes.put(id, liked);
            }
            return new JSONObject().put("counts", counts).put("likes", likes).toString();
        }
        if (path.startsWith("/cls/likes/")) {
            JSONArray likes = mLikes.get(path.substring("/cls/likes/".length()).replace("/", ""));
            return new JSONObject().put("likes", likes != null ? likes : new JSONArray()).toString();
        }
        if (path.startsWith("/cls/comments/")) {
            JSONArray comments = mComments.get(path.substring("/cls/comments/".length()).replace("/", ""));
            return new JSONObject().put("comments", comments != null ? comments : new JSONArray()).toString();
        }
        if (path.startsWith("/File/StorageCid/")) {
            // The storage's client id: handed out once for each storage and kind, then kept.
            String key = path.substring("/File/StorageCid/".length()).replace("/", "") + "?" + query;
            synchronized (mClientIds) {
                if (!mClientIds.containsKey(key)) {
                    mClientIds.put(key, newId("client-"));
                }
                return mClientIds.get(key);
            }
        }
        if (path.startsWith("/File/StorageTok/")) {
            // A body sets the storage's refresh token; none checks it: known, or the server's
            // "no refresh token" code 80001.
            String type = path.substring("/File/StorageTok/".length()).replace("/", "");
            if (!body.trim().isEmpty()) {
                mStorageTokens.put(type, new JSONObject(body));
                return "{}";
            }
            return mStorageTokens.containsKey(type) ? "{}" : "400 " + new JSONObject().put("code", 80001);
        }
        if (path.startsWith("/profile/")) {
            // Another account's profile, as ProfileItem reads it: its ready shares, whether I follow
            // it and whether it follows me.
            String id = path.substring("/profile/".length()).replace("/", "");
            JSONObject account = mAccounts.get(id);
            int videos = 0;
            synchronized (mShares) {
                for (JSONObject share : mShares.values()) {
                    videos += share.optString("uid").equals(id) && "ready".equals(shareAnswer(share).optString("status")) ? 1 : 0;
                }
            }
            if (account == null && videos == 0) {
                return null;
            }
            JSONObject profile = new JSONObject().put("id", id);
            if (account != null) {
                profile.put("FirstName", account.optString("firstName")).put("LastName", account.optString("lastName"));
            }
            boolean followed = mFollowees.contains(id);
            return new JSONObject().put("clb_count", videos).put("following_count", followerStatus(id) == 1 ? 1 : 0)
                    .put("follower_count", followed ? 1 : 0).put("is_public", true).put("you_follow_status", followed ? 1 : -1)
                    .put("follow_you_status", followerStatus(id)).put("profile", profile).toString();
        }
        return null;
    }

    /**
     * A share as FeedUtils.getShareFeed reads it. One posted by the app ({"cid","uid","title","desc",
     * "files":[ids],"cover":id}) is answered with its files as the owner's assets, the first video
     * as the zero, and "ready" once every file's bytes are stored ("creating" until then); one held
     * in that form already is answered as held (ready unless it says otherwise).
     */
    private JSONObject shareAnswer(JSONObject share) throws JSONException {
        if (share.has("zero")) {
            // Posted whole by another account's app: it waits on no upload of this server.
            return share.has("status") ? share : new JSONObject(share.toString()).put("status", "ready");
        }
        JSONArray ids = share.optJSONArray("files");
        JSONArray files = new JSONArray();
        String zeroId = null;
        boolean stored = true;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject file = mFiles.get(ids.getString(i));
            String fileUrl = file != null ? file.optString("url") : "";
            stored &= fileUrl.startsWith(url() + "storage/") && mObjects.containsKey(fileUrl.substring((url() + "storage/").length()));
            if (zeroId == null && file != null && "video".equals(file.optString("type"))) {
                zeroId = ids.getString(i);
            }
            files.put(new JSONObject().put("id", ids.getString(i)).put("url", fileUrl)
                    .put("trans", new JSONArray().put(new JSONObject().put("name", ids.getString(i) + "_s.mp4").put("url", fileUrl))));
        }
        JSONObject cover = mFiles.get(share.optString("cover"));
        // "@id" as ShareService's status poll reads it; share_to lists the networks the share was
        // posted to by this server, which posts to none.
        return new JSONObject().put("@id", share.getString("share_id")).put("share_id", share.getString("share_id"))
                .put("share_to", new JSONObject()).put("cid", share.optString("cid"))
                .put("uid", share.optString("uid")).put("cls", url()).put("url", share.getString("url"))
                .put("create_time", share.getString("create_time")).put("status", stored ? "ready" : "creating")
                .put("zero", new JSONObject().put("id", zeroId != null ? zeroId : ids != null && ids.length() > 0 ? ids.getString(0) : "")
                        .put("title", share.optString("title")).put("desc", share.optString("desc")))
                .put("assets", new JSONArray().put(new JSONObject().put("uid", share.optString("uid")).put("files", files)))
                .put("cover", new JSONObject().put("url", cover != null ? cover.optString("url") : JSONObject.NULL));
    }

    /**
     * Ready shares in the feed page format (collaborations -> page -> cid -> feed, plus the paging
     * count): those of owner, or with owner null one of each account not followed, but mine.
     */
    private String feedPage(String owner) throws JSONException {
        java.util.Set<String> owners = new java.util.HashSet<String>();
        return feedPage("page", uid -> owner != null ? owner.equals(uid) : !mFollowees.contains(uid)
                && !uid.equals(mProfile.optString("id")) && owners.add(uid));
    }

    /** The ready shares whose owner is wanted, as the page under key. */
    private String feedPage(String key, java.util.function.Predicate<String> wanted) throws JSONException {
        JSONObject page = new JSONObject().put("count", new JSONObject().put("lastKey", ""));
        synchronized (mShares) {
            for (JSONObject held : mShares.values()) {
                JSONObject share = shareAnswer(held);
                String uid = share.optString("uid");
                if (wanted.test(uid) && "ready".equals(share.optString("status"))) {
                    page.put(share.getString("cid"), new JSONObject().put("owner_xid", uid)
                            .put("title", share.getJSONObject("zero").optString("title"))
                            .put("shareCover", share));
                }
            }
        }
        return new JSONObject().put("collaborations", new JSONObject().put(key, page)).toString();
    }

    /**
     * The storage host (BaseUriHelper's SERVER_URI) and File/Create: upload/<ts>/info hands out
     * one signed chunk a file, PUT storage/<bucket>/<path>/<name> stores it (GET answers it), upload/<ts>/ack
     * answers the stored files as ready (200) with their url. File/Create/<ts>/?dupck=true lists
     * the known files of the hashes asked; dupck=false registers the files and answers their ids.
     */
    private void handleFiles(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            raw.write(chunk, 0, n);
        }
        mRequests.add(exchange.getRequestMethod() + " " + path);
        int status = 200;
        String answer;
        try {
            if (path.startsWith("/storage/") && exchange.getRequestMethod().equals("GET")) {
                byte[] stored = mObjects.get(path.substring("/storage/".length()));
                exchange.sendResponseHeaders(stored != null ? 200 : 404, stored != null ? stored.length : -1);
                if (stored != null) {
                    exchange.getResponseBody().write(stored);
                }
                exchange.close();
                return;
            }
            if (path.startsWith("/storage/")) {
                mObjects.put(path.substring("/storage/".length()), raw.toByteArray());
                answer = "{}";
            } else {
                answer = files(path, exchange.getRequestURI().getQuery(), new JSONObject(raw.toString("UTF-8")));
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"Code\":400,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String files(String path, String query, JSONObject body) throws JSONException {
        JSONArray files = body.getJSONArray("files");
        JSONArray answer = new JSONArray();
        if (path.startsWith("/upload/") && path.endsWith("/info")) {
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i);
                answer.put(new JSONObject().put("name", f.getString("name")).put("id", newId("obj"))
                        .put("mime", f.optString("mime")).put("size", f.getLong("size"))
                        .put("sig", new JSONObject().put("signs", new JSONArray().put("sig"))));
            }
            JSONObject storage = new JSONObject().put("bucket", "bucket").put("path", path.split("/")[2])
                    .put("keyid", "key").put("expiration", "0");
            return new JSONObject().put("storage", storage).put("files", answer).toString();
        }
        if (path.startsWith("/upload/") && path.endsWith("/ack")) {
            JSONObject storage = body.getJSONObject("storage");
            String prefix = storage.getString("bucket") + "/" + storage.getString("path") + "/";
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i);
                String key = prefix + f.getString("name");
                answer.put(new JSONObject().put("id", f.getString("id")).put("name", f.getString("name"))
                        .put("mime", f.optString("mime")).put("status", mObjects.containsKey(key) ? 200 : 0)
                        .put("url", url() + "storage/" + key));
            }
            return new JSONObject().put("files", answer).toString();
        }
        boolean check = query != null && query.contains("dupck=true");
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            if (check) {
                synchronized (mFiles) {
                    for (JSONObject known : mFiles.values()) {
                        if (f.optString("hash").equals(known.optString("hash"))) {
                            answer.put(new JSONObject().put("id", known.getString("id")).put("hash", known.getString("hash"))
                                    .put("status", 1).put("url", known.optString("url")));
                        }
                    }
                }
            } else {
                String id = newId("file");
                mFiles.put(id, f.put("id", id));
                answer.put(new JSONObject().put("id", id).put("xid", f.optString("xid")));
            }
        }
        return answer.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
