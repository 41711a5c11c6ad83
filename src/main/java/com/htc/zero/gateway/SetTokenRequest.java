/*
 * Wraps the token fields in a nested storage object, so Gson emits them under a storage key; name
 * takes the value from the type's getValue.
 */
package com.htc.zero.gateway;

class SetTokenRequest {
    SetTokenRequestStorage   storage;

    SetTokenRequest(ClientIdGateway.StorageType type, String client_id, String authcode) {
        storage = new SetTokenRequestStorage();
        storage.name = type.getValue();
        storage.client_id = client_id;
        storage.authcode = authcode;
    }
}
