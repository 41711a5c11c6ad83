/*
 * Runs one playback command against an IController and checks the controller's state first, so a
 * command that does not fit that state is logged and skipped. The command, the optional listener
 * and the parameters are fixed at construction. run calls the matching controller method, logs the
 * state before and after, and turns any exception into an onError callback with code 500. isStop
 * groups the states treated as stopped for the STOP and SEEK checks.
 */
package com.htc.zeroediting.framework;

import com.android.media.videoeditor.VideoEditor;
import com.android.media.videoeditor.VideoEditor.PreviewProgressListener;
import com.htc.videoengine.interfaces.IController;
import com.htc.videoengine.interfaces.IController$State;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VideoEngineAsyncTask implements Runnable {
    protected static final Logger LOG = Logger.getLogger(VideoEngineAsyncTask.class.getName());

    public enum Command {
        PAUSE,
        RELEASE,
        PREPARE,
        START,
        STOP,
        RESUME,
        SUSPEND,
        SEEK,
        ;
    }

    private final VideoEditor mVideoEditor;

    private final Command mCommand;
    private final PreviewProgressListener mListener;
    /**
     * Extra arguments for the command. Only SEEK reads one, taking the Long at index 0 and passing
     * it to seekTo.
     */
    private final Object[] mParameters;
    private final IController mController;

    public VideoEngineAsyncTask(VideoEditor videoEditor, IController controller, PreviewProgressListener listener, Command command, Object... parameters) {
        mController = controller;
        mCommand = command;
        mListener = listener;
        mVideoEditor = videoEditor;
        mParameters = parameters;
    }

    public void run() {
        LOG.log(Level.INFO, "Start to execute command: " + mCommand + ", state: " + mController.getState());
        try {
            switch (mCommand) {
            case PAUSE:
                // Pause is skipped only when the controller is Paused or Resuming; every other
                // state, including stopped ones, calls pause.
                if (!mController.getState().equals(IController$State.Paused) && !mController.getState().equals(IController$State.Resuming)) {
                    mController.pause();
                } else {
                    LOG.log(Level.INFO, "Ignore pause command: " + mController.getState());
                }
                break;
            case RELEASE:
                // Release is sent in every state.
                mController.release();
                break;
            case PREPARE:
                // Prepare only from the Initialized or Stopped state
                if (mController.getState().equals(IController$State.Initialized) ||
                    mController.getState().equals(IController$State.Stopped)) {
                    mController.prepare();
                } else {
                    LOG.log(Level.INFO, "Ignore prepare command: " + mController.getState());
                }
                break;
            case START:
                // Start is skipped only when the controller is Started or Suspending.
                if (!mController.getState().equals(IController$State.Started) && !mController.getState().equals(IController$State.Suspending)) {
                    mController.start();
                } else {
                    LOG.log(Level.INFO, "Ignore started command: " + mController.getState());
                }
                break;
            case STOP:
                // Stop is skipped when isStop already reports a stopped state, or while the
                // controller is Suspending.
                if (isStop(mController) || mController.getState().equals(IController$State.Suspending)) {
                    LOG.log(Level.INFO, "Ignore stop command: " + mController.getState());
                } else {
                    mController.stop();
                }
                break;
            case RESUME:
                // Resume is sent only from Suspended.
                if (mController.getState().equals(IController$State.Suspended)) {
                    mController.resume();
                } else {
                    LOG.log(Level.INFO, "Ignore resume command: " + mController.getState());
                }
                break;
            case SUSPEND:
                // Suspend is skipped when the controller is already Suspended or Suspending.
                if (mController.getState().equals(IController$State.Suspended) || mController.getState().equals(IController$State.Suspending)) {
                    LOG.log(Level.INFO, "Ignore suspend command: " + mController.getState());
                } else {
                    mController.suspend();
                }
                break;
            case SEEK:
                // Seeking is skipped while stopped, suspending, preparing or prepared, or when isSeeking()
                // is true.
                if (isStop(mController) || mController.getState().equals(IController$State.Suspending) || mController.getState().equals(IController$State.Preparing) ||
                    mController.getState().equals(IController$State.Prepared) || mController.isSeeking()) {
                    LOG.log(Level.INFO, "Ignore seek command: " + mController.getState());
                } else {
                    // The first parameter must be a Long; a missing or differently typed value
                    // throws and is reported through onError.
                    mController.seekTo(((Long) mParameters[0]));
                }
                break;
            default:
                // All eight commands have a case, so this branch runs only for a command without
                // one.
                throw new IllegalArgumentException("Unknown command: " + mCommand);
            }
        } catch (Exception ex) {
            // Exceptions are caught so that a failed command never escapes run; the listener, if
            // there is one, receives the editor and error code 500.
            LOG.log(Level.WARNING, null, ex);
            if (mListener != null) {
                mListener.onError(mVideoEditor, 500);
            }
        }
        // The state is logged again after the command so its effect can be seen.
        LOG.log(Level.INFO, "End to execute command: " + mCommand + ", state: " + mController.getState());
    }

    /**
     * Treats the Stopped, Stopping, Initialized and Idle states as stopped.
     */
    public static boolean isStop(IController controller) {
        return controller.getState().equals(IController$State.Stopped) ||
               controller.getState().equals(IController$State.Stopping) ||
               controller.getState().equals(IController$State.Initialized) ||
               controller.getState().equals(IController$State.Idle);
    }
}
