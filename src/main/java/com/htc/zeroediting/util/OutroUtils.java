/*
 * Computes pixel sizes, positions, colors and font sizes for an outro layout from reference values
 * laid out for a 1920-pixel-wide frame. The constructor opens a context for another package, then
 * processvalue picks a divisor and scale rate from the width, or from the export flag, and divides
 * every reference coordinate by that divisor. Results are left in public fields that callers read
 * after construction. Nothing is recomputed later, so each output size needs its own instance.
 */
package com.htc.zeroediting.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.Log;

import com.htc.zeroediting.R;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;

public class OutroUtils {

    /**
     * Divisor applied to every reference value: 1 keeps them as they are, and 1.5 shrinks them to
     * two thirds.
     */
    private float factor = 1.0f;
// { variables for positions settings //
    public int EVENT_VIEW_COLOR;
    public int DATE_VIEW_COLOR;

    public int EventWdith;
    public int EventHeight;
    public int EVENT_VIEW_X_position;
    public int EVENT_VIEW_Y_position;
    /**
     * Reference values in pixels for a 1920-wide frame; for example, the HD divisor 1.5 turns the
     * width of 1680 into 1120.
     */
    private final int FHD_EVENT_VIEW_WIDTH = 1680;
    private final int FHD_EVENT_VIEW_HEIGHT = 280;
    private final int FHD_EVENT_VIEW_X_position = 120;
    private final int FHD_EVENT_VIEW_Y_position = 366;

    public int DATE_VIEW_Y_position;
    public int DATE_VIEW_Y_position_offset;
    private final int FHD_DATE_VIEW_Y_position_offset = -8;

    /**
     * Despite the name, each of these Points holds both the x and the y coordinate.
     */
    public Point FILM_VIEW_X_position;
    private final int FHD_FILM_VIEW_X_position = 1170;
    private final int FHD_FILM_VIEW_Y_position = 859;

    public Point ZOE_VIEW_X_position;
    private final int FHD_ZOE_VIEW_X_position = 1534;
    private final int FHD_ZOE_VIEW_Y_position = 840;

    public Point ZOE_ICON_VIEW_X_position;
    private final int FHD_ZOE_ICON_VIEW_X_position = 1445;
    private final int FHD_ZOE_ICON_VIEW_Y_position = 828;
    
// { variables for font size settings //
    public float EVENT_VIEW_FONT;
    public float DATE_VIEW_FONT;
    public Point Display;
    public int mWidth;
    public int mHeight;
    public float scalerate;
    /**
     * Each scale rate is the reciprocal of the divisor used with it: 1/1.5 = 0.6666667, 1/2 = 0.5
     * and 1/2.25 = 0.44444445.
     */
    private final float FHD_scalerate = 1.0f;
    private final float HD_scalerate = 0.6666667f;
    private final float QHD_scalerate = 0.5f;
    private final float FWVGA_scalerate = 0.44444445f;
    private final float HD_EXPORT_scalerate = 0.6666667f;
    
// }
    private String TAG = "OutroUtils";
    /**
     * Colors and dimensions are read through this context rather than the caller's, so they come
     * from the resources of the named package.
     */
    private Context mPackageContext = null;
    
    public OutroUtils(Context c, int Width, int Height, boolean IsExport) {
        mWidth = Width;
        mHeight = Height;
        try {
            mPackageContext = c.createPackageContext(ZeroEditingPublicResource.PACKAGE_NAME, Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Must run after the package context is assigned, because every branch of processvalue
        // reads resources through it.
        processvalue(IsExport);
    }

    private void processvalue(boolean IsExport) {
        // In export mode the width is ignored and the HD divisor is always used.
        if(!IsExport){
            // Only these exact widths are matched; any other width, such as 1366, falls to the
            // default branch.
            switch(mWidth){
                case 1920: // FHD
                    factor = 1.0f;
                    EVENT_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.dark_primaryfont_color);
                    DATE_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.dark_secondaryfont_color);
                    scalerate = FHD_scalerate;
                break;

                case 1280: // HD
                    factor = 1.5f;
                    EVENT_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.white);
                    DATE_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.dark_secondaryfont_color);
                    scalerate = HD_scalerate;
                break;

                case 960: // QHD
                    factor = 2.0f;
                    EVENT_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.white);
                    DATE_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.dark_secondaryfont_color);
                    scalerate = QHD_scalerate;
                break;

                case 854: // FWVGA
                    Log.d(TAG, "FWVGA");
                    factor = 2.25f;
                    EVENT_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.white);
                    DATE_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.dark_secondaryfont_color);
                    scalerate = FWVGA_scalerate;
                break;        

                // Uses the same divisor and scale rate as the 1920 case, but a white event color
                // instead of the dark primary color.
                default:
                    // default uses the FHD sizes
                    factor = 1.0f;
                    EVENT_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.white);
                    DATE_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.dark_secondaryfont_color);
                    scalerate = FHD_scalerate;
                break;
            }
        }else{
            // For example, an export at width 1920 still gets EventWdith 1680/1.5 = 1120.
            factor = 1.5f;
            EVENT_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.white);
            DATE_VIEW_COLOR = mPackageContext.getResources().getColor(R.color.dark_secondaryfont_color);
            scalerate = HD_EXPORT_scalerate;
        }
        

        // all values are based on FHD and divided by factor to adjust them
        EVENT_VIEW_FONT = mPackageContext.getResources().getDimension(R.dimen.fixed_video_highlight_01);
        DATE_VIEW_FONT = mPackageContext.getResources().getDimension(R.dimen.fixed_darklist_secondary_m);
        
        // The int cast truncates: 280/1.5 = 186.67 gives EventHeight 186, and 1680/2.25 = 746.67
        // gives 746.
        EventWdith = (int)((float)FHD_EVENT_VIEW_WIDTH / factor);
        EventHeight = (int)((float)FHD_EVENT_VIEW_HEIGHT / factor);
        
        EVENT_VIEW_X_position = (int)((float)FHD_EVENT_VIEW_X_position / factor);
        EVENT_VIEW_Y_position = (int)((float)FHD_EVENT_VIEW_Y_position / factor);
        // A negative value truncates toward zero: -8/1.5 = -5.33 gives -5, and -8/2.25 = -3.56
        // gives -3.
        DATE_VIEW_Y_position_offset = (int)((float)FHD_DATE_VIEW_Y_position_offset / factor);
        
        // With the HD divisor this Point becomes (780, 572), since 859/1.5 = 572.67 is truncated.
        FILM_VIEW_X_position = new Point((int) ((float) FHD_FILM_VIEW_X_position / factor),(int) ((float) FHD_FILM_VIEW_Y_position / factor));
        ZOE_VIEW_X_position = new Point((int) ((float) FHD_ZOE_VIEW_X_position / factor), (int) ((float) FHD_ZOE_VIEW_Y_position / factor));
        ZOE_ICON_VIEW_X_position = new Point((int) ((float) FHD_ZOE_ICON_VIEW_X_position / factor),(int) ((float) FHD_ZOE_ICON_VIEW_Y_position / factor));
        // Display keeps the raw, unscaled dimensions passed to the constructor.
        Display = new Point(mWidth,mHeight);
        
        Log.d(TAG, "Z EventWdith = " + EventWdith + " EventHeight = " + EventHeight);
        Log.d(TAG, "Z EVENT_VIEW_X_position = " + EVENT_VIEW_X_position + " EVENT_VIEW_Y_position = " + EVENT_VIEW_Y_position
                + " DATE_VIEW_Y_position = " + DATE_VIEW_Y_position);
        Log.d(TAG, "Z EVENT_VIEW_FONT = " + EVENT_VIEW_FONT + " DATE_VIEW_FONT = " + DATE_VIEW_FONT
                + " DATE_VIEW_Y_position_offset = " + DATE_VIEW_Y_position_offset);
        Log.d(TAG, "Z FILM_VIEW_X_position = " + FILM_VIEW_X_position.x + " y = "
                + FILM_VIEW_X_position.y);
        Log.d(TAG, "Z ZOE_VIEW_X_position = " + ZOE_VIEW_X_position.x + " y = "
                + ZOE_VIEW_X_position.y);
        Log.d(TAG, "Z ZOE_ICON_VIEW_X_position = " + ZOE_ICON_VIEW_X_position.x + " y = "
                + ZOE_ICON_VIEW_X_position.y);
        Log.d(TAG, "Z scalerate = " + scalerate);
    } 
}
