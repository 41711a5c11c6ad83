/*
 * Inflates the discovery dialog layout into this RelativeLayout and wires its close, sign-in and
 * check-it-out buttons to small forwarding listeners. Those listeners call the callbacks stored on
 * this view. It also paints a cropped background bitmap. setupView must run before
 * setButtonVisibility, because the button fields are filled only there. Each measure pass stores
 * the measured size in static fields shared by every instance, and the next setupView call crops
 * the background to that size; before any measure, the defaults 1080 by 1701 apply.
 */
package com.htc.zero.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.zero.R;
import com.htc.zero.activity.HtcConfigurationHelper;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.BitmapHelper;

/**
 * Discovery View
 */
public class DiscoveryView extends RelativeLayout {

  private static final String TAG = "[" + AppValues.TAG + "][" + DiscoveryView.class.getSimpleName() + "]";

  private Activity mActivity;

  private int mBiMaxPage = 0;
  private HtcRimButton mBtnClose, mBtnSignIn, mBtnSignUp, mBtnCheckItOut;

  /**
   * Static, so a size measured by one DiscoveryView becomes the crop size for any later setupView
   * call, in this instance or another.
   */
  private static int sWidth = 1080;
  private static int sHeight = 1701;

  public DiscoveryView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public DiscoveryView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DiscoveryView(Context context) {
    super(context);
  }

  public void setupView(Activity activity) {
    mActivity = activity;
    LayoutInflater inflater = (LayoutInflater) mActivity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View discovery = inflater.inflate(R.layout.dlg_discover, this, true);
    Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
    if (display != null) {
      Point point = new Point();
      display.getRealSize(point);
      Log.d(TAG, "screen width:" + point.x + ", screen height:" + point.y);
      // Only a real display size of exactly 480 by 854 gets the header top margin from
      // discovery_margin_start. The real size includes system decorations. Landscape 854 by 480,
      // or any other size, keeps the margin set in the layout.
      if (480 == point.x && 854 == point.y) {
        LinearLayout root = (LinearLayout) discovery.findViewById(R.id.discover_header);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) root.getLayoutParams();
        rlp.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.discovery_margin_start);
        root.setLayoutParams(rlp);
      }
    }
    mBtnClose = (HtcRimButton) discovery.findViewById(R.id.discover_close);
    mBtnSignIn = (HtcRimButton) discovery.findViewById(R.id.discover_sign_in);
    // Sign-in gets the theme-derived fill colour with white text, unlike the other buttons.
    mBtnSignIn.setBackgroundColor(com.htc.zero.utils.ThemeColorUtils.getMultiplyColor(mActivity));
    mBtnSignIn.setTextColor(Color.WHITE);
    mBtnSignUp = (HtcRimButton) discovery.findViewById(R.id.discover_sign_up);
    mBtnCheckItOut = (HtcRimButton) discovery.findViewById(R.id.discover_check);
    mBtnClose.setOnClickListener(new OnCloseClickListener(this));
    mBtnSignIn.setOnClickListener(new OnSignInClickListener(this));
    // Sign-up also forwards to the sign-in callback, and it is hidden on the next line.
    mBtnSignUp.setOnClickListener(new OnSignInClickListener(this));
    mBtnSignUp.setVisibility(View.GONE);
    mBtnCheckItOut.setOnClickListener(new OnCheckItOutClickListener(this));
    // Crops the small background drawable using the status bar height and the current static width
    // and height. Those hold the last measured size, or 1080 by 1701 if nothing has been measured
    // yet.
    setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), BitmapHelper.
            getCroppedBitmap(mActivity, R.drawable.discovery_background_small,
                    HtcConfigurationHelper.getStatusBarHeight(mActivity),
                    sWidth, sHeight)));
    TextView title = (TextView) discovery.findViewById(R.id.discover_title);
    TextView description = (TextView) discovery.findViewById(R.id.discover_description);

    title.setText(mActivity.getString(R.string.discovery_title));
    description.setText(mActivity.getString(R.string.discovery_description));
  }

  /**
   * Accepts only positive widths. A spec size of 0 is logged, and sWidth keeps its previous value.
   */
  private void setWidth(int width) {
    if (width > 0) {
      sWidth = width;
    } else {
      Log.e(TAG, "invalid width " + width);
    }
  }

  /**
   * Same rule as setWidth: a non-positive height is logged and sHeight is left unchanged.
   */
  private void setHeight(int height) {
    if (height > 0) {
      sHeight = height;
    } else {
      Log.e(TAG, "invalid height " + height);
    }
  }

  /**
   * position takes a ButtonId constant, and any other value is ignored. Sign-up has no constant,
   * so it cannot be shown through this method.
   */
  public void setButtonVisibility(int position, int visibility) {
    switch (position) {
      case ButtonId.BTN_CLOSE:
        mBtnClose.setVisibility(visibility);
        break;
      case ButtonId.BTN_LOGIN:
        mBtnSignIn.setVisibility(visibility);
        break;
      case ButtonId.BTN_CHECKITOUT:
        mBtnCheckItOut.setVisibility(visibility);
        break;
      default:
        break;
    }
  }

  public class ButtonId {
    public static final int BTN_CLOSE = 0;
    public static final int BTN_LOGIN = 1;
    public static final int BTN_CHECKITOUT = 2;
  }

  /**
   * Read at click time by OnCloseClickListener, so it may be set before or after setupView. While
   * it is null, close clicks do nothing.
   */
  View.OnClickListener mOnCloseClickListener;

  public void setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
    mOnCloseClickListener = onCloseClickListener;
  }

  View.OnClickListener mOnSignInClickListener;

  public void setOnSignInClickListener(View.OnClickListener onSignInClickListener) {
    mOnSignInClickListener = onSignInClickListener;
  }

  View.OnClickListener mOnCheckItOutListener;

  public void setOnCheckItOutClickListener(OnClickListener onCheckItOutListener) {
    mOnCheckItOutListener = onCheckItOutListener;
  }

  /**
   * Returns one more than mBiMaxPage, so 1 while that field keeps its initial 0.
   */
  public int getBiMaxPage() {
    return mBiMaxPage + 1;
  }

  /**
   * Records the spec sizes before normal measuring. They only affect the background crop of the
   * next setupView call, not the background already set.
   */
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    int width = MeasureSpec.getSize( widthMeasureSpec );
    int height = MeasureSpec.getSize( heightMeasureSpec );
    setWidth(width);
    setHeight(height);
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
  }
}
