package com.htc.fusion.fx;

/**
 * Receives the messages of the sources it is added to.
 */
public interface IMessageListener<T> {
    void onMessageReceived(T msg);
}
