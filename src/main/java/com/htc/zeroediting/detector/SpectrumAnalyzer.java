/*
 * Turns interleaved 16-bit PCM into spectra and passes each one, with the previous window's
 * spectrum and a microsecond timestamp, to the listener. In submitNative, native calls fill the
 * direct spectrumBuffer once per window, its floats are copied into spectrum, the listener is
 * called, and then spectrum is copied into previousSpectrum. curTime, count and firstTime are
 * static, so all instances share them and each new instance resets them.
 */
package com.htc.zeroediting.detector;

import android.util.Log;

import com.htc.beat.ndk.NativeHelper;
import com.htc.zeroediting.analysis.FFT;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class SpectrumAnalyzer {
    private static final String LOGTAG = "SpectrumAnalyzer";
    private static final boolean LOG_SA = false;
    private static long curTime = 0;
    private static int count = 0;
    private float[] spectrum;
    private float[] previousSpectrum;
    private boolean SyncTime;
    private static boolean firstTime;
    List<Float> spectralFlux = new ArrayList<Float>();
    private int windowSize;
    private int maxSubmissionBytes;
    private ByteBuffer spectrumBuffer;
    FFT fft;
    private FloatBuffer samples;
    private FloatBuffer mono;
    private SpectrumAnalyzerListener spectrumAnalyzerListener;

    /**
     * Implemented by clients of {@link SpectrumAnalyzer} to receive
     * frequency spectrum updates.
     */
    public interface SpectrumAnalyzerListener {
      /**
       * Called when a frequency spectrum is available.
       *
       * @param previousSpectrum The spectrum of the previous window. Do not
       *        modify it.
       * @param currentSpectrum The spectrum of the current window. This array
       *        is reused once the method has returned.
       * @param timestampMicro The timestamp of the captured window.
       */
      void onSpectrumUpdated(float[] previousSpectrum, float[] currentSpectrum,
          long timestampMicro);
    }

    public SpectrumAnalyzer(int sampleRate, int windowSize, int maxSubmissionBytes) {
    	Log.d(LOGTAG, "[Robin] New one SpectrumAnalyzer");
        this.windowSize = windowSize;
        this.maxSubmissionBytes = maxSubmissionBytes;
        allocateBuffers();
        // Native byte order makes the asFloatBuffer view below read floats in the platform's
        // order.
        spectrumBuffer = ByteBuffer.allocateDirect(2052).order(ByteOrder.nativeOrder());
        fft = new FFT(windowSize, sampleRate);
        fft.window(1);
        curTime = 0;
        count = 0;
        SyncTime = false;
        firstTime = true;
    }

    private void allocateBuffers() {
        // Both arrays get windowSize / 2 + 1 bins, e.g. 513 for a 1024-sample window;
        // floatBuf.get(spectrum) needs that many floats in spectrumBuffer or throws
        // BufferUnderflowException.
        spectrum = new float[windowSize / 2 + 1];
        previousSpectrum = new float[windowSize / 2 + 1];
    }

    public void submitNative(ByteBuffer audio, int sizeBytes, long timeStamp, int sampleRate, int channels) {
    	int offset = 0;

    	// 16-bit samples: bytes / 2 / channels gives the frame count
    	while (NativeHelper.prepareTransform(audio, offset,
                sizeBytes / 2 / channels, channels) == 1)  {
    		if (SyncTime == false && firstTime == false) {
    			// The window start advances by one window's length in microseconds, e.g. 1024
    			// samples at 44100 Hz adds 1024000000 / 44100 = 23219; the int product stays exact
    			// only while windowSize * 1000000 fits in an int.
    			curTime += (windowSize * 1000 * 1000) / sampleRate;
    		} else {
    			curTime  = timeStamp;
    			SyncTime = false;
    		}

    		// The flag is set after the timing choice, so it acts on the next window: in the first
    		// call, offset 0 takes timeStamp, 2048 adds a step and 4096 takes timeStamp again. A
    		// call that ends right after 2048 makes the next call's first window take that call's
    		// timeStamp.
    		if (offset == 2048) {
    			SyncTime = true;
    		}

            NativeHelper.performTransform(spectrumBuffer);
            
            FloatBuffer floatBuf = spectrumBuffer.asFloatBuffer();
            floatBuf.get(spectrum);

            // The listener runs before the copy below, so previousSpectrum still holds the earlier
            // window.
            if (spectrumAnalyzerListener != null) {
            	spectrumAnalyzerListener.onSpectrumUpdated(previousSpectrum, spectrum, curTime);
            } else {
            	Log.d(LOGTAG, "[Robin][sub] spectrumAnalyzerListener is NULL");
            }

            System.arraycopy(spectrum, 0, previousSpectrum, 0, spectrum.length);
            offset += 2048;
            firstTime = false;
    	}
    }

    /**
     * Needs an array-backed buffer, since array() throws otherwise; reports with the caller's
     * timestamp instead of curTime.
     */
    private void analyzeSamples(FloatBuffer floatBuffer, long timestampMicro) {
        floatBuffer.array();
        fft.forward(floatBuffer.array());
        float[] spectrum = fft.getSpectrum();

        if (spectrumAnalyzerListener != null) {
        	spectrumAnalyzerListener.onSpectrumUpdated(previousSpectrum, spectrum, timestampMicro);
        }

        System.arraycopy(spectrum, 0, previousSpectrum, 0, spectrum.length);
    }

    /**
     * Moves the smaller of the two remaining counts by narrowing mono's limit for the bulk put and
     * restoring it afterwards, e.g. 300 left in mono and 100 free in samples moves 100.
     */
    private boolean populateSamples(FloatBuffer samples, FloatBuffer mono) {
        int oldLimit = mono.limit();
        int samplesProcessed;
        if (mono.remaining() < samples.remaining()){
        	samplesProcessed = mono.remaining();
        } else{
        	samplesProcessed = samples.remaining();
        }
        mono.limit(mono.position() + samplesProcessed);
        samples.put(mono);
        mono.limit(oldLimit);
        return false;
    }

    private void convertStereoShortToMonoFloat(ShortBuffer stereoShort,
    		FloatBuffer monoFloat, int frames) {
        stereoShort.position(0);
        monoFloat.position(0);
        monoFloat.limit(monoFloat.capacity());
        for (int loop = 0; loop < frames; loop++) {
        	// Averages two consecutive shorts and scales by 32767 into about -1..1, e.g. 1000 and
        	// 3000 give 2000 / 32767 ≈ 0.061.
        	monoFloat.put((((float) stereoShort.get() + (float) stereoShort.get()) / 2) / 32767);
        	monoFloat.put((((float) stereoShort.get() + (float) stereoShort.get()) / 2) / 32767);
        }
        stereoShort.position(0);
        monoFloat.position(0);
        monoFloat.limit(frames);
    }
    
    public void setSpectrumAnalyzerListener(
            SpectrumAnalyzerListener spectrumAnalyzerListener) {
        this.spectrumAnalyzerListener = spectrumAnalyzerListener;
    }
    
    public int getFrequencyIndex(int frequency) {
    	return fft.freqToIndex(frequency);
    }
}
