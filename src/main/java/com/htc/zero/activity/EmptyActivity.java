/*
 * Activity with no behavior of its own beyond the platform Activity.
 */
package com.htc.zero.activity;

import android.app.Activity;

public class EmptyActivity extends Activity {
}
