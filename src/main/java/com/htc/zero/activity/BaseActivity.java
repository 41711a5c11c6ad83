/*
 * Base activity that, after the platform onCreate, sets the window's navigation bar background
 * through NavBarColorUtil.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.os.Bundle;

import com.htc.lib1.theme.NavBarColorUtil;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavBarColorUtil.setNavBarBkg(this.getWindow());

	}
}
