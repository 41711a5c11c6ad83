/*
 * Describes a playback speed as a name plus a ratio. The time scale is numerator divided by
 * denominator, and the speed multiplier is its reciprocal. For example ("2", 1, 2) gives time
 * scale 0.5 and multiplier 2.0. Equality and hashing use the name only, which is how
 * SpeedController.setSpeed finds list entries from any matching instance.
 */
package com.htc.trimslow.utils.videoslowmotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.trimslow.utils.Log;

/**
 * A class to identify a speed for Slow Motion.
 */
public class VideoSpeed implements Parcelable {

    private static final String TAG = VideoSpeed.class.getSimpleName();

    private String mName;
    private double mTimeScale;
    private float mSpeedMultiplier;

    public VideoSpeed(String pStrName, long pNumerator, long pDenominator) {
        Log.d(TAG, "+++ VideoSpeed() - name: " + pStrName + "  speedDown: " + pNumerator + "  recoverFactor: " + pDenominator);
        mName = pStrName;
        // Floating-point division does not throw on zero: a zero denominator gives an infinite
        // time scale, and a zero numerator gives an infinite multiplier.
        mTimeScale = pNumerator / (double) pDenominator;
        mSpeedMultiplier = pDenominator / (float) pNumerator;
        Log.d(TAG, "--- VideoSpeed() - mName: " + mName + "  mTimeScale: " + mTimeScale + "  mSpeedMultiplier: " + mSpeedMultiplier);
    }

    public String name() {
        return mName;
    }

    public double getTimeScale() {
        return mTimeScale;
    }

    @SuppressWarnings("unused")
    public float getSpeedMultiplier() {
        return mSpeedMultiplier;
    }

    // ////////////////////////////////////////////////////////
    // ///////////// Parcelable implementation ////////////////
    // ////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match VideoSpeed(Parcel). Both derived values are written, so the ratio
        // is restored exactly without recomputing.
        out.writeString(mName);
        out.writeDouble(mTimeScale);
        out.writeFloat(mSpeedMultiplier);
    }

    VideoSpeed(Parcel in) {
        mName = in.readString();
        mTimeScale = in.readDouble();
        mSpeedMultiplier = in.readFloat();
    }

    public static final Parcelable.Creator<VideoSpeed> CREATOR = new Parcelable.Creator<VideoSpeed>() {
        @Override
        public VideoSpeed createFromParcel(Parcel in) {
            return new VideoSpeed(in);
        }

        @Override
        public VideoSpeed[] newArray(int size) {
            return new VideoSpeed[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof VideoSpeed))
            return false;
        // Two speeds with the same name but different ratios count as equal, and a null name here
        // throws NullPointerException.
        return mName.equals(((VideoSpeed) o).mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "{mName: " + mName + "  mTimeScale: " + mTimeScale + "  mSpeedMultiplier: " + mSpeedMultiplier + "}";
    }
}
