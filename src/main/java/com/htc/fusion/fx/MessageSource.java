/*
 * Delivers each raised message to every registered listener, in the order they were registered.
 */
package com.htc.fusion.fx;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Raises each message to every listener added, in the order they were added.
 */
public class MessageSource<T> implements IMessageSource<T> {

    private final CopyOnWriteArrayList<IMessageListener<T>> mListeners = new CopyOnWriteArrayList<IMessageListener<T>>();

    @Override
    public void addListener(IMessageListener<T> listener) {
        // Registering the same listener twice keeps one entry, so it receives each message once.
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(IMessageListener<T> listener) {
        mListeners.remove(listener);
    }

    public void raiseMessage(T msg) {
        // The iteration walks a snapshot, so listeners added or removed during delivery take
        // effect from the next message.
        for (IMessageListener<T> listener : mListeners) {
            listener.onMessageReceived(msg);
        }
    }
}
