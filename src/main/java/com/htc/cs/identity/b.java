package com.htc.cs.identity;

/**
 * IdentityAuthenticatorHandler under the name its implementers use.
 */
public interface b extends IdentityAuthenticatorHandler {
}
