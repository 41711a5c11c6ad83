/*
 * Watches the login WebView's navigations. When a URL starts with the settings URL for index 1,
 * which is the redirect_uri AccountAuthActivity sends, it puts Util.c(url) as a string under
 * key_response, sets RESULT_OK and finishes the activity.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.open.ServerSetting;
import com.tencent.open.Util;

class LoginWebViewClient extends WebViewClient {
    private final AccountAuthActivity activity;
    
    LoginWebViewClient(AccountAuthActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        boolean isOverUrlLoading = false;
        if (url.startsWith(ServerSetting.getInstance().getSettingUrl(activity, 1))){
            Intent intent = new Intent();
            intent.putExtra("key_response", Util.c(url).toString());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            isOverUrlLoading = true;
        }        
        // Returning false lets the WebView load every other URL itself.
        return isOverUrlLoading;   
    }
}
