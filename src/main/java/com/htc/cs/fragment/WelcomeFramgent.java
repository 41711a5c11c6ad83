/*
 * Builds a welcome screen for a WizardActivity that shows a row of third-party sign-in buttons
 * picked from a login-options value and, below them, a legal-tips line with clickable links. The
 * options value goes into the fragment arguments in newInstance, and setupLayout reads it back
 * each time the view is built. The layout is built when the view is first created and again on
 * every configuration change. The fragment only works while attached, since the layout code reads
 * the cached activity and helper set in onAttach.
 */
package com.htc.cs.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.cs.R;
import com.htc.cs.activity.WizardActivity;
import com.htc.cs.comm.app.LoggableFragment;
import com.htc.cs.identity.AddAccountActivityHelper;
import com.htc.cs.identity.LegalTipsPrivacyClickableSpan;
import com.htc.cs.identity.LegalTipsTosClickableSpan;
import com.htc.lib1.cc.widget.HtcRimButton;

public class WelcomeFramgent extends LoggableFragment {

    /**
     * Cached host activity, set in onAttach and cleared in onDetach; the layout and title code
     * read it, so they need the fragment to be attached.
     */
    private WizardActivity mActivity;
    private AddAccountActivityHelper mActivityHelper;
    private TextView mTextLegalTips;

    /**
     * True when at least one sign-in row was made visible in the last layout pass; setupLegalSpan
     * shows the legal tips only in that case.
     */
    private boolean mShowLegalTips;

    /**
     * The options value is kept in the arguments Bundle, not in a field, so the fragment framework
     * keeps it when it recreates the fragment.
     */
    public static WelcomeFramgent newInstance(int loginOptions) {

        WelcomeFramgent fragment = new WelcomeFramgent();

        // Supply additional fragment args.
        Bundle args = new Bundle();
        args.putInt("loginOptions", loginOptions);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rejects any other host at attach time, so later code can use WizardActivity-only calls
        // such as getActivityHelper and setTitleText without checks.
        if (!(activity instanceof WizardActivity)) {
            throw new IllegalStateException("'WelcomeFragment' only works on 'WizardActivity' or its subclasses.");
        }
        mActivity = (WizardActivity)activity;
        mActivityHelper = mActivity.getActivityHelper();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLogger.verbose("onCreateView: container = ", container, ", savedInstanceState = ", savedInstanceState);
        return setupLayout(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not once, so the title is set again after the user comes back from
        // another wizard step.
        mActivity.setTitleText(R.string.label_htc_account);
    }

    /**
     * Rebuilds the layout so that the views are adjusted to the new configuration.
     *
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The root view came from setupLayout; it is cleared and a freshly inflated layout is
        // added as its child, with a null state because nothing is restored here.
        ViewGroup view = (ViewGroup) getView();
        view.removeAllViews();
        view.addView(setupLayout(LayoutInflater.from(mActivity), view, null));
    }

    private View setupLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_fragment_welcome, container, false);

        int loginOptions = getArguments().getInt("loginOptions");
        mLogger.verbose(mActivity.getActivityHelper().parseLoginOptions(loginOptions));

        boolean introTextVisibility = setupIntroText(view);
        // Reset before the rows are set up so that a rebuild after a configuration change does not
        // keep a value from the previous layout.
        mShowLegalTips = false;

        // Login option flags: 8 = Google, 4 = Facebook, 2 = Sina, 16 = QQ
        mShowLegalTips |= setupSignInGoogle(view,
                mActivityHelper.checkFlag(loginOptions, 8),
                introTextVisibility && !mShowLegalTips);
        // The compound |= always calls the setup method, so every row is set up, and hidden rows
        // are set to GONE even when an earlier row is already visible.
        mShowLegalTips |= setupSignInFacebook(view,
                mActivityHelper.checkFlag(loginOptions, 4));
        // Sina gets the extra top margin only when the intro text is shown and neither Google nor
        // Facebook is visible. For example, if checkFlag reports only 2 and 16 and the intro is
        // shown, Sina gets the margin, QQ is shown, and the legal tips appear.
        mShowLegalTips |= setupSignInSina(view,
                mActivityHelper.checkFlag(loginOptions, 2),
                introTextVisibility && !mShowLegalTips);
        mShowLegalTips |= setupSignInQQ(view,
                mActivityHelper.checkFlag(loginOptions, 16));
        // Must run after all four rows, because it reads the combined mShowLegalTips value.
        setupLegalSpan(view);
        return view;
    }

    private boolean setupIntroText(View view) {
        // Defaults to false, so the intro text stays hidden unless the launching intent sets this
        // extra.
        boolean showIntroText = mActivityHelper.getBooleanIntentExtra("com.htc.cs.identity.SHOW_INTRO_TEXT", false);
        view.findViewById(R.id.txt_intro_htc_account).setVisibility(showIntroText ? View.VISIBLE : View.GONE);
        return showIntroText;
    }

    private boolean setupSignInSina(View view, boolean visibility, boolean needLegalTipsMargin) {
        View layout = view.findViewById(R.id.layout_sign_in_sina);
        if (visibility) {
            layout.setVisibility(View.VISIBLE);
            ((HtcRimButton)view.findViewById(R.id.txt_sign_in_sina_account)).setButtonBackgroundResource(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);
            ((HtcRimButton)view.findViewById(R.id.btn_sign_in_sina_account)).getBackground().mutate().setColorFilter(getResources().getColor(R.color.btn_sina_bkg), PorterDuff.Mode.SRC_ATOP);
            ((HtcRimButton)view.findViewById(R.id.btn_sign_in_sina_account_logo)).setButtonBackgroundResource(R.drawable.icon_btn_sina, R.drawable.icon_btn_sina, R.drawable.icon_btn_sina);
            if (needLegalTipsMargin) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                // The margin is changed in place on the existing layout params. When no margin is
                // needed, the value from the layout resource is left as it is.
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_xs_2);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
        // Returns the visibility flag it was given, so the caller can OR it into mShowLegalTips.
        return visibility;
    }

    private boolean setupSignInQQ(View view, boolean visibility) {
        View layout = view.findViewById(R.id.layout_sign_in_qq);
        if(visibility) {
            layout.setVisibility(View.VISIBLE);
            ((HtcRimButton)view.findViewById(R.id.txt_sign_in_qq_account)).setButtonBackgroundResource(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);
            ((HtcRimButton)view.findViewById(R.id.btn_sign_in_qq_account)).getBackground().mutate().setColorFilter(getResources().getColor(R.color.btn_qq_bkg), PorterDuff.Mode.SRC_ATOP);
            ((HtcRimButton)view.findViewById(R.id.btn_sign_in_qq_account_logo)).setButtonBackgroundResource(R.drawable.icon_btn_qq, R.drawable.icon_btn_qq, R.drawable.icon_btn_qq);
        } else {
            layout.setVisibility(View.GONE);
        }
        return visibility;
    }

    private boolean setupSignInGoogle(View view, boolean visibility, boolean needLegalTipsMargin) {
        View layout = view.findViewById(R.id.layout_sign_in_google);
        if (visibility) {
            layout.setVisibility(View.VISIBLE);
            ((HtcRimButton)view.findViewById(R.id.txt_sign_in_google_account)).setButtonBackgroundResource(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);
            ((HtcRimButton)view.findViewById(R.id.btn_sign_in_google_account)).getBackground().mutate().setColorFilter(getResources().getColor(R.color.btn_google_bkg), PorterDuff.Mode.SRC_ATOP);
            ((HtcRimButton)view.findViewById(R.id.btn_sign_in_google_account_logo)).setButtonBackgroundResource(R.drawable.icon_btn_google, R.drawable.icon_btn_google, R.drawable.icon_btn_google);
            if (needLegalTipsMargin) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_xs_2);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
        return visibility;
    }

    private boolean setupSignInFacebook(View view, boolean visibility) {
        View layout = view.findViewById(R.id.layout_sign_in_facebook);
        if(visibility) {
            layout.setVisibility(View.VISIBLE);
            ((HtcRimButton)view.findViewById(R.id.txt_sign_in_facebook_account)).setButtonBackgroundResource(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);
            ((HtcRimButton)view.findViewById(R.id.btn_sign_in_facebook_account)).getBackground().mutate().setColorFilter(getResources().getColor(R.color.btn_facebook_bkg), PorterDuff.Mode.SRC_ATOP);
            ((HtcRimButton)view.findViewById(R.id.btn_sign_in_facebook_account_logo)).setButtonBackgroundResource(R.drawable.icon_btn_facebook, R.drawable.icon_btn_facebook, R.drawable.icon_btn_facebook);
        } else {
            layout.setVisibility(View.GONE);
        }
        return visibility;
    }

    private void setupLegalSpan(View view) {
        mTextLegalTips = ((TextView) view.findViewById(R.id.txt_legal_tips));
        // The null check lets the layout leave out the legal-tips view; in that case nothing is
        // shown and nothing throws.
        if (mShowLegalTips && mTextLegalTips != null) {
            mTextLegalTips.setVisibility(View.VISIBLE);
            final String tosLink = getString(R.string.txt_sign_in_legal_tips_tos_link);
            final String privacyLink = getString(R.string.txt_sign_in_legal_tips_privacy_link);
            // The two link texts are put into the format string, and then each one is found again
            // by its position in the result to place its span.
            final String legalTips = String.format(getString(R.string.txt_sign_in_legal_tips), tosLink, privacyLink);
            SpannableString spannableString = new SpannableString(legalTips);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a link from joining the
            // clickable range.
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            // indexOf gives the first match or -1. For a tosLink of 12 characters found at index
            // 20, the span covers 20 to 32. When a link text is not found, that span is skipped.
            final int indexOfTos = legalTips.indexOf(tosLink);
            final int indexOfPrivacy = legalTips.indexOf(privacyLink);
            final int lastIndexOfTos = indexOfTos + tosLink.length();
            final int lastIndexOfPrivacy = indexOfPrivacy + privacyLink.length();
            if (indexOfTos >= 0) {
                spannableString.setSpan(new LegalTipsTosClickableSpan(mActivity), indexOfTos, lastIndexOfTos, flag);

            }
            if (indexOfPrivacy >= 0) {
                spannableString.setSpan(new LegalTipsPrivacyClickableSpan(mActivity), indexOfPrivacy, lastIndexOfPrivacy, flag);
            }
            mTextLegalTips.setText(spannableString);
            // Without LinkMovementMethod the TextView does not pass touches to the clickable
            // spans, so the links would not respond.
            mTextLegalTips.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (mTextLegalTips != null) {
            mTextLegalTips.setVisibility(View.GONE);
        }
    }
}
