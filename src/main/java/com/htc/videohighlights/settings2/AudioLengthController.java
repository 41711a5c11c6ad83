/*
 * A list item with four mode buttons, short, medium, long and custom, mapped to mode ids 1 to 4.
 * The buttons are looked up after inflation and start disabled; setAvailableModes enables a
 * subset. setActiveMode highlights an enabled button without notifying anyone, while a click
 * highlights its button and reports its id to the ModeChangeListener. setChildColor keeps the
 * highlight exclusive by clearing all four buttons before turning one on. The height is forced to
 * a dimension resource, and each visible child fills the whole item.
 */
package com.htc.videohighlights.settings2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.htc.videohighlights.widget.VHIconButton;
import com.htc.videohighlights.widget.VHListItem;
import com.htc.zeroediting.R;

class AudioLengthController extends VHListItem implements View.OnClickListener {
    /**
     * Kept for the height lookup in onMeasure.
     */
    private Context mContext;

    private VHIconButton mButton_SHORT;
    private VHIconButton mButton_MEDIUM;
    private VHIconButton mButton_LONG;
    private VHIconButton mButton_CUSTOM;

    /**
     * When null, clicks only move the highlight.
     */
    private ModeChangeListener mOnGainModeChangeListener;

    public interface ModeChangeListener {
        public void onModeChanged(int ModeId);
    }

    public AudioLengthController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AudioLengthController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioLengthController(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All four ids must exist in the inflated children; if any is missing,
        // buildAudioLengthController wires nothing.
        mButton_SHORT = (VHIconButton) findViewById(R.id.button_short);
        mButton_MEDIUM = (VHIconButton) findViewById(R.id.button_medium);
        mButton_LONG = (VHIconButton) findViewById(R.id.button_long);
        mButton_CUSTOM = (VHIconButton) findViewById(R.id.button_custom);

        buildAudioLengthController();
    }

    private void buildAudioLengthController() {
        // Either all four buttons get listeners or none do.
        if(mButton_SHORT == null || mButton_MEDIUM == null || mButton_LONG == null || mButton_CUSTOM == null)
            return;

        mButton_SHORT.setOnClickListener(this);
        mButton_MEDIUM.setOnClickListener(this);
        mButton_LONG.setOnClickListener(this);
        mButton_CUSTOM.setOnClickListener(this);

        // Buttons stay disabled until setAvailableModes enables them.
        mButton_SHORT.setEnabled(false);
        mButton_MEDIUM.setEnabled(false);
        mButton_LONG.setEnabled(false);
        mButton_CUSTOM.setEnabled(false);
    }

    /**
     * Also clears any highlight. Example: setAvailableModes(1, 3) enables short and long and
     * disables medium and custom. Unknown ids are ignored, and an empty call disables all four.
     */
    public void setAvailableModes(int... modes) {
        setChildColor();
        if(mButton_SHORT != null) mButton_SHORT.setEnabled(false);
        if(mButton_MEDIUM != null) mButton_MEDIUM.setEnabled(false);
        if(mButton_LONG != null) mButton_LONG.setEnabled(false);
        if(mButton_CUSTOM != null) mButton_CUSTOM.setEnabled(false);


        for (int mode : modes) {
            Log.i("AudioWaveController", "mode=" + mode);

            if (mode == 1 && mButton_SHORT != null)
                mButton_SHORT.setEnabled(true);
            else if (mode == 2 && mButton_MEDIUM != null)
                mButton_MEDIUM.setEnabled(true);
            else if (mode == 3 && mButton_LONG != null)
                mButton_LONG.setEnabled(true);
            else if (mode == 4 && mButton_CUSTOM != null)
                mButton_CUSTOM.setEnabled(true);

        }
    }

    /**
     * An id whose button is disabled leaves the current highlight as it is. The listener is never
     * called from here.
     */
    public void setActiveMode(int modeId) {
        switch (modeId) {
            case 1:
                if(mButton_SHORT != null && mButton_SHORT.isEnabled())
                    setChildColor(1);
                break;
            case 2:
                if(mButton_MEDIUM != null && mButton_MEDIUM.isEnabled())
                    setChildColor(2);
                break;
            case 3:
                if(mButton_LONG != null && mButton_LONG.isEnabled())
                    setChildColor(3);
                break;
            case 4:
                if(mButton_CUSTOM != null &&  mButton_CUSTOM.isEnabled())
                    setChildColor(4);
                break;

            default:
                Log.e("AudioWaveController", "ERROR: setActiveMode: wrong mode ID provided");
                break;
        }
    }

    /**
     * With no arguments it only clears. The chosen button is not null-checked, so callers pass an
     * id only for a button known to exist: setActiveMode checks it, and onClick derives it from
     * that button's own click.
     */
    private void setChildColor(int... args) {
        if (mButton_SHORT != null)
            mButton_SHORT.setColorOn(false);
        if (mButton_MEDIUM != null)
            mButton_MEDIUM.setColorOn(false);
        if (mButton_LONG != null)
            mButton_LONG.setColorOn(false);
        if (mButton_CUSTOM != null)
            mButton_CUSTOM.setColorOn(false);

        if (args.length > 0) {
            switch (args[0]) {
                case 1:
                    mButton_SHORT.setColorOn(true);
                    break;

                case 2:
                    mButton_MEDIUM.setColorOn(true);
                    break;

                case 3:
                    mButton_LONG.setColorOn(true);
                    break;

                case 4:
                    mButton_CUSTOM.setColorOn(true);
                    break;

                default:
                    break;

            }
        }
    }


    @Override
    public void onClick(View view) {
        // The highlight is updated before the listener hears the new mode.
        int viewID = view.getId();
        if (viewID == R.id.button_short) {
            setChildColor(1);
            if (mOnGainModeChangeListener != null)
                mOnGainModeChangeListener.onModeChanged(1);
        } else if (viewID == R.id.button_medium) {
            setChildColor(2);
            if (mOnGainModeChangeListener != null)
                mOnGainModeChangeListener.onModeChanged(2);
        } else if (viewID == R.id.button_long) {
            setChildColor(3);
            if (mOnGainModeChangeListener != null)
                mOnGainModeChangeListener.onModeChanged(3);
        } else if (viewID == R.id.button_custom) {
            setChildColor(4);
            if (mOnGainModeChangeListener != null)
                mOnGainModeChangeListener.onModeChanged(4);
        }
        else
            Log.e("AudioWaveController", "ERROR: onChildClick: wrong childId provided");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width comes from the measure spec, but height always comes from the resource, whatever
        // the parent asked for.
        setMeasuredDimension(
                getMeasuredWidth(),
                mContext.getResources().getDimensionPixelSize(R.dimen.vsa_listitem_length_height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE)
                continue;
            // Each visible child gets the item's full bounds, so children stack on top of each
            // other.
            child.layout(0, 0, getWidth(), getHeight());
        }
    }

    public void setOnGainModeChangeListener(ModeChangeListener onGainModeChangeListener) {
        // Replaces any earlier listener; passing null turns notifications off.
        mOnGainModeChangeListener = onGainModeChangeListener;
    }
}
