/*
 * Runs a Workflow on an AsyncTask worker and delivers its outcome to handler lists on the main
 * thread. The Builder collects the activity, the workflow, an optional progress message and the
 * handlers, and build copies the lists. doInBackground returns either the workflow's value or the
 * caught ModelException or UnexpectedException as a single Object, and onPostExecute tells them
 * apart by type. The progress dialog is shown in onPreExecute and dismissed in both onPostExecute
 * and onCancelled.
 */
package com.htc.cs.comm.workflow;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.AsyncTask;

import com.htc.cs.comm.app.CancelListener;
import com.htc.cs.comm.app.DialogFragmentUtils;
import com.htc.cs.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a workflow on a worker thread, shows an optional progress dialog meanwhile, and hands the
 * result or the exception to the handlers on the main thread, in the order they were added, until
 * one of them returns true.
 */
public class AsyncWorkflowTask<T> extends AsyncTask<Void, Void, Object> {

    private Logger mLogger = Logger.getLogger(this);

    private final Activity mActivity;
    private final Workflow<T> mWorkflow;
    /**
     * A string resource id; 0 means no progress dialog is shown or dismissed.
     */
    private final int mProgressDialogMessage;
    /**
     * Defaults to true in the Builder.
     */
    private final boolean mDebugLogs;
    private final List<ResultHandler<T>> mResultHandlers;
    private final List<ModelExceptionHandler> mModelExpHandlers;
    private final List<UnexpectedExceptionHandler> mUnexpectedExpHandlers;

    private AsyncWorkflowTask(Builder<T> builder) {
        mActivity = builder.mActivity;
        mWorkflow = builder.mWorkflow;
        mProgressDialogMessage = builder.mProgressDialogMessage;
        mDebugLogs = builder.mDebugLogs;
        // Copied, so handlers added to the Builder after build do not reach this task.
        mResultHandlers = new ArrayList<ResultHandler<T>>(builder.mResultHandlers);
        mModelExpHandlers = new ArrayList<ModelExceptionHandler>(builder.mModelExpHandlers);
        mUnexpectedExpHandlers = new ArrayList<UnexpectedExceptionHandler>(builder.mUnexpectedExpHandlers);
    }

    /**
     * Uses the shared thread pool instead of AsyncTask's serial default, so several workflows can
     * run at the same time.
     */
    public AsyncTask<Void, Void, Object> executeOnThreadPool() {
        return executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        if (mProgressDialogMessage != 0) {
            // Cancelling the dialog cancels this task with interruption, so onCancelled runs
            // instead of onPostExecute.
            DialogFragmentUtils.showProgressDialog(mActivity, mActivity.getString(mProgressDialogMessage), new CancelListener() {
                @Override
                public void onCancel(DialogFragment dialog) {
                    cancel(true);
                }
            });
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            if (mDebugLogs) mLogger.debug("Execute workflow ", mWorkflow.getClass().getName());
            // Both exception kinds are returned as the result so they reach the main thread; any
            // other RuntimeException is not caught and escapes doInBackground.
            return mWorkflow.execute();
        } catch (ModelException e) {
            return e;
        } catch (UnexpectedException e) {
            return e;
        }
    }

    @Override
    protected void onCancelled(Object result) {
        // Runs instead of onPostExecute after a cancel; no handler hears of the cancellation.
        dismissProgressDialog();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        dismissProgressDialog();
        // Handlers would act on a dying activity, so the outcome is logged and dropped.
        if (mActivity.isFinishing()) {
            mLogger.warning("Activity is finishing, skip the result of ", mWorkflow.getClass().getName());
            return;
        }

        // The first handler that returns true ends the chain. For example, with A returning false
        // and B returning true, B handles it and no unexpected-exception handler runs.
        if (result instanceof ModelException) {
            for (ModelExceptionHandler handler : mModelExpHandlers) {
                if (handler.onException(mActivity, (ModelException) result)) return;
            }
            // Not handled as a model error: the activity's error handlers end it as any other failure.
            result = new UnexpectedException(((ModelException) result).getMessage(), (ModelException) result);
        }
        // Reached both for the workflow's own UnexpectedException and for a ModelException that no
        // model handler took; if no handler returns true, it is only logged.
        if (result instanceof UnexpectedException) {
            for (UnexpectedExceptionHandler handler : mUnexpectedExpHandlers) {
                if (handler.onException(mActivity, (UnexpectedException) result)) return;
            }
            mLogger.error("Unhandled unexpected exception: ", result);
        } else {
            // The unchecked cast holds because every non-exception value from doInBackground is
            // the workflow's return value.
            for (ResultHandler<T> handler : mResultHandlers) {
                if (handler.onResult(mActivity, (T) result)) return;
            }
            if (mDebugLogs) mLogger.debug("Result not handled: ", result);
        }
    }

    private void dismissProgressDialog() {
        // Mirrors onPreExecute: only a task that showed a dialog dismisses one.
        if (mProgressDialogMessage != 0) {
            DialogFragmentUtils.dismissProgressDialog(mActivity);
        }
    }

    public static class Builder<T> {
        private final Activity mActivity;
        private final Workflow<T> mWorkflow;
        private int mProgressDialogMessage;
        private boolean mDebugLogs = true;
        private final List<ResultHandler<T>> mResultHandlers = new ArrayList<ResultHandler<T>>();
        private final List<ModelExceptionHandler> mModelExpHandlers = new ArrayList<ModelExceptionHandler>();
        private final List<UnexpectedExceptionHandler> mUnexpectedExpHandlers = new ArrayList<UnexpectedExceptionHandler>();

        /**
         * The activity and the workflow are required; everything else is optional.
         */
        public Builder(Activity activity, Workflow<T> workflow) {
            if (activity == null) throw new IllegalArgumentException("'activity' is null.");
            if (workflow == null) throw new IllegalArgumentException("'workflow' is null.");
            mActivity = activity;
            mWorkflow = workflow;
        }

        /**
         * 0, the default, turns the dialog off.
         */
        public Builder<T> setProgressDialogMessage(int resId) {
            mProgressDialogMessage = resId;
            return this;
        }

        public Builder<T> enableDebugLogs(boolean enable) {
            mDebugLogs = enable;
            return this;
        }

        /**
         * Handlers run in the order added; a handler added twice runs twice if the first call
         * returns false.
         */
        public Builder<T> addResultHandler(ResultHandler<T> handler) {
            mResultHandlers.add(handler);
            return this;
        }

        public Builder<T> addModelExpHandler(ModelExceptionHandler handler) {
            mModelExpHandlers.add(handler);
            return this;
        }

        public Builder<T> addUnexpectedExpHandler(UnexpectedExceptionHandler handler) {
            mUnexpectedExpHandlers.add(handler);
            return this;
        }

        public AsyncWorkflowTask<T> build() {
            return new AsyncWorkflowTask<T>(this);
        }
    }
}
