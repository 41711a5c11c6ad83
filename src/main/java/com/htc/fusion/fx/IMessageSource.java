package com.htc.fusion.fx;

/**
 * Raises messages to the listeners added to it.
 */
public interface IMessageSource<T> {
    void addListener(IMessageListener<T> listener);
    void removeListener(IMessageListener<T> listener);
}
