// Stand-in for the HTC platform SDK (lib1.theme): NavBarColorUtil, colours the navigation bar for the theme.
package com.htc.lib1.theme;

import android.graphics.Color;
import android.view.Window;

public class NavBarColorUtil {

    public static void setNavBarBkg(Window window) {
        if (window != null) {
            window.setNavigationBarColor(Color.BLACK);
        }
    }
}
