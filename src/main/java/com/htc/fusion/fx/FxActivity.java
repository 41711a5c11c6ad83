package com.htc.fusion.fx;

import android.app.Activity;

/**
 * Base of the activities that host a Fusion scene.
 */
public class FxActivity extends Activity {
}
