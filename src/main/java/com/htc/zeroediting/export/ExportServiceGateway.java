/*
 * Static helpers that turn client requests into explicit intents for the export service and send
 * them with startService. Each intent carries a task type and the caller's Messenger, so the
 * service knows what to do and where to reply. Because delivery goes through startService, each
 * call returns at once and starts the service if it is not running. Results reach the client only
 * as messages on that Messenger. Only addExport attaches a Bundle of export parameters.
 */
package com.htc.zeroediting.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.htc.zeroediting.resources.ZeroEditingPublicResource;

/**
 * If want to use {@link ExportService}, clients need add calls first in this
 * way. <br>
 * ExportServiceGateway.addExport(context, messenger, bundle);
 *
 * @see ExportService
 */
public class ExportServiceGateway {

    private static final String TAG = ExportServiceGateway.class.getSimpleName();

    /**
     * The bundle is attached unchanged under KEY_BUNDLE, and nothing here checks its contents or
     * that the messenger is non-null.
     */
    public static void addExport(Context context, Messenger messenger, Bundle bundle) {
        Log.d(TAG, "addExport");
        Intent intent = getExportServiceIntent();
        intent.putExtra(Constants.KEY_TASK_TYPE, ExportService.TaskType.ADD_TASK);
        intent.putExtra(Constants.KEY_MESSENGER, messenger);
        intent.putExtra(Constants.KEY_BUNDLE, bundle);
        context.startService(intent);
    }

    /**
     * Only the task type and messenger are sent, with no task id, so this request does not name
     * which export to stop.
     */
    public static void cancelExport(Context context, Messenger messenger) {
        Log.d(TAG, "cancelExport");
        Intent intent = getExportServiceIntent();
        intent.putExtra(Constants.KEY_TASK_TYPE, ExportService.TaskType.CANCEL_TASK);
        intent.putExtra(Constants.KEY_MESSENGER, messenger);
        context.startService(intent);
    }

    public static void getCurrentExport(Context context, Messenger messsenger) {
        Log.d(TAG, "getCurrentExport");
        Intent intent = getExportServiceIntent();
        intent.putExtra(Constants.KEY_TASK_TYPE, ExportService.TaskType.GET_CURRENT_TASK);
        intent.putExtra(Constants.KEY_MESSENGER, messsenger);
        context.startService(intent);
    }

    public static void resumeExport(Context context, Messenger messenger) {
        Log.d(TAG, "resumeExport");
        Intent intent = getExportServiceIntent();
        intent.putExtra(Constants.KEY_TASK_TYPE, ExportService.TaskType.RESUME_TASK);
        intent.putExtra(Constants.KEY_MESSENGER, messenger);
        context.startService(intent);
    }

    public static void pauseExport(Context context, Messenger messenger) {
        Log.d(TAG, "pauseExport");
        Intent intent = getExportServiceIntent();
        intent.putExtra(Constants.KEY_TASK_TYPE, ExportService.TaskType.PAUSE_TASK);
        intent.putExtra(Constants.KEY_MESSENGER, messenger);
        context.startService(intent);
    }

    /**
     * Register and unregister differ only in task type, so the same Messenger instance is what
     * links the two calls.
     */
    public static void registerListener(Context context, Messenger messsenger) {
        Log.d(TAG, "registerListener");
        Intent intent = getExportServiceIntent();
        intent.putExtra(Constants.KEY_TASK_TYPE, ExportService.TaskType.REGISTER_LISENTER);
        intent.putExtra(Constants.KEY_MESSENGER, messsenger);
        context.startService(intent);
    }

    public static void unregisterListener(Context context, Messenger messsenger) {
        Log.d(TAG, "unregisterListener");
        Intent intent = getExportServiceIntent();
        intent.putExtra(Constants.KEY_TASK_TYPE, ExportService.TaskType.UNREGISTER_LISENTER);
        intent.putExtra(Constants.KEY_MESSENGER, messsenger);
        context.startService(intent);
    }

    /**
     * A fresh explicit intent is built for each request, naming the package and class with no
     * action, so only its extras tell requests apart.
     */
    private static Intent getExportServiceIntent() {
        Intent intent = new Intent();
        intent.setClassName(ZeroEditingPublicResource.PACKAGE_NAME, ExportService.class.getName());
        return intent;
    }
}
