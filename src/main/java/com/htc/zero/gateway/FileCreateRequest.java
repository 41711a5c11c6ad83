/*
 * JSON body for the create call: the list of files to register, serialized by Gson under files.
 */
package com.htc.zero.gateway;

import java.util.ArrayList;

class FileCreateRequest {
    ArrayList<FileCreateRequestFile> files;
}
