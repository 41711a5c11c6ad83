package com.htc.cs.identity.googleplus;

import com.google.android.gms.plus.PlusClient;

/**
 * The activity hosting a PlusClientFragment, told when the Google+ client is signed in.
 */
public interface OnSignedInListener {

    void onSignedIn(PlusClient client);
}
