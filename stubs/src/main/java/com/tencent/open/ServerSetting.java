// Stand-in for the Tencent Open SDK: ServerSetting, the URLs of the QQ web login (1 = redirect, 2 = authorize page); here on the login replacement's placeholder host.
package com.tencent.open;

import android.content.Context;

public class ServerSetting {

    private static final ServerSetting sInstance = new ServerSetting();

    public static ServerSetting getInstance() {
        return sInstance;
    }

    public String getSettingUrl(Context context, int which) {
        return which == 1 ? "auth://tauth.qq.example/" : "https://openmobile.qq.example/oauth2.0/m_authorize?";
    }
}
