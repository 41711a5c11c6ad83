/*
 * Callbacks of a profile request: the parsed profile, an error code and text, or a server message.
 */
package com.htc.zero.gateway;

import com.htc.zero.cls.ProfileItem;

/**
 * Result of a profile request.
 */
public interface ProfileListener {

    void onComplete(ProfileItem profile);

    void onError(int errorCode, String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
