package com.htc.cs.identity.dialog;

/**
 * Told which button of the NetworkUnavailableDialog was pressed.
 */
public interface ClickListener {

    void onClick(NetworkUnavailableDialog dialog, int which);
}
