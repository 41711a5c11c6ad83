/*
 * Test launcher that builds one intent carrying a fixed video file URI in the "data" extra and a
 * hyperlapse action, then lets three buttons send it to AccApp, FfmpegApp or DispatcherActivity.
 */
package com.htc.trimslow.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.htc.trimslow.R;

public class MainActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.xml.testpage);

		String testVideo = Environment.getExternalStorageDirectory() + "/DCIM/100MEDIA/VIDEO0001.mp4";
		Uri testUri = Uri.parse("file://" + testVideo);

		// All three buttons share this one intent; each click calls setClass on it before
		// starting, so each launch uses the target of the last click.
		final Intent intent = new Intent();
		intent.putExtra("data", testUri.toString());
		intent.setAction("com.htc.trimslow.intent.action.HYPERLAPSE");

		Button testButton = (Button) findViewById(R.id.button1);
		testButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent.setClass(MainActivity.this, AccApp.class);
				startActivity(intent);
			}

		});

		testButton = (Button) findViewById(R.id.button2);
		testButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent.setClass(MainActivity.this, FfmpegApp.class);
				startActivity(intent);
			}

		});

		testButton = (Button) findViewById(R.id.button3);
		testButton.setOnClickListener(new DispatchClickListener(this, intent));

	}
}
