package com.htc.cs.identity.dialog;

/**
 * ClickListener of the NetworkUnavailableDialog, as the term and newsletter activities name it.
 */
public interface NetworkUnavailableDialogListener extends OnNetworkUnavailableClickListener {
}
