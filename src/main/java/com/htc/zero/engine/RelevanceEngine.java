package com.htc.zero.engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.htc.zero.engine.logic.PersistWeights;
import com.htc.zero.engine.logic.RankTask;
import com.htc.zero.engine.logic.sync.MediaTypeExtract;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Shoebox engine service. com.htc.zero.SUBMIT (command 2, "weights": bundles of source, fid,
 * weight, value) stores the weights, copies new media rows into the rank table and ranks them;
 * com.htc.zero.BACK_CMP, sent by RelevanceEngineReceiver while charging with the screen off or on
 * the alarm, compares all media and ranks everything.
 * Tasks run one at a time off the main thread; the service stops when its last task is done.
 */
public class RelevanceEngine extends Service {

    private static final String TAG = "ShoeBox_LGG";
    public static final String ACTION_SUBMIT = "com.htc.zero.SUBMIT";
    public static final String ACTION_BACK_CMP = "com.htc.zero.BACK_CMP";
    public static final int COMMAND_SUBMIT_WEIGHTS = 2;

    /**
     * Shared screen on/off receiver, registered while charging.
     */
    public static RelevanceEngineReceiver receiver = null;

    private ExecutorService mExecutor;

    public static void toast(final Context context, final String msg) {
        Log.d(TAG, msg);
        if (!Settings.DEBUG)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutor = Executors.newSingleThreadExecutor();
        Settings.getInstance(this);
        new RelevanceEngineReceiver(this).checkCharge();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent == null ? null : intent.getAction();
        Log.d(TAG, "[RE] start " + action);
        if (ACTION_SUBMIT.equals(action)) {
            ArrayList<Parcelable> weights = intent.getParcelableArrayListExtra("weights");
            if (intent.getIntExtra("command", -1) == COMMAND_SUBMIT_WEIGHTS && weights != null) {
                mExecutor.execute(new PersistWeights(this, weights));
                mExecutor.execute(new MediaTypeExtract(this, false));
                mExecutor.execute(new RankTask(this, false));
            } else {
                Log.w(TAG, "[RE] unknown submit command " + intent.getIntExtra("command", -1));
            }
        } else if (ACTION_BACK_CMP.equals(action)) {
            backgroundProcessing();
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Ranks all media, at most once every BACKGROUND_COMPUTE_MIN_ELAPSED_MINUTE.
     */
    private void backgroundProcessing() {
        Settings settings = Settings.getInstance(this);
        long now = System.currentTimeMillis();
        if (now - settings.getBg_process() < Settings.BACKGROUND_COMPUTE_MIN_ELAPSED_MINUTE * 60000L) {
            Log.d(TAG, "[RE] background processing ran recently");
            return;
        }
        mExecutor.execute(new MediaTypeExtract(this, true));
        mExecutor.execute(new RankTask(this, true));
        settings.setBg_process(now);
        settings.save();
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            receiver.unregisterAll();
            receiver = null;
        }
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
