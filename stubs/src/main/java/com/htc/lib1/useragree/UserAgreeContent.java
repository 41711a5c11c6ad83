// Stand-in for the HTC platform SDK (lib1.useragree): UserAgreeContent, the text of the usage-data agreement.
package com.htc.lib1.useragree;

public class UserAgreeContent {
    final String mContent;

    public UserAgreeContent(String content) {
        mContent = content;
    }
}
