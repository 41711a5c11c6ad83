// Stand-in for the Tencent Open SDK: IUiListener, told how a QQ UI request (login) ended.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

    void onComplete(JSONObject values);

    void onError(UiError e);

    void onCancel();
}
