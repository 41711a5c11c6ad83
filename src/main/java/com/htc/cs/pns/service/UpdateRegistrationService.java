/*
 * Binds the update-registration service base class to this application's platform components and
 * resources. It does this through the two overrides below.
 */
package com.htc.cs.pns.service;

import com.htc.cs.GepPnsPlatformSpecificAppComponents;
import com.htc.cs.GepPnsPlatformSpecificResources;
import com.htc.cs.pns.PnsPlatformSpecificAppComponents;
import com.htc.cs.pns.PnsPlatformSpecificResources;

/**
 * The service of action com.htc.cs.pushclient.UPDATE, with this application's components and
 * resources.
 */
public class UpdateRegistrationService extends AbstractUpdateRegistrationService {

    public UpdateRegistrationService() {
        // The string passed up is the name given to the base service.
        super("UpdateRegistrationService");
    }

    @Override
    public PnsPlatformSpecificAppComponents getPnsPlatformSpecificAppComponents() {
        // Each call returns whatever the static get() gives.
        return GepPnsPlatformSpecificAppComponents.get();
    }

    @Override
    public PnsPlatformSpecificResources getPnsPlatformSpecificResources() {
        return GepPnsPlatformSpecificResources.get();
    }
}
