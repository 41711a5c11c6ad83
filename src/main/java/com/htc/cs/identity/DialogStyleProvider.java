package com.htc.cs.identity;

/**
 * An activity that gives the platform resources its dialogs are styled with. Implementers name
 * the method either getIdentityPlatformSpecificResources or getPlatformSpecificResources; the
 * dialogs ask for getDialogStyle. Each default answers with the other name, so an implementer
 * overrides one of the two.
 */
public interface DialogStyleProvider {

    default IdentityPlatformSpecificResources getIdentityPlatformSpecificResources() {
        return getPlatformSpecificResources();
    }

    default IdentityPlatformSpecificResources getPlatformSpecificResources() {
        return getIdentityPlatformSpecificResources();
    }

    default IdentityPlatformSpecificResources getDialogStyle() {
        return getIdentityPlatformSpecificResources();
    }
}
