package com.htc.cs.pns;

/**
 * A push client component that knows the platform's resources.
 */
public interface PnsPlatformSpecificResourcesProvider {

    PnsPlatformSpecificResources getPnsPlatformSpecificResources();
}
