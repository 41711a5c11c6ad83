package com.htc.cs.identity;

/**
 * IdentityAuthenticatorHandler under the name its implementers use.
 */
public interface AuthenticationHandler extends IdentityAuthenticatorHandler {
}
