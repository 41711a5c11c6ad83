package com.htc.zero.gateway;

import com.htc.zero.library.collaborate.CollaborateEvent;

import java.util.List;

/**
 * Result of a collaboration lookup (getCollaborationById): the events, a failure, or a server
 * message (4 server error, 5 upgrade required, 6 account banned).
 */
public interface CollaborationLookupListener {

    void onListReady(List<CollaborateEvent> list);

    void onListFail();

    void onServerMessage(int serverCode, String serverMessage);
}
