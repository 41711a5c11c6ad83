package com.htc.cs.identity.property;

/**
 * One source of identity properties. A null answer means "not set here", so the next adapter is
 * asked.
 */
public interface PropertyAdapter {

    Boolean enableProvisioning();

    String getFallbackBaseUri();

    Boolean enableStrictMode();

    Boolean enableDebugMenu();

    Boolean enableSystemExceptionHandler();

    Boolean recordServerVersion();

    Boolean enableFacebookLogin();

    Boolean enableGoogleLogin();

    Boolean enableSinaLogin();

    Boolean enableQQLogin();

    Boolean pretendFirstLogin();

    String getHttpAuthHost();

    String getHttpAuthRealm();

    String getHttpAuthUsername();

    String getHttpAuthPassword();

    String getFallbackCountryCode();

    String getFallbackVasBaseUri();
}
