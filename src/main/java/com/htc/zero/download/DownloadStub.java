/*
 * Declares an empty package-private class in the download package, with no members.
 */
package com.htc.zero.download;

class DownloadStub {

}
