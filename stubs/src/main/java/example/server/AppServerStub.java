/*
 * Stand-in for the app server (https://www.server.example/, AppValues.mServerUri): a small
 * working HTTP server on 127.0.0.1 that keeps in memory what the app posts (profile, files,
 * collaborations, shares, follows) and answers the requests the gateways make from it. Tests start it and
 * point the app at url() (AppValues.SERVER_URI_FOR_GET_BASE_URI / ZeroSettings.setServerUri).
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
    private JSONObject mProfile = new JSONObject();
    private final Map<String, JSONArray> mLikes = Collections.synchronizedMap(new LinkedHashMap<String, JSONArray>());
    private int mNextId = 1;

    public AppServerStub() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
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

    public synchronized void setProfile(JSONObject profile) {
        mProfile = profile;
    }

    /** The likers the server answers for this share: {"key","user_id","first_name","last_name","avatar","time"}. */
    public void setLikes(String shareId, JSONArray likes) {
        mLikes.put(shareId, likes);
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
            answer = route(method, path, body);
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

    private String route(String method, String path, String body) throws JSONException {
        if (path.startsWith("/Memory/Base/")) {
            return new JSONObject().put("base", url()).toString();
        }
        if (path.equals("/profile/me/")) {
            synchronized (this) {
                if ("POST".equals(method)) {
                    JSONObject change = new JSONObject(body);
                    for (java.util.Iterator<String> it = change.keys(); it.hasNext();) {
                        String key = it.next();
                        mProfile.put(key, change.get(key));
                    }
                }
                return new JSONObject().put("profile", mProfile).toString();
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
            JSONObject event = new JSONObject(body);
            String id = newId("c");
            mCollaborations.put(id, event);
            return new JSONObject().put("collaborate", new JSONObject().put(id, new JSONObject())).toString();
        }
        if (path.equals("/share/create/")) {
            JSONObject share = new JSONObject(body);
            String id = newId("s");
            share.put("@id", id).put("share_id", id).put("status", "ready").put("url", url() + "v/" + id);
            mShares.put(id, share);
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
            // Answers to follow requests of others: requests() shows them.
            return "{}";
        }
        if (path.equals("/friend/sync/") || path.equals("/friend/suggest/")) {
            // Friends found from contacts or a social network: none are registered here.
            return new JSONObject().put("friends", new JSONArray()).toString();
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
            // People to follow: the owners of ready shares not followed yet, one share each.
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
                    datas.put(share);
                }
            }
            return path.equals("/share/get/") ? datas.toString() : new JSONObject().put("datas", datas).toString();
        }
        // Comment-like server (CommentLikeGatewayImpl): nothing is commented or liked here.
        if (path.equals("/cls/count/") || path.equals("/cls/likestatus/")) {
            JSONArray ids = new JSONObject(body).optJSONArray("shares");
            JSONArray counts = new JSONArray();
            JSONObject likes = new JSONObject();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                counts.put(new JSONObject().put("share_id", ids.getString(i)).put("comments", 0).put("likes", 0)
                        .put("liked", false));
                likes.put(ids.getString(i), false);
            }
            return new JSONObject().put("counts", counts).put("likes", likes).toString();
        }
        if (path.startsWith("/cls/likes/")) {
            JSONArray likes = mLikes.get(path.substring("/cls/likes/".length()).replace("/", ""));
            return new JSONObject().put("likes", likes != null ? likes : new JSONArray()).toString();
        }
        if (path.startsWith("/cls/comments/")) {
            return new JSONObject().put("comments", new JSONArray()).toString();
        }
        if (path.startsWith("/File/StorageCid/")) {
            return "stub-client-id";
        }
        return null;
    }

    /**
     * Ready shares in the feed page format (collaborations -> page -> cid -> feed, plus the paging
     * count): those of owner, or with owner null one of each account not followed.
     */
    private String feedPage(String owner) throws JSONException {
        JSONObject page = new JSONObject().put("count", new JSONObject().put("lastKey", ""));
        java.util.Set<String> owners = new java.util.HashSet<String>();
        synchronized (mShares) {
            for (JSONObject share : mShares.values()) {
                String uid = share.optString("uid");
                boolean wanted = owner != null ? owner.equals(uid) : !mFollowees.contains(uid) && owners.add(uid);
                if (wanted && share.has("cid") && share.has("zero")) {
                    page.put(share.getString("cid"), new JSONObject().put("owner_xid", uid)
                            .put("title", share.getJSONObject("zero").optString("title"))
                            .put("shareCover", share));
                }
            }
        }
        return new JSONObject().put("collaborations", new JSONObject().put("page", page)).toString();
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
