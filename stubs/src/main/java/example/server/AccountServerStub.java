/*
 * Stand-in for the account servers the cs code calls: the identity server (IdentityConfig.baseUri, an
 * account's "serverUri"), the device-config (nano-DM) server (the global setting "dm.baseuri"), the
 * virtual-account service (IdentityConfig.vasBaseUri) and the PNS server (PnsConfig, "debug.pns.*"
 * system properties). A small working HTTP server on 127.0.0.1 that keeps in memory the accounts it
 * was asked to create, the tokens it issued, the device events, device profiles and push clients
 * posted to it, and answers from them. It signs in an account it holds given its uid and password and
 * refuses the rest; it never checks a token with Google, Facebook, Sina or QQ, so the virtual-account
 * service, which would have to, refuses every token (453). Its nano-DM config names itself as the
 * identity and PNS server.
 */
package example.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServerStub {
    /** How long a new account may stay with its e-mail unverified, and the days between grace-period checks. */
    private static final long GRACE_PERIOD_MILLIS = 7L * 24 * 3600 * 1000;
    private static final int CHECK_PERIOD_DAYS = 1;
    private final HttpServer mServer;
    /** The accounts, by uid: {"Uid","Password","AccountId","IsEmailVerified","IsFirstLogin","CountryCode",
     *  "GracePeriodExpireTime" (ms),"SendEmailAboutProducts","VerificationId"}. */
    private final Map<String, JSONObject> mAccounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** The uid each issued token signs in. */
    private final Map<String, String> mTokens = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, JSONObject> mDevices = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final Map<String, JSONObject> mClients = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final List<JSONObject> mEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final String mDataCenterId = UUID.randomUUID().toString();
    private final String mRegionId = UUID.randomUUID().toString();
    private int mNextClient = 1;

    public AccountServerStub() throws IOException {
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

    /** "METHOD /path" of every request answered so far. */
    public List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    /** Creates an account (e-mail unverified, grace period from now) that signs in with this uid and password. */
    public JSONObject createAccount(String uid, String password) throws JSONException {
        JSONObject account = new JSONObject().put("Uid", uid).put("Password", password)
                .put("AccountId", UUID.randomUUID().toString()).put("IsEmailVerified", false).put("IsFirstLogin", true)
                .put("CountryCode", "US").put("GracePeriodExpireTime", System.currentTimeMillis() + GRACE_PERIOD_MILLIS)
                .put("SendEmailAboutProducts", false).put("VerificationId", UUID.randomUUID().toString());
        mAccounts.put(uid, account);
        return account;
    }

    /** The uid of the account the token was issued to, or null. */
    public String holderOf(String token) {
        return mTokens.get(token);
    }

    /** The device events pushed so far, each {"eventtype",...}. */
    public List<JSONObject> events() {
        return new ArrayList<JSONObject>(mEvents);
    }

    /** The push clients held, by reg_id. */
    public Map<String, JSONObject> clients() {
        return mClients;
    }

    /** Holds a push client as a registration (POST clients/) leaves it; answers {"reg_id","reg_key"}. */
    public synchronized JSONObject addClient(JSONObject registration) throws JSONException {
        String id = "client-" + mNextClient++;
        mClients.put(id, registration.put("reg_key", UUID.randomUUID().toString()));
        return new JSONObject().put("reg_id", id).put("reg_key", registration.getString("reg_key"));
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("Code", code).put("ErrorString", message).toString();
    }

    private static String pnsError(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String holder = mTokens.get(exchange.getRequestHeaders().getFirst("AuthKey"));
        JSONObject account = holder != null ? mAccounts.get(holder) : null;
        try {
            if (path.startsWith("/Services/Accounts.svc/Accounts/Login")) {
                boolean social = path.endsWith("/LoginSocial/");
                JSONObject login = new JSONObject(body);
                JSONObject held = mAccounts.get(login.optString(social ? "Uid" : "uid"));
                if (held == null || !held.getString("Password").equals(login.optString(social ? "AccessToken" : "accessToken"))) {
                    int code = path.endsWith("/LoginWithFacebook/") ? 4 : path.endsWith("/LoginWithGoogle/") ? 5 : 1;
                    reply(exchange, 401, error(code, "Invalid credentials."));
                    return;
                }
                String token = UUID.randomUUID().toString();
                mTokens.put(token, held.getString("Uid"));
                JSONObject deviceToken = new JSONObject().put("AuthToken", token).put("AccountId", held.get("AccountId"))
                        .put("IsEmailVerified", held.get("IsEmailVerified")).put("IsFirstLogin", held.get("IsFirstLogin"))
                        .put("CountryCode", held.get("CountryCode"));
                held.put("IsFirstLogin", false);
                reply(exchange, 200, deviceToken.toString());
            } else if (path.equals("/Services/Accounts.svc/Accounts/VerifyEmailAddress/")) {
                String id = new JSONObject(body).optString("VerificationId");
                for (JSONObject held : mAccounts.values()) {
                    if (held.getString("VerificationId").equals(id)) {
                        held.put("IsEmailVerified", true);
                        reply(exchange, 200, JSONObject.quote(held.getString("AccountId")));
                        return;
                    }
                }
                reply(exchange, 404, error(0, "Unknown verification id."));
            } else if (path.startsWith("/Services/Profile.svc/") && account == null) {
                reply(exchange, 401, error(2, "Token expired."));
            } else if (path.equals("/Services/Profile.svc/GracePeriodStatus/")) {
                long expires = account.getLong("GracePeriodExpireTime");
                Map<String, Object> status = new LinkedHashMap<String, Object>();
                status.put("IsVerified", account.getBoolean("IsEmailVerified"));
                status.put("IsExpired", System.currentTimeMillis() > expires);
                status.put("GracePeriodExpireTime", new Date(expires));
                status.put("CheckPeriod", CHECK_PERIOD_DAYS);
                reply(exchange, 200, new Gson().toJson(status));
            } else if (path.equals("/Services/Profile.svc/SendEmailAboutProducts/")) {
                if ("POST".equals(method)) {
                    account.put("SendEmailAboutProducts", new JSONObject(body).getBoolean("SendEmailAboutProducts"));
                }
                reply(exchange, 200, String.valueOf(account.getBoolean("SendEmailAboutProducts")));
            } else if (path.startsWith("/Services/Configuration.svc/")) {
                JSONObject dataCenter = new JSONObject().put("Id", mDataCenterId).put("ServiceUri", url());
                JSONObject region = new JSONObject().put("Id", mRegionId).put("Name", "United States").put("CountryCode", "US")
                        .put("DataCenterId", mDataCenterId).put("DataCenter", dataCenter);
                JSONObject regions = new JSONObject().put("Count", 1).put("Results", new JSONArray().put(region));
                if (path.endsWith("/RegionsV2/")) {
                    reply(exchange, 200, new JSONObject().put("Regions", regions).put("DataCenters",
                            new JSONObject().put("Count", 1).put("Results", new JSONArray().put(dataCenter))).toString());
                } else if (path.endsWith("/GeoIpCountry/")) {
                    reply(exchange, 200, new JSONObject().put("CountryCode", region.get("CountryCode")).toString());
                } else {
                    reply(exchange, 200, regions.toString());
                }
            } else if (path.equals("/Services/Accounts.svc/DeviceEvents/GetPolicy/")) {
                reply(exchange, 200, "1");
            } else if (path.equals("/Services/Accounts.svc/DeviceEvents/Push/")) {
                JSONArray events = new JSONObject(body).getJSONArray("EventData");
                for (int i = 0; i < events.length(); i++) {
                    mEvents.add(events.getJSONObject(i));
                }
                reply(exchange, 200, String.valueOf(events.length()));
            } else if (path.startsWith("/devices/")) {
                // devices/{sn}/profile (PUT) or devices/{sn}/config (GET), ?names=a,b
                String serial = path.split("/")[2];
                if (path.endsWith("/profile")) {
                    mDevices.put(serial, new JSONObject(body));
                } else if (!mDevices.containsKey(serial)) {
                    reply(exchange, 404, "");
                    return;
                }
                JSONObject config = new JSONObject().put("baseUri", url()).put("gcmBaseUri", url())
                        .put("jpushBaseUri", url()).put("baiduBaseUri", url());
                JSONObject answer = new JSONObject();
                for (String name : exchange.getRequestURI().getQuery().replace("names=", "").split(",")) {
                    answer.put(name, new JSONObject().put("meta", new JSONObject().put("ttl", 86400)).put("config", config));
                }
                reply(exchange, 200, answer.toString());
            } else if (path.equals("/VirtualAccount/servlet/request_token")) {
                // A Sina or QQ token would have to be checked with Sina or QQ: token auth failed.
                String type = exchange.getRequestHeaders().getFirst("type");
                reply(exchange, "weibo".equals(type) || "qq".equals(type) ? 453 : 450, "");
            } else if (path.startsWith("/clients/")) {
                // clients/ (POST, register), clients/{id} (PUT, update), clients/{id}/delete (POST)
                String id = path.split("/").length > 2 ? path.split("/")[2] : null;
                JSONObject client = id != null ? mClients.get(id) : null;
                JSONObject sent = new JSONObject(body);
                if (id != null && (client == null || !client.getString("reg_key").equals(sent.optString("reg_key")))) {
                    reply(exchange, 404, pnsError(2, "No such client."));
                } else if (path.endsWith("/delete")) {
                    mClients.remove(id);
                    reply(exchange, 200, "");
                } else if (account == null) {
                    reply(exchange, 401, pnsError(1, "Invalid auth key."));
                } else if (id == null) {
                    reply(exchange, 200, addClient(sent).toString());
                } else {
                    mClients.put(id, sent);
                    reply(exchange, 200, "");
                }
            } else {
                reply(exchange, 404, "");
            }
        } catch (JSONException e) {
            reply(exchange, 400, "");
        }
    }

    private void reply(HttpExchange exchange, int status, String body) throws IOException {
        mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
