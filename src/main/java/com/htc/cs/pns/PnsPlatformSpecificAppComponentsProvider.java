package com.htc.cs.pns;

/**
 * A push client component that knows the platform's component classes.
 */
public interface PnsPlatformSpecificAppComponentsProvider {

    PnsPlatformSpecificAppComponents getPnsPlatformSpecificAppComponents();
}
