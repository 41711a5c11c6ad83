/*
 * Shows a full-screen, title-less WebView that loads an authorization page built from the action
 * and parameter Bundle in the starting Intent. onCreate builds the URL with getUrl and then loads
 * it. LoginWebViewClient ends the activity with a result when the page navigates to the redirect
 * URL, and the back key ends it with RESULT_CANCELED.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tencent.open.ServerSetting;
import com.tencent.open.Util;

public class AccountAuthActivity extends Activity {
	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mWebView = new WebView(this);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		mWebView.setLayoutParams(layoutParams);
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new LoginWebViewClient(this));
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSavePassword(false);
		webSettings.setJavaScriptEnabled(true);
		
		setContentView(mWebView);

		Intent intent = getIntent();
		String action = intent.getStringExtra("key_action");
        // key_params must be present, because getUrl writes into this Bundle without a check.
        Bundle params = intent.getBundleExtra("key_params"); 
        //get login url
        String url = getUrl(action, params);
        
        mWebView.loadUrl(url);
	}
	
    /**
     * Puts display=mobile into params in place for every action. Only action_login and action_pay
     * get the token and device fields and a URL: the settings URL for index 2 followed by
     * Util.a(params). Any other action returns an empty string.
     */
    private String getUrl(String action, Bundle params){
        
        params.putString("display", "mobile");
        StringBuilder urlBuilder = new StringBuilder();
        if("action_login".equals(action) || "action_pay".equals(action)){
            params.putString("response_type", "token");
            // This redirect target is the prefix LoginWebViewClient tests with startsWith, so both
            // must use index 1.
            params.putString("redirect_uri", ServerSetting.getInstance().getSettingUrl(this, 1));
            
            params.putString("cancel_display", "1");
            params.putString("switch", "1");
            params.putString("browser_error", "1");
            params.putString("sdkp", "a");
            params.putString("sdkv", "1.7");
            params.putString("status_userip", Util.a());
            params.putString("status_os", Build.VERSION.RELEASE);
            params.putString("status_version", Build.VERSION.SDK);
            params.putString("status_machine", Build.MODEL);
            
            urlBuilder.append(ServerSetting.getInstance().getSettingUrl(this, 2));
            urlBuilder.append(Util.a(params));
        }
        return urlBuilder.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        switch (keyCode) {
        // Finishes with no result data and returns true, so the key is consumed.
        case KeyEvent.KEYCODE_BACK:
            setResult(Activity.RESULT_CANCELED, null);
            finish();
            break;
        default:
            returnValue = super.onKeyDown(keyCode, event);
            break;
        }
        return returnValue;
    }

	
}
