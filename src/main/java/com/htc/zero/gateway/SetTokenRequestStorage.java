/*
 * Inner storage object of the token request; Gson uses the field names as the JSON keys.
 */
package com.htc.zero.gateway;

class SetTokenRequestStorage {
    String      name;
    String      client_id;
    String      authcode;
}
