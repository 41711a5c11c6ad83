package com.htc.cs.pns.registrator;

import com.htc.cs.pns.PushProvider;
import com.htc.cs.pns.RegistrationCredentials;
import com.htc.cs.pns.exception.RegistrationFailedException;
import com.htc.cs.pns.exception.UnregistrationFailedException;

/**
 * Registers this client with one push provider and the PNS server.
 */
public interface Registrator {

    RegistrationCredentials register() throws RegistrationFailedException;

    void update() throws RegistrationFailedException;

    void unregister() throws UnregistrationFailedException;

    PushProvider getProvider();
}
