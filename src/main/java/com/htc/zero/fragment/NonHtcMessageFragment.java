/*
 * Shows a message whose text embeds a clickable link, plus an OK button that finishes the hosting
 * activity. The activity captured in onAttach is reused by the button, the action bar setup and
 * the link error handling. Link touches go through MovementCheck, which turns a missing handler
 * for the link into an error dialog and swallows any other failure.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.htc.lib1.cc.R;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.dialogs.GeneralErrorDialog;
import com.htc.zero.utils.ActionBarHelper;

public class NonHtcMessageFragment extends Fragment {

    private static final String TAG = NonHtcMessageFragment.class.getSimpleName();

    Activity mActivity = null;

    private View mMainView = null;

    private Button mOkButton = null;

    private TextView mDescription = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity =  activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // When no inflater is passed, one is fetched from the activity's system services.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        mMainView = inflater.inflate(R.layout.non_htc_message, null);

        mDescription = (TextView) mMainView.findViewById(2131755223);
        // The anchor text comes from a string resource. The whole anchor is then substituted into
        // another formatted resource string and parsed by Html.fromHtml, which turns it into a
        // clickable span.
        String text = "<a href=\"https://www.product.example\">" + getResources().getString(2131362186) + "</a>";
        mDescription.setText(Html.fromHtml(getResources().getString(2131362180, text)));
        mDescription.setGravity(Gravity.START);
        // Without a link movement method the span would render but not respond to taps.
        mDescription.setMovementMethod(new MovementCheck());

        mDescription.setLinkTextColor(getResources().getColor(2131624092));

        mOkButton = (Button) mMainView.findViewById(2131755224);
        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }

        });

        ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
        ActionBarHelper.setActionBarTitle(mActivity, 2131361848);

        return mMainView;
    }

    protected class MovementCheck extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Following the link throws ActivityNotFoundException when no app handles its intent,
            // and the dialog reports that case. Both catch branches return true, so the touch
            // counts as consumed instead of propagating.
            try {
                return super.onTouchEvent(widget, buffer, event);
            } catch (ActivityNotFoundException e) {
                GeneralErrorDialog dialog = GeneralErrorDialog.newInstance(mActivity,
                        2131362012, 2131361965, R.string.va_ok, false);
                if (dialog != null) {
                    DialogHelper.showDialog(mActivity, dialog, true);
                }
                return true;
            } catch (Exception e) {
                Log.d(TAG, "cannot run link ", e);
                return true;
            }
        }
    }
}
