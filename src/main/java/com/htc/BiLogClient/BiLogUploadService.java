package com.htc.BiLogClient;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CSBI Client use an IntentService to periodically in the backgroud to upload the logs that are held in the local database.
 * The logs are sent to the CSBI server as newline-separated content, GZipped when the server config asks for it.
 *
 */
public final class BiLogUploadService extends IntentService {
    
    private static final String TAG = "[CSBICLIENT][v13]["
            + BiLogUploadService.class.getSimpleName() + "]";
    
    /** Boolean to indicate whether the alarm is set to send log periodically */
    private static boolean isAlarmOn = false;
    
    /** Boolean to indicate whether the alarm is set to periodically send Twitter API event */
    private static boolean isTwitterAlarmOn = false;

    /** the time (relative to boot) at which the config expire */
    private static long configExpireTime = 0;
    
    /**
     * These defaults apply until getConfig succeeds; both send paths call getConfig before
     * packing.
     */
    private static boolean isCompress = true;
    
    /** 
     * Dev mode means the bi log is sent to the dev server instead of the production server.<br>
     * It is on when this app is in the server's dev app list or the config version is older than 13.
     * */
    private static boolean isDev = false;
    
    /** JSON object that is a mapping between environment and server url,
     *  retrieved form config response */
    private static JSONObject environmentMapping = null;
    
    /** Max package size */
    private static int packageSize = 20*1024;
    
    /** Max number of line per package */
    private static int packageLine = 20;
    
    /** 
     * Boolean to indicate whether allow to send log(if network is available) only when the screen is off
     */
    private static boolean screenOffOnly = true;
    
    /**
     * Boolean to indicate whether allow to send log(if network is available) only when the network is wifi
     */
    private static boolean wifiOnly = true;
    
    private LogDbHelper dbHandler;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public BiLogUploadService() {
        super("BiLogUploadService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log(TAG, "onBind()");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        LogUtil.log(TAG, "onCreate()");
        dbHandler = new LogDbHelper(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.log(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.log(TAG, "onStart()");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        LogUtil.log(TAG, "setIntentRedelivery()");
        super.setIntentRedelivery(enabled);
    }
    
    /**
     * This method will read flag "show_user_agree_dialog" from the "show_user_agree_dialog" preferences
     * and "default_user_agreement" from the "com.htc.BiLogClient" preferences.
     * Default value of both is TRUE
     * 
     * @param context
     * @return TRUE:analytics service has permission, FALSE:analytics service has not permission
    */
    static boolean getUserAgreementFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences("show_user_agree_dialog", Context.MODE_PRIVATE);   // share preference file name
        SharedPreferences pref2 = context.getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE);   // share preference file name
        boolean show_dlg = pref.getBoolean("show_user_agree_dialog", true); 
        boolean show_dlg2 = pref2.getBoolean("default_user_agreement", true); 
        // This amounts to: agreed unless the dialog flag is true and default_user_agreement is
        // false. A missing preference counts as true.
        return !show_dlg || (show_dlg && show_dlg2);
    }

    /**
     * IntentService runs this on its worker thread one intent at a time, so the actions below
     * never overlap within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.log(TAG, "onHandleIntent()");
        // Without agreement every action is dropped, including sends of logs already stored.
        if (intent == null || intent.getAction() == null || ! getUserAgreementFlag(this)) {
            return;
        }
        
        String action = intent.getAction();
        
        if ("com.htc.BiLogClient.ACTION_ADD_LOG".equals(action) && intent.hasExtra("log_content") && intent.hasExtra("log_environment")) {
            
            /* ACTION_ADD_LOG : adding a log into database */
            
            String log = intent.getStringExtra("log_content");
            // The bound is packageSize - 1 because packLogContent appends a newline and needs the
            // total to stay below packageSize. With the default 20480, a log of 20478 chars packs
            // as 20479 and fits; a 20479-char log could never be packed.
            if (log.length() >= packageSize - 1 ) {
                LogUtil.warn(TAG, "The log is too long ("+log.length()+"). The maximum length is "+(packageSize -1));
                return;
            }
            
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("timestamp", System.currentTimeMillis());
            values.put("environment", intent.getStringExtra("log_environment"));
            values.put("content", log);
            long rowid = db.insert("bi_logs", null, values);
            LogUtil.log(TAG,"add log to db, rowid = "+rowid);
            
            /* check if the alarm is set or not to upload logs periodically, set the alarm if it is not */
            if (!isAlarmOn && isBatteryStatusOkToSend(true)) {
                setAlarm(this, true);
            }
            return;
        }
        
        if ("com.htc.BiLogClient.ACTION_FORCE_FLUSH".equals(action)) {
            
            /* ACTION_FORCE_FLUSH : flush the log immediately */
            
            LogUtil.log(TAG,"force flush");
            // Unlike ACTION_SEND_LOG, no screen, network or battery check is made; only the
            // environment from BiLogger is used.
            if (! getConfig(BiLogger.environment)) {
                return;
            }
            
            try {
                ArrayList<Long> rowIds = new ArrayList<Long>();
                // A flush sends a single package, newest first, to the "f/" URL. The remaining
                // rows wait for the scheduled send.
                byte[] content = packLogContent(BiLogger.environment, "DESC", rowIds);
                if (content != null) {
                    postLogPackage(BiLogger.environment, content, rowIds,"f/");
                }
            } catch (java.io.IOException e) {
                LogUtil.log(TAG,"IOException on flush ", e);
            } catch (JSONException e) {
                LogUtil.log(TAG,"JSONException on flush ", e);
            }
            
            return;
        }
        
        if ("com.htc.BiLogClient.ACTION_SEND_LOG".equals(action)) {
            
            /* ACTION_SEND_LOG : triggered by alarm to send the logs in database */
            
            boolean isFlushall = false;
            if (intent.hasExtra("is_flushall")) {
                isFlushall = intent.getBooleanExtra("is_flushall", false);
            }
            
            if (isFlushall) {
                LogUtil.log(TAG,"flush all");
            } else {
                LogUtil.log(TAG,"send log");
                // A scheduled send with no charger cancels the alarm. ACTION_ADD_LOG sets it again
                // once charging with enough battery. Flush-all skips this check.
                if (!isBatteryStatusOkToSend(false)) {
                    LogUtil.log(TAG, "we're not charging now, don't send and cancel alarm");
                    setAlarm(this, false);
                    return;
                }
            }
            SQLiteDatabase db = dbHandler.getReadableDatabase();
            // Distinct environments present in the table. One config fetch serves all of them.
            Cursor c = db.query(true, "bi_logs", new String[]{"environment"}, 
                    null, null, null, null, null, null);
            if ( c != null && c.getCount() > 0) {
                // get the list of environment
                ArrayList<String> envList = new ArrayList<String>();
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    envList.add(c.getString(c.getColumnIndex("environment")));
                    c.moveToNext();
                }
                c.close();
                
                // if get config fail, do not try to send log
                if (envList.size() >0 && ! getConfig(envList)) {
                    return;
                }
                
                // Environments are drained one at a time, oldest rows first, and canSendLog is
                // rechecked before each package. A failed post or an exception ends the whole task
                // with the alarm left on, so the next alarm retries.
                for (int i=0;i<envList.size();i++) {
                    /* Stop the whole task as soon as a post fails or sending is no longer allowed
                     * (normally because the screen is turned on). */
                    boolean result = true; 
                    try {
                        while (result) {
                            if (!canSendLog(isFlushall)) {
                                result = false;
                                break;
                            }
                            ArrayList<Long> rowIds = new ArrayList<Long>();
                            byte[] content = packLogContent(envList.get(i), "ASC", rowIds);
                            if ( content != null ) {
                                result = postLogPackage(envList.get(i), content, rowIds, "s/");
                            } else {
                                break;
                            }
                        }
                    } catch (java.io.IOException e) {
                        LogUtil.log(TAG,"IOException on send ", e);
                        result = false;
                    } catch (JSONException e) {
                        LogUtil.log(TAG,"JSONException on send ", e);
                        result = false;
                    }
                    if (!result) {
                        return;
                    }
                }
                if (isFlushall) {
                    LogUtil.log(TAG,"All log has been flushed successfully");
                } else {
                    LogUtil.log(TAG,"All log has been sent successfully; cancelling alarm");
                    // The alarm is cancelled only after every environment was drained; a flush-all
                    // leaves it as it was.
                    setAlarm(this, false);
                }
            } else {
                if (isFlushall) {
                    LogUtil.log(TAG,"No log to be sent for now; flush_all does nothing.");
                } else {
                    LogUtil.log(TAG,"No log to be sent for now; cancelling alarm");
                    setAlarm(this, false);
                }
            }
            // On the non-empty path the cursor is already closed; this closes it on the empty
            // path.
            if (c != null && ! c.isClosed()) {
                c.close();
            }
            return;
        }
        
        if ("com.htc.BiLogClient.ACTION_ADD_TWITTER_EVENT".equals(action) && intent.hasExtra("log_content")) {
            
            LogUtil.log(TAG,"add twitter event");
            
            String jsonLog = intent.getStringExtra("log_content");
            
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("timestamp", System.currentTimeMillis());
            values.put("content", jsonLog);
            long rowid = db.insert("twitter_event", null, values);
            LogUtil.log(TAG,"add log to twitter table, rowid = "+rowid);
            
            /* check if the alarm is set or not to upload logs periodically, set the alarm if it is not */
            if (!isTwitterAlarmOn && isBatteryStatusOkToSend(true)) {
                setTwitterAlarm(this, true);
            }
            return;
        }
        
        if ("com.htc.BiLogClient.ACTION_SEND_TWITTER_EVENT".equals(action)) {
            
            LogUtil.log(TAG,"send twitter event");
            
            Context context = this;
            String tid = getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE).getString("tid", "");
            if (tid.length() == 0) {
                LogUtil.log(TAG, "Twitter API key/secret is not set, unable to send event.");
                return;
            }
            
            // If only the screen or the network blocks sending, the alarm stays on for the next
            // try. It is cancelled only when not charging.
            if (!canSendLog(false)) {
                LogUtil.log(TAG,"cannot send twitter event right now");
                // Cancel the alarm if it is needed because we cannot guarantee that the state
                // will change at next time alarm is triggered.
                if (!isBatteryStatusOkToSend(false)) {
                    LogUtil.log(TAG, "we're not charging now, don't send and cancel alarm");
                    setTwitterAlarm(this, false);
                }
                return;
            }
            
            SQLiteDatabase db = dbHandler.getReadableDatabase();
            Cursor c = db.query("twitter_event", null, 
                    null, null, null, null, "timestamp ASC");
            boolean result = true;
            String bearerToken = null;
            while ( c != null && c.getCount() > 0) {
                LogUtil.log(TAG,"Total record remain : "+c.getCount());
                // One bearer token is requested per task and reused for every batch. If it cannot
                // be obtained, the task returns and keeps the rows.
                if (bearerToken == null) {
                    // Let's get a Bearer Token
                    try {
                        String reqData = new String("grant_type="+"client_credentials");
                        HttpsURLConnection request = (HttpsURLConnection)new URL("https://api.twitter.com/oauth2/token").openConnection();
                        request.setRequestMethod("POST");
                        request.setDoOutput(true);
                        request.setFixedLengthStreamingMode(reqData.getBytes().length);
                        request.setRequestProperty("Authorization", "Basic "+tid);
                        request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        BufferedOutputStream bw = new BufferedOutputStream(request.getOutputStream());
                        bw.write(reqData.getBytes());
                        bw.close();
                        
                        if (request.getResponseCode() != 200) {
                            LogUtil.log(TAG, "Fail to get Bearer Token from Twitter, response code = "+request.getResponseCode());
                            c.close();
                            return;
                        }
                        StringBuffer stringBuffer = null;
                        stringBuffer = new StringBuffer("");
                        Scanner scanner = new Scanner(request.getInputStream());
                        while (scanner.hasNextLine()) {
                            stringBuffer.append(scanner.nextLine());
                        }
                        scanner.close();
                        LogUtil.log(TAG, "response length = " + stringBuffer.length());
                        JSONObject response = new JSONObject(stringBuffer.toString());
                        bearerToken = response.getString("access_token");
                        LogUtil.log(TAG, "Bearer Token received");
                    } catch (Exception e) {
                        Log.e(TAG, "Exception happen when requesting bearer token.", e);
                        c.close();
                        return;
                    }
                }
                
                // for twitter, at most 10 event is allow to be sent each time
                c.moveToFirst();
                // put the row id and content into a HashMap
                HashMap<Long, String> rowIds = new HashMap<Long, String>();
                // A batch holds at most 10 events, taken oldest first.
                while ( (c.isAfterLast() == false) && (rowIds.size() < 10) ) {
                    Long rowid = c.getLong(c.getColumnIndex("_ID"));
                    String content = c.getString(c.getColumnIndex("content"));
                    rowIds.put(rowid, content);
                    c.moveToNext();
                }
                c.close();
                LogUtil.log(TAG, "Number of event to send this time : "+rowIds.size());
                
                // Start dealing with Twitter Event API
                StringBuffer sb = new StringBuffer("{\"events\":[");
                StringBuffer ids = new StringBuffer();
                boolean firstEvent = true;
                // HashMap iteration order is unspecified, so events within a batch may leave
                // timestamp order. The payload and the id list are built in the same loop, so they
                // match.
                for (long rowid: rowIds.keySet()) {
                    if (!firstEvent) {
                        sb.append(",");
                        ids.append(",");
                    }
                    sb.append(rowIds.get(rowid));
                    ids.append(rowid);
                    firstEvent = false;
                }
                sb.append("]}");
                String content = sb.toString();
                String idsList = ids.toString();
                LogUtil.log(TAG, "row ids to be sent : "+ idsList);
                LogUtil.log(TAG, "payload to be sent : "+ content);
                
                int responseCode = postTwitterEvent(bearerToken, content);
                // On 400 each event is retried alone, and afterwards the whole batch is deleted
                // whatever the single results were. Any other non-200 code, including -1, returns
                // with the batch kept.
                if (responseCode == 400) {
                    LogUtil.log(TAG, "Twitter reject the payload, trying to send them one by one.");
                    for (long rowid: rowIds.keySet()) {
                        responseCode = postTwitterEvent(bearerToken, "{\"events\":[" + rowIds.get(rowid) + "]}");
                        if (responseCode != 200) {
                            LogUtil.log(TAG, "Twitter reject this event: "+ rowIds.get(rowid));
                        } else {
                            LogUtil.log(TAG, "Retry rowid "+rowid+" success");
                        }
                    }
                } else if (responseCode != 200) {
                    LogUtil.log(TAG, "Twitter server return error, response code = "+responseCode);
                    return;
                } else {
                    LogUtil.log(TAG,"Send twitter event successfully");
                }
                // Reached only after a 200 or a 400.
                db.delete("twitter_event", "_ID IN ("+idsList+")", null);
                
                // The state is rechecked after each batch: a screen turning on or a lost network
                // ends the task, and the remaining rows are kept.
                result = canSendLog(false) && result;
                if (!result) {
                    LogUtil.log(TAG,"Status changed and not able to continue to send log; task abord.");
                    return;
                }
                
                c = db.query("twitter_event", null, 
                        null, null, null, null, "timestamp ASC");
            }
            // Reached only once the table is empty.
            if (isTwitterAlarmOn) {
                setTwitterAlarm(context, false);
            }
            if (c != null && ! c.isClosed()) {
                c.close();
            }
            return;
        }
    }
    
    /**
     * Post twitter event
     * @param bearerToken
     * @param content
     * @return HTTPresponseCode, -1 if exception
     */
    private int postTwitterEvent(String bearerToken, String content) {
        // -1 stands for an IOException, which callers handle like any other non-200 code.
        int responseCode = -1;
        try {
            HttpsURLConnection request = (HttpsURLConnection)new URL("https://api.twitter.com/1.1/jot/partner_event").openConnection();
            request.setRequestMethod("POST");
            request.setDoOutput(true);
            request.setFixedLengthStreamingMode(content.getBytes().length);
            request.setRequestProperty("Authorization", "Bearer " + bearerToken);
            request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            BufferedOutputStream bw = new BufferedOutputStream(request.getOutputStream());
            bw.write(content.getBytes());
            bw.close();
            
            responseCode = request.getResponseCode();
        } catch (IOException e) {
            Log.e(TAG, "Exception happen when sending twitter event.", e);
        }
        return responseCode;
    }
    
    
    /**
     * Get Config from CSBI server, with selected environment in the input
     * @param environmentSet
     * @return true if success, otherwise false
     */
    private boolean getConfig(ArrayList<String> environmentSet) {
        String environment = null;
        
        // if there is any environment not "default", use the 1st "not default" environment
        // if all environment is "default", then use default environment
        for (int i=0; i<environmentSet.size(); i++) {
            // Example: ["default", "a", "b"] picks "a"; ["default"] picks "default".
            if (! "default".equals(environmentSet.get(i))) {
                environment = environmentSet.get(i);
                break;
            }
        }
        if (environment == null) {
            return getConfig("default");
        } else {
            return getConfig(environment);
        }
    }
    
    /**
     * send a HTTPS post request to csbi server to get config, and then parse the json and
     * store the config information
     * @param environment
     * @return true if get config and parse config success, otherwise false.
     */
    private boolean getConfig(String environment) {
        SharedPreferences pref = getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE);
        String responseString = "";
        
        /* Check and see if the config has been fetched, if yes, it will use that config */

        boolean useSavedConfig = false;
        
        long now = SystemClock.elapsedRealtime();
        // Zero means no config has been loaded in this process, so the copy saved in
        // SharedPreferences is tried first. Time since boot drives the in-memory expiry; the
        // wall-clock epoch only carries the expiry across process restarts.
        if (configExpireTime == 0) {
            //check if we've saved a config to SharedPreference
            long expire_epoch = pref.getLong("expire_epoch", 0);
            // wall clock epoch time
            long now_epoch = System.currentTimeMillis();
            
            long epoch_diff = expire_epoch - now_epoch;
            if (epoch_diff > 0) {
                // there is a saved config, check whether it expired
                responseString = pref.getString("server_response_string", "");
                long expire_time_ms = pref.getLong("expire_time", 0);
                if (epoch_diff > expire_time_ms){
                    // we should only take into account expire_time_ms if the change in clock setting (if it exists)
                    // is larger than expire_time_ms
                    epoch_diff = expire_time_ms;
                }
                // Example: expire_epoch 2 hours ahead of the clock with a stored expire_time of
                // 3600000 gives configExpireTime = now + 3600000.
                configExpireTime = now + epoch_diff;
                useSavedConfig = true;
                LogUtil.log(TAG,"use config stored in shared preference, expire = "+(configExpireTime - now)+" , content = "+responseString);
            }
        }
        
        // A saved config is parsed on the same path as a server response but is not written back.
        // Only an expired or absent config leads to a network request.
        if ((now >= configExpireTime) || useSavedConfig) {
            // config expired or no stored config
            try {
                if (!useSavedConfig) {
                    SQLiteDatabase db = dbHandler.getReadableDatabase();
                    Cursor c = db.rawQuery("select count(*) from bi_logs", null);
                    c.moveToFirst();
                    int rowCount = c.getInt(0);
                    c.close();
                    // The current row count of bi_logs is part of the init URL; the request body
                    // is the chosen environment name.
                    String explicitInitEndpoint = getLogServer() + "init/" + String.valueOf(rowCount) + "/";
                    HttpsURLConnection request = httpsPost(explicitInitEndpoint, environment.getBytes());
                    // Any status other than 200 leaves configExpireTime unchanged, so the next
                    // call asks the server again.
                    if (request.getResponseCode() != 200) {
                        LogUtil.log(TAG,"fail to get config, response code = "+request.getResponseCode());
                        return false;
                    }
                    responseString = "";
                    Scanner scanner = new Scanner(request.getInputStream());
                    while (scanner.hasNextLine()) {
                        responseString += scanner.nextLine();
                    }
                    scanner.close();
                    LogUtil.log(TAG,"get config response from server = "+ responseString);
                }
                JSONObject configJson = new JSONObject(responseString);
                
                // Each getter throws JSONException when its key is missing or has the wrong type,
                // and the catch then returns false. Fields assigned before the failing key keep
                // their new values.
                isCompress = configJson.getBoolean("compress");
                environmentMapping = configJson.getJSONObject("url");
                long seconds = configJson.getLong("expire_time");
                now = SystemClock.elapsedRealtime();
                
                if (!useSavedConfig) {
                    // The server gives expire_time in seconds; everything stored is in
                    // milliseconds. For example, 3600 becomes 3600000, and expire_epoch becomes
                    // the wall clock plus that.
                    configExpireTime = now + seconds*1000;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("server_response_string", responseString);
                    editor.putLong("expire_time", seconds*1000);
                    editor.putLong("expire_epoch", seconds*1000+ System.currentTimeMillis());
                    editor.apply();
                }
                
                // dev mode flag
                int version = configJson.getInt("version");
                JSONArray appID = configJson.getJSONArray("dev_app_id");
                String packageName = getApplicationContext().getPackageName();
                for (int k=0; k < appID.length(); k++) {
                    if (packageName.equals(appID.getString(k))) {
                        isDev = true;
                        break;
                    }
                }
                
                // isDev is never set back to false in this class, so once on it stays on for the
                // life of the process.
                isDev = isDev || (version < 13);
                
                //read the package-size limit
                packageSize = configJson.getInt("package_size");
                packageLine = configJson.getInt("package_line");

                // whether allow to sent log when screen in on
                screenOffOnly = configJson.getBoolean("screen_off_only");
                
                // whether allow to sent log when network is not wifi
                wifiOnly = configJson.getBoolean("wifi_only");

                //server side control for disabling alarm
                boolean disable_alarm = configJson.getBoolean("disable_alarm");
                //check if different than value saved to shared pref
                if (pref.getBoolean("disable_alarm", false) != disable_alarm) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("disable_alarm", disable_alarm);
                    editor.apply();
                }
                
                LogUtil.log(TAG,"is compress = "+isCompress+", isDev = "+isDev+
                        ", screen off only = "+screenOffOnly+", wifi only = "+wifiOnly+" , disable alarm = " + disable_alarm);
                LogUtil.log(TAG,"env mapping : " + environmentMapping.toString());
                LogUtil.log(TAG,"now = "+now+" ,expire time = "+configExpireTime+" ,diff = "+(configExpireTime-now));
                LogUtil.log(TAG,"Package limit: max size = "+packageSize+", max line = "+packageLine);

                return true;
            } catch (Exception e) {
                LogUtil.log(TAG,"Exception on getConfig()",e);
                return false;
            }
        } else {
            // use cached csbi info, but check whether or not the stored expire_time may have changed
            long expire_time_ms = pref.getLong("expire_time", 0);
            // While the config is still valid, the stored expire_time shrinks to the time left, so
            // a restart cannot stretch it. Example: a 3600000 ms config checked 20 minutes in
            // stores 2400000.
            long diff = configExpireTime - now;
            if (diff < expire_time_ms) {
                // the saved config expire time should be updated
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("expire_time", diff);
                editor.apply();
                LogUtil.log(TAG,"Config still valid, update expire time in shared preference to "+diff);
            }
            return true;
        }
    }
    
    /**
     * Get parsed url from JSONObject using environment as key. 
     * If failure to retrieve specified url (e.g. the key not exist), the default url will be retrieved.
     * If currently in dev mode, the dev url will be retrieved.
     * @param environment
     * @param postfix
     * @return url string
     */
    private String getLogUrl(String environment, String postfix) throws JSONException {
        // Dev mode overrides the mapping. An environment missing from the mapping, or no mapping
        // yet, falls back to the production URL. postfix is "f/" for a flush and "s/" for a
        // scheduled send.
        if (isDev) {
            return "https://dev-log-server.example/log/" + postfix;
        } else {
            if (environmentMapping != null && environmentMapping.has(environment)) {
                return environmentMapping.getString(environment) + postfix;
            }
            return getLogServer() + "log/" + postfix;
        }
    }
    
    /** The log server, "log_server" in the com.htc.BiLogClient preferences (log-server.example by default). */
    private String getLogServer() {
        return getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE).getString("log_server", "https://log-server.example/");
    }

    /**
     * Post content to targetUrl with Content-Type "application/gzip", using POST method
     * @param targetUrl target url, should already start with "https://", 
     *        should already contains any necessary parameters
     * @param content byte array to be send.
     * @return the connection, after the content has been written
     */
    private HttpsURLConnection httpsPost(String targetUrl, byte[] content)
            throws IOException{
        LogUtil.log(TAG,"Https post to : " +targetUrl);
        // An exception will be throw when set fixed-length-streaming-mode after communication impitatied 
        HttpsURLConnection request = (HttpsURLConnection)new URL(targetUrl).openConnection();
        request.setDoOutput(true);
        request.setFixedLengthStreamingMode(content.length);
        request.setRequestProperty("Content-Type", "application/gzip");
        BufferedOutputStream bw = new BufferedOutputStream(request.getOutputStream());
        bw.write(content);
        bw.close();
        return request;
    }
    
    /**
     * Post log package to specified URL, that will be depend on the input environment
     * If post success with 200, a sql statement will be executed to delete these posted log 
     * @param environment which environment, used to decide which URL to use when posting
     * @param content byte array of log content
     * @param rowIds related rowIds, to be deleted when post success
     * @param postfix end of the url, can be either "f/" or "s/"
     * @return boolean indicate whether the post success 
     */
    private boolean postLogPackage(String environment, byte[] content, ArrayList<Long> rowIds, String postfix) throws java.io.IOException, JSONException {
        boolean result = false;
        // post the whole content and check response
        String completeUrl = getLogUrl(environment, postfix);
        int responseCode = httpsPost(completeUrl, content).getResponseCode();
        LogUtil.log(TAG,"Response Code when posting log package : "+responseCode);
        
        // Rows are deleted only on 200; any other code leaves them for a later attempt.
        if (responseCode == 200) {
            String idsList = "";
            for (int k=0; k<rowIds.size();k++) {
                if (k>0) {
                    idsList += ",";
                }
                idsList += String.valueOf(rowIds.get(k));
            }
            
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            db.delete("bi_logs", "_ID IN ("+idsList+")", null);
            result = true;
        } else {
            LogUtil.log(TAG,"Response Code is not 200, stop sending");
            result = false;
        }
        return result;
    }
    
    /**
     * Pack the log content from the database into a byteArray of content, with specified environment.
     * @param env
     * @param order "ASC" or "DESC", sort order by timestamp
     * @param rowIds filled with the row ids of the packed logs
     * @return null if there's number of log is 0, otherwise the byteArray
     */
    private byte[] packLogContent(String env, String order, ArrayList<Long> rowIds) throws IOException {
        
        byte [] result = null;
        
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        
        String filter = "environment=?";
        String[] filterArgs = new String[] {env};
        Cursor c = db.query("bi_logs", null, 
                filter, filterArgs, null, null, "timestamp " + order);
        
        if ( c != null && c.getCount() > 0) {
            
            LogUtil.log(TAG,"Total record count : "+c.getCount());

            c.moveToFirst();
            
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            
            OutputStream fileContent = null;
            if (isCompress) {
                fileContent = new GZIPOutputStream(byteArrayOut);
            } else {
                fileContent = new BufferedOutputStream(byteArrayOut);
            }
            
            // The content of each record in the database is written to the byte stream
            // as a byte array, followed by a newline
            
            rowIds.clear();
            // A package holds at most packageLine rows and stays under packageSize characters.
            // rowIds is cleared first so it lists exactly the rows in this package, which
            // postLogPackage deletes on success.
            int io_length = 0;
            while ( (c.isAfterLast() == false) && (rowIds.isEmpty() || rowIds.size() < packageLine)  ) {
                long rowid = c.getLong(c.getColumnIndex("_ID"));
                String content = c.getString(c.getColumnIndex("content")) + "\n";
                
                // check length first before writing to OutputStream, 
                // so the length is save, in case the compression library does have a information of number of byte writen
                if (!rowIds.isEmpty() && content.length() + io_length >= packageSize) {
                    break;
                }
                fileContent.write(content.getBytes());
                rowIds.add(Long.valueOf(rowid));
                io_length += content.length();
                c.moveToNext();
            }
            c.close();
            // Closing the GZIP stream writes its trailer, so toByteArray is complete only after
            // this close; for the buffered stream the close flushes pending bytes.
            fileContent.close();
            
            LogUtil.log(TAG,"number of log to be sent = "+rowIds.size());
            LogUtil.log(TAG,"uncompressed size = "+io_length);
            if (isCompress) {
                LogUtil.log(TAG,"compressed size = "+byteArrayOut.size());
            }
            
            result = byteArrayOut.toByteArray();
            byteArrayOut.close();
            
        } else {
            if (c != null && ! c.isClosed()) {
                c.close();
            }
        }
        return result;
    }
    
    private boolean isBatteryStatusOkToSend(boolean batteryLevelCheck) {
        // A null receiver returns the sticky battery intent without registering anything.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 30 of scale 100 gives 0.3, which fails the strict check below; 31 passes.
        float batteryPct = level / (float)scale;
        
        boolean result = true;
        
        // Not charging always fails. The level check applies only when asked for, so the check at
        // the start of ACTION_SEND_LOG accepts any level while charging.
        if(!isCharging){            
            result = false;
        } 
        else if(batteryLevelCheck){
        	if(!(batteryPct > 0.3F)){
        		result = false;
        	}
        }
        if(!result){
        	LogUtil.log(TAG,"Cannot send log now because currently is not charging or battery level is too low");
       	}
        return result;
    }
    
    private boolean canSendLog(boolean isFlushall) {
        boolean result = false;
        // Flush-all skips the screen and battery checks but still needs a connected network that
        // meets wifiOnly.
        if( (!isFlushall) && screenOffOnly) {
            //Check whether the screen is off
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                LogUtil.log(TAG,"Cannot send log now because PowerManager is null so we don't know whether the screen is on or off");
                return result;
            } else if (pm.isScreenOn()) {
                LogUtil.log(TAG,"Cannot send log now because screen is on");
                return result;
            }
        }
        
        //Check the network status
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        if (cm == null) {
            LogUtil.log(TAG,"Cannot send log now because ConnectivityManager is null so we don't know the network status");
        } else {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            
            boolean isNetworkConnected = (netInfo != null && netInfo.isConnected());
            // With wifiOnly false, any connected network type is accepted.
            boolean isNetworkScheduled = !wifiOnly || (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI);
            
            if(isNetworkConnected && isNetworkScheduled){
            	if(isFlushall || isBatteryStatusOkToSend(true)){
            		result = true;
            	}     
            } else {
            	LogUtil.log(TAG,"Cannot send log now because " + (wifiOnly ? "wifi" : "network") +" is unavailable");
            }      
        }
        return result;
    }
    
    /**
     * Helper to turn on/off the alarm, it means periodically send log to server
     * @param aContext
     * @param trunOn true to turn on, false to turn off
     */
    static void setAlarm(Context aContext, boolean trunOn) {
        AlarmManager alarmManager = (AlarmManager)aContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            LogUtil.log(TAG,"Set alarm fail because AlarmManager is null");
            return;
        }
        
        Intent i = new Intent(aContext, BiLogUploadService.class);
        i.setAction("com.htc.BiLogClient.ACTION_SEND_LOG");
        // Request code 0 with this action identifies the alarm. cancel matches only the same
        // request code and intent, so both branches build it the same way.
        PendingIntent pi = PendingIntent.getService(aContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        if (trunOn) {
            // Randomly shift alarm trigger time by up to +/- 5 minutes to avoid server load peak
            int randomShift = new Random().nextInt(600000) - 300000;
            LogUtil.log(TAG,"Randomly shift alarm for "+ randomShift + " ms to avoid server peak load");
            // nextInt(600000) - 300000 gives -300000 to 299999 ms, so the first trigger is 10 to
            // 20 minutes from now, then roughly every 30 minutes. ELAPSED_REALTIME alarms do not
            // wake the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 
                    SystemClock.elapsedRealtime() + 15 * 60 * 1000 + randomShift, 30 * 60 * 1000L, pi);
            // This flag lives only in this process; a new process starts with it false even while
            // the alarm is still registered.
            isAlarmOn = true;
            LogUtil.log(TAG,"alarm is set");
        } else {
            alarmManager.cancel(pi);
            isAlarmOn = false;
            LogUtil.log(TAG,"alarm cancelled");
        }
    }
    
    /**
     * Helper to turn on/off the alarm, it means periodically send twitter event to server
     * @param aContext
     * @param trunOn true to turn on, false to turn off
     */
    static void setTwitterAlarm(Context aContext, boolean trunOn) {
        AlarmManager alarmManager = (AlarmManager)aContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            LogUtil.log(TAG,"Set alarm fail because AlarmManager is null");
            return;
        }
        
        Intent i = new Intent(aContext, BiLogUploadService.class);
        i.setAction("com.htc.BiLogClient.ACTION_SEND_TWITTER_EVENT");
        // Request code 1 and its own action keep this alarm apart from the log alarm; no random
        // shift is applied here.
        PendingIntent pi = PendingIntent.getService(aContext, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        if (trunOn) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 
                    SystemClock.elapsedRealtime() + 15 * 60 * 1000, 30 * 60 * 1000L, pi);
            isTwitterAlarmOn = true;
            LogUtil.log(TAG,"twitter event alarm is set");
        } else {
            alarmManager.cancel(pi);
            isTwitterAlarmOn = false;
            LogUtil.log(TAG,"twitter event alarm cancelled");
        }
    }
}
