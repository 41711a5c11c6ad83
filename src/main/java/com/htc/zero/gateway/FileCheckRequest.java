/*
 * JSON body for the check call, serialized by Gson as a list under files.
 */
package com.htc.zero.gateway;

import java.util.ArrayList;

class FileCheckRequest {
    ArrayList<FileCheckRequestFile> files;
}
