/*
 * Server answer to the create call; xid links it back to the local item, whose server id is then
 * set from id.
 */
package com.htc.zero.gateway;

class FileCreateResponse {
    String      id;
    String      xid;
}
