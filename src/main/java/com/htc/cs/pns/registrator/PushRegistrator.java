package com.htc.cs.pns.registrator;

/**
 * Registrator under the name the provider registrators implement.
 */
public interface PushRegistrator extends Registrator {
}
