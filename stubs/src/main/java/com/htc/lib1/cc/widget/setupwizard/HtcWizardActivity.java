// Stand-in for the HTC Common Control SDK: HtcWizardActivity, a set-up wizard page with a title, a content area and back/next footer.
package com.htc.lib1.cc.widget.setupwizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.lib1.cc.util.HtcWrapConfigurationUtil;

public class HtcWizardActivity extends Activity {
    private LinearLayout mRoot;
    private TextView mTitle;
    private ProgressBar mProgress;
    private FrameLayout mContent;
    private LinearLayout mFooter;
    private Button mBackBtn;
    private Button mNextBtn;
    private float mFontScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHtcFontscale();
        mRoot = new LinearLayout(this);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(this);
        mTitle.setTextAppearance(android.R.style.TextAppearance_Large);
        mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.GONE);
        mContent = new FrameLayout(this);
        mFooter = new LinearLayout(this);
        mFooter.setOrientation(LinearLayout.HORIZONTAL);
        mBackBtn = new Button(this);
        mBackBtn.setText(android.R.string.cancel);
        mNextBtn = new Button(this);
        mNextBtn.setText(android.R.string.ok);
        mFooter.addView(mBackBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mFooter.addView(mNextBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mRoot.addView(mTitle);
        mRoot.addView(mProgress);
        mRoot.addView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        mRoot.addView(mFooter);
        setContentView(mRoot);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkHtcFontscaleChanged();
    }

    protected void applyHtcFontscale() {
        HtcWrapConfigurationUtil.applyHtcFontscale(this);
        mFontScale = getResources().getConfiguration().fontScale;
    }

    protected void checkHtcFontscaleChanged() {
        if (HtcWrapConfigurationUtil.checkHtcFontscaleChanged(this, mFontScale)) {
            recreate();
        }
    }

    public void setTitleText(int resId) {
        mTitle.setText(resId);
    }

    public void setSubContentView(int layoutResId) {
        mContent.removeAllViews();
        getLayoutInflater().inflate(layoutResId, mContent, true);
    }

    public void hideFooter(boolean hide) {
        mFooter.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void hideProgress(boolean hide) {
        mProgress.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setBackBtnOnClickListener(View.OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
    }

    public void setNextBtnOnClickListener(View.OnClickListener listener) {
        mNextBtn.setOnClickListener(listener);
    }
}
