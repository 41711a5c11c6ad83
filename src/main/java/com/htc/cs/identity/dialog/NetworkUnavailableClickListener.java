package com.htc.cs.identity.dialog;

/**
 * ClickListener of the NetworkUnavailableDialog, as the add-account activity names it.
 */
public interface NetworkUnavailableClickListener extends OnNetworkUnavailableClickListener {
}
