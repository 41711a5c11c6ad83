package com.htc.cs.comm.app;

/**
 * Cancel listener of the Google sign-in progress dialog: back in its activity.
 */
public class ProgressDialogFragment extends ProgressDialogCancelListener {
}
