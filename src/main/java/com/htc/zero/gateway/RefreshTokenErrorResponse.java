/*
 * Error body of the token call; code is an Integer, so a missing field stays null, which the
 * caller treats as a plain failure.
 */
package com.htc.zero.gateway;

class RefreshTokenErrorResponse {
    Integer                   code;
}
