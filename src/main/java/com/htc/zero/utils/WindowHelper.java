/*
 * Null-safe helpers that switch an activity window between fullscreen and normal layout and show
 * or hide the navigation bar. showFullscreen sets window flags and decor view system UI flags
 * together, and treats the navigation bar as a separate choice. setSystemBarVisibility changes
 * only the hide-navigation flag on a given view, and getDecorView supplies such a view from an
 * activity.
 */
package com.htc.zero.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowHelper {
    
    public static void showFullscreen(Activity activity, boolean showFull, boolean showNavigation) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            Log.w("WindowHelper", "[showFullscreen] Can't get Activity Window");
        } else {
            View decorView = window.getDecorView();
            if (decorView == null) {
                Log.w("WindowHelper", "[showFullscreen] Can't get Decor View");
            } else {
                Log.d("WindowHelper", "[showFullscreen] showFull " + showFull);
                // Starts from the current flags, so bits unrelated to fullscreen and navigation
                // are kept.
                int oldVisibility = decorView.getSystemUiVisibility();
                int visibility = oldVisibility;
                if (showFull) {
                    // FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN are swapped as a pair, so only
                    // one of them is set at a time.
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    visibility |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                 | View.SYSTEM_UI_FLAG_IMMERSIVE
                                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // Leaving fullscreen clears the same three layout and immersive bits that
                    // entering fullscreen sets.
                    visibility &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                }
                
                // Applied after the fullscreen branch. For example, showFull false with
                // showNavigation false clears the layout bits but still leaves the navigation bar
                // hidden.
                if (showNavigation) {
                    visibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                } else {
                    visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                
                decorView.setSystemUiVisibility(visibility);
                Log.d("WindowHelper", "[showFullscreen] Before setup visibility " + oldVisibility + ", after setup visibility " + visibility + ", view " + decorView.getSystemUiVisibility());
            }
        }
    }
    
    public static View getDecorView(Activity activity) {
        // Stays null when the activity or its window is missing.
        View decorView = null;
        if (activity == null) {
            Log.w("WindowHelper", "[getDecorView] Activity is null.");
        } else {
            Window window = activity.getWindow();
            if (window != null) {
                decorView = window.getDecorView();
            }
        }
        return decorView;
    }
    
    public static void setSystemBarVisibility(View decorView, boolean visiable) {
        if (decorView == null) {
            Log.w("WindowHelper", "[setSystemUiVisibility] View is null.");
        } else {
            int oldVisibility = decorView.getSystemUiVisibility();
            int visibility = oldVisibility;
            if (visiable) {
                visibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            } else {
                visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            
            // Skips the call when the flag is already in the wanted state, for example when hiding
            // a bar that is already hidden.
            if (oldVisibility != visibility) {
                decorView.setSystemUiVisibility(visibility);
                Log.d("WindowHelper", "[setupSystemBarByView] Before setup visibility " + oldVisibility + ", after setup visibility " + visibility + ", view " + decorView.getSystemUiVisibility());
            } else {
                Log.d("WindowHelper", "[setupSystemBarByView] Same visibility, skip.");
            }
        }
        
    }
    
}
