/*
 * One server answer per checked file, parsed by Gson; entries with an empty id are ignored by the
 * caller.
 */
package com.htc.zero.gateway;

class FileCheckResponse {
    String      id;
    String      hash;
    int         status;
    String      url;
}
