package com.htc.zero.gateway;

/**
 * Answer of a collaboration request that returns the collaboration as the server holds it
 * (create, invite): its server data, an error, or a server message (4 server error, 5 upgrade
 * required, 6 account banned).
 */
public interface CollaborationDataListener {

    void onComplete(String serverData);

    void onError(int errorCode, String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
