package com.htc.cs.identity.dialog;

/**
 * ClickListener of the NetworkUnavailableDialog, as the add-account helper names it.
 */
public interface OnNetworkUnavailableClickListener extends ClickListener {
}
