/*
 * Computes the magnitude spectrum of one block of samples with an in-place iterative radix-2 FFT.
 * forward copies the samples into bit-reversed order, optionally applying a Hamming window, then
 * runs butterfly passes over mReal and mImag. It stores the magnitudes of bins 0 to timeSize/2 in
 * mSpectrum, which getSpectrum returns and the next forward overwrites. freqToIndex maps a
 * frequency to the nearest bin.
 */
package com.htc.zeroediting.analysis;

/**
 * Radix-2 fast Fourier transform of one window of samples. timeSize must be a power of two; the
 * spectrum has timeSize / 2 + 1 magnitudes, band i at i * sampleRate / timeSize Hz.
 */
public class FFT {
    public static final int NONE = 0;
    public static final int HAMMING = 1;

    private final int mTimeSize;
    private final float mSampleRate;
    private final float[] mReal;
    private final float[] mImag;
    private final float[] mSpectrum;
    private int mWindow = NONE;

    public FFT(int timeSize, float sampleRate) {
        if ((timeSize & (timeSize - 1)) != 0) {
            throw new IllegalArgumentException("FFT: timeSize must be a power of two.");
        }
        mTimeSize = timeSize;
        mSampleRate = sampleRate;
        mReal = new float[timeSize];
        mImag = new float[timeSize];
        mSpectrum = new float[timeSize / 2 + 1];
    }

    /** NONE or HAMMING. */
    public void window(int which) {
        mWindow = which;
    }

    public void forward(float[] buffer) {
        for (int i = 0; i < mTimeSize; i++) {
            // Shorter buffers are padded with zeros; samples past timeSize are ignored.
            float sample = i < buffer.length ? buffer[i] : 0;
            if (mWindow == HAMMING) {
                sample *= (float) (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (mTimeSize - 1)));
            }
            // Writes sample i at its bit-reversed index: for timeSize 8 the shift is 29, so i = 1
            // lands at 4 and i = 3 at 6.
            mReal[Integer.reverse(i) >>> (Integer.numberOfLeadingZeros(mTimeSize) + 1)] = sample;
        }
        java.util.Arrays.fill(mImag, 0);
        // Each pass joins blocks of size half into blocks twice that size, using the twiddle angle
        // -pi*k/half, for half = 1, 2, 4 and so on up to timeSize/2.
        for (int half = 1; half < mTimeSize; half <<= 1) {
            double step = -Math.PI / half;
            for (int k = 0; k < half; k++) {
                float wr = (float) Math.cos(step * k);
                float wi = (float) Math.sin(step * k);
                for (int i = k; i < mTimeSize; i += half << 1) {
                    int j = i + half;
                    float tr = wr * mReal[j] - wi * mImag[j];
                    float ti = wr * mImag[j] + wi * mReal[j];
                    mReal[j] = mReal[i] - tr;
                    mImag[j] = mImag[i] - ti;
                    mReal[i] += tr;
                    mImag[i] += ti;
                }
            }
        }
        for (int i = 0; i < mSpectrum.length; i++) {
            mSpectrum[i] = (float) Math.sqrt(mReal[i] * mReal[i] + mImag[i] * mImag[i]);
        }
    }

    public float[] getSpectrum() {
        return mSpectrum;
    }

    public int freqToIndex(float freq) {
        float bandWidth = mSampleRate / mTimeSize;
        if (freq < bandWidth / 2) {
            return 0;
        }
        if (freq > mSampleRate / 2 - bandWidth / 2) {
            return mSpectrum.length - 1;
        }
        // Example: 1024 samples at 44100 Hz and 1000 Hz give round(23.2) = 23; the two checks
        // above clamp to bin 0 and to the last bin.
        return Math.round(mTimeSize * freq / mSampleRate);
    }
}
