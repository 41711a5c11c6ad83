/*
 * Builds VHAlertDialog instances. The Builder only records settings in fields, and create()
 * applies them to a new dialog in one pass. A single-choice adapter takes precedence over a custom
 * view. Create skips a title, message, icon, view, button or key listener that was left unset, so
 * the dialog keeps its defaults for those. Cancelable and the cancel listener are always applied.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.htc.lib1.cc.widget.HtcAlertDialog;

/**
 * The highlight editor's alert dialog. Its Builder keeps the chained setters on VHAlertDialog.Builder
 * so that create() hands back a VHAlertDialog.
 */
public class VHAlertDialog extends HtcAlertDialog {

    /**
     * Protected, so callers get a bare dialog from the static create(Context) and a configured one
     * from Builder.create().
     */
    protected VHAlertDialog(Context context) {
        super(context);
    }

    public static VHAlertDialog create(Context context) {
        return new VHAlertDialog(context);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private int mIconId;
        private View mView;
        /**
         * Both arrays share slots 0 positive, 1 negative and 2 neutral. A null text leaves that
         * button out.
         */
        private CharSequence[] mButtonTexts = new CharSequence[3];
        private DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
        /**
         * Defaults to true, and create() always applies it, so a dialog stays cancelable unless
         * setCancelable(false) is called.
         */
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private ListAdapter mAdapter;
        /**
         * -1 means no preselected row; create() checks a row only when this is 0 or more.
         */
        private int mCheckedItem = -1;
        private DialogInterface.OnClickListener mItemListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * The resource overloads resolve the text through mContext when the setter is called, not
         * in create().
         */
        public Builder setTitle(int resId) {
            return setTitle(mContext.getText(resId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(mContext.getText(resId));
        }

        /**
         * 0 means no icon, and create() then skips setIcon.
         */
        public Builder setIcon(int resId) {
            mIconId = resId;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setButton(0, mContext.getText(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setButton(1, mContext.getText(resId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
            return setButton(2, mContext.getText(resId), listener);
        }

        /**
         * Setting the same slot twice overwrites it, so the last text and listener win.
         */
        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public VHAlertDialog create() {
            final VHAlertDialog dialog = new VHAlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mIconId != 0) {
                dialog.setIcon(mIconId);
            }
            // The adapter branch wins: if setView was also called, that view is not used.
            if (mAdapter != null) {
                ListView list = new ListView(mContext);
                list.setAdapter(mAdapter);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem >= 0) {
                    list.setItemChecked(mCheckedItem, true);
                }
                // Copied to a final local, so the item listener is fixed at create() time; later
                // setSingleChoiceItems calls on the builder do not affect a dialog already made.
                final DialogInterface.OnClickListener itemListener = mItemListener;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (itemListener != null) {
                            // The item listener gets the dialog and the row position as which; the
                            // dialog is not dismissed here, so the listener must do that if
                            // needed.
                            itemListener.onClick(dialog, position);
                        }
                    }
                });
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            // Maps slots to dialog button ids, e.g. slot 1, filled by setNegativeButton, becomes
            // BUTTON_NEGATIVE.
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (mButtonTexts[i] != null) {
                    // A button with text but a null listener is still added.
                    dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
                }
            }
            dialog.setCancelable(mCancelable);
            // Applied even when null.
            dialog.setOnCancelListener(mOnCancelListener);
            // Only a non-null key listener is set, so without one the dialog keeps its default key
            // handling.
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            return dialog;
        }
    }
}
