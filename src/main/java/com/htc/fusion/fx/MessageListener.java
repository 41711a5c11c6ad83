package com.htc.fusion.fx;

/**
 * Base of the message listeners.
 */
public abstract class MessageListener<T> implements IMessageListener<T> {
}
