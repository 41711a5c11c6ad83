/*
 * Encodes frames rendered onto an input Surface into an H.264 stream and muxes them into an MP4
 * file. Every encoder and muxer call runs on one HandlerThread. The public methods wrap their work
 * in a FutureTask, post it and block on its result, so they must not be called from that thread.
 * The expected order is create, then getSurface, then onFrameReady after each rendered frame, then
 * close, with mState moving INIT, CREATED, CLOSED. The muxer track is added and started only when
 * the encoder first reports its output format.
 */
package com.htc.fusion.mode10;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class MediaEncoderAndroid {

  public static final class EncoderSettings {
    /**
     * prepareEncoder reads width, height, videoBitrate, fps and keyFrameInterval.
     */
    public int width, height, videoBitrate, audioBitrate, fps, crf, keyFrameInterval, bitmapCount, bitmapStart;
  }
  
  enum State { INIT, CREATED, CLOSED }

  private static final String TAG = "MediaEncoderAndroid";
  private static final String MIME_TYPE = "video/avc";

  Surface mInputSurface;
  EncoderSettings mSettings;
  State mState;

  private MediaMuxer mMuxer;
  private MediaCodec mEncoder;
  private int mTrackIndex;
  private boolean mMuxerStarted;
  private HandlerThread mHandlerThread;
  private Handler mHandler;
  private MediaCodec.BufferInfo mBufferInfo;

  private long mNativeRef;
  private Object mNativeRefMutex;

  public MediaEncoderAndroid () {
    mHandlerThread = new HandlerThread("MediaEncoderAndroid");
    mBufferInfo = new MediaCodec.BufferInfo();
    mNativeRef = 0;
    mNativeRefMutex = new Object();
    mState = State.INIT;
    mOnFrameReadyRunnable = new OnFrameReadyRunnable();

    // The thread must be started before getLooper can return a looper for the handler.
    mHandlerThread.start();
    mHandler = new Handler(mHandlerThread.getLooper());
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        setState(State.INIT);
        assert mState == State.INIT;
      }
    });
  }

  public void setNativeRef(long nativeRef) {
    synchronized (mNativeRefMutex) {
      mNativeRef = nativeRef;
    }
  }

  /**
   * Returns false if the state is not INIT, if prepareEncoder throws (the stack trace is logged),
   * if the post fails or if waiting on the task fails.
   */
  public boolean create(final String outputPath, final EncoderSettings settings) {
    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        if (mState != State.INIT) {
          assert(false);
          return false;
        }

        try {
          mSettings = settings;
          prepareEncoder(outputPath);
          setState(State.CREATED);
        } catch (Throwable t) {
          StringWriter sw = new StringWriter();
          t.printStackTrace(new PrintWriter(sw));
          Log.e(TAG, sw.toString());
          return false;
        }

        return true;
      }
    });

    if (!mHandler.post(task))
      return false;

    try {
      return task.get().booleanValue();
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Returns the encoder's input surface only in the CREATED state; in any other state, or on a
   * failed post, it returns null.
   */
  public Surface getSurface() {
    FutureTask<Surface> task = new FutureTask<Surface>(new Callable<Surface>() {
      @Override
      public Surface call() {
        if (mState != State.CREATED) {
          assert(false);
          return null;
        }

        return mInputSurface;
      }
    });

    if (!mHandler.post(task))
      return null;

    try {
      return task.get();
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * In the CREATED state, pending output is flushed with end of stream before the encoder, surface
   * and muxer are released. After quitSafely, later posts fail, so a repeated close returns true
   * without running.
   */
  public boolean close() {
    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        if (mState == State.CLOSED)
          return true;

        if (mState == State.CREATED) {
          try {
            drainEncoder(true);
          } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
          }
        }

        releaseEncoder();
        setState(State.CLOSED);
        mHandlerThread.quitSafely();
        return true;
      }
    });

    // The handler thread has already quit once the encoder is closed.
    if (!mHandler.post(task))
      return true;

    try {
      return task.get().booleanValue();
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * run is synchronized on the runnable itself, so the counter increment and notifyAll reach the
   * thread waiting in onFrameReady.
   */
  private final class OnFrameReadyRunnable implements Runnable {
    public volatile int m_frameCount = 0;

    public synchronized void run() {
      drainEncoder(false);
      m_frameCount++;
      notifyAll();
    }

  };

  OnFrameReadyRunnable mOnFrameReadyRunnable;

  public void onFrameReady() {

    // The caller holds the runnable's monitor while it posts. wait gives the monitor up so run can
    // enter. The loop waits for exactly one more drain: if the count is 5, it returns once the
    // count reaches 6, which also absorbs spurious wakeups.
    synchronized (mOnFrameReadyRunnable) {

      int old_frame_count = mOnFrameReadyRunnable.m_frameCount;
      if (!mHandler.post(mOnFrameReadyRunnable))
        return;
      try {
        // Wait until the handler thread has drained this frame
        while (mOnFrameReadyRunnable.m_frameCount != old_frame_count + 1) {
          mOnFrameReadyRunnable.wait();
        }
      } catch (Throwable t) {}
 
      return;
    }
  }

  final void setState(State state) {
    // setState and the encoder helpers below must run on the handler thread, because mState and
    // the codec objects are only touched there.
    assert(mHandlerThread.getThreadId() == Process.myTid());
    State oldState = mState;
    mState = state;
  }

  final void prepareEncoder(String outputPath) throws IOException {
    assert(mHandlerThread.getThreadId() == Process.myTid());
    MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mSettings.width, mSettings.height);
    // Surface colour format means input arrives through mInputSurface, not through input buffers.
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    format.setInteger(MediaFormat.KEY_BIT_RATE, mSettings.videoBitrate);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, mSettings.fps);
    // KEY_I_FRAME_INTERVAL is measured in seconds between key frames.
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mSettings.keyFrameInterval);

    // Create a MediaCodec encoder, and configure it with our format.  Get a
    // Surface we can use for input.
    mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
    // createInputSurface must come after configure and before start, as MediaCodec requires.
    mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    mInputSurface = mEncoder.createInputSurface();
    mEncoder.start();

    // Create a MediaMuxer.  We can't add the video track and start() the muxer here,
    // because our MediaFormat doesn't have the Magic Goodies.  These can only be
    // obtained from the encoder after it has started processing data.
    //
    // We're not actually interested in multiplexing audio.  We just want to convert
    // the raw H.264 elementary stream we get from MediaCodec into a .mp4 file.
    mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    // Stays -1 until the first INFO_OUTPUT_FORMAT_CHANGED adds the track.
    mTrackIndex = -1;
    mMuxerStarted = false;
  }

  final void releaseEncoder() {
    assert(mHandlerThread.getThreadId() == Process.myTid());
    if (mEncoder != null) {
      mEncoder.stop();
      mEncoder.release();
      mEncoder = null;
    }
    if (mInputSurface != null) {
      mInputSurface.release();
      mInputSurface = null;
    }
    if (mMuxer != null) {
      mMuxer.stop();
      mMuxer.release();
      mMuxer = null;
    }
  }

  /**
   * With endOfStream false, it writes whatever output is ready and returns at the first 10 ms
   * timeout. With true, it signals end of input and keeps looping until a buffer carries
   * BUFFER_FLAG_END_OF_STREAM.
   */
  final void drainEncoder(boolean endOfStream) {
    assert(mHandlerThread.getThreadId() == Process.myTid());

    if (endOfStream) {
      mEncoder.signalEndOfInputStream();
    }

    ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
    while (true) {
      // The timeout is in microseconds, so 10000 means 10 ms.
      int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
      if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // no output available yet; keep spinning only while awaiting EOS
        if (!endOfStream) {
          break;      // out of while
        }
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        // not expected for an encoder
        encoderOutputBuffers = mEncoder.getOutputBuffers();
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // should happen before receiving buffers, and should only happen once
        if (mMuxerStarted) {
          // A second format change would need a second addTrack on an already started muxer.
          throw new RuntimeException("format changed twice");
        }
        MediaFormat newFormat = mEncoder.getOutputFormat();
        Log.d(TAG, "encoder output format changed: " + newFormat);

        // now that we have the Magic Goodies, start the muxer
        mTrackIndex = mMuxer.addTrack(newFormat);
        mMuxer.start();
        mMuxerStarted = true;
      } else if (encoderStatus < 0) {
        Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
            encoderStatus);
        // let's ignore it
      } else {
        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
        if (encodedData == null) {
          throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
              " was null");
        }

        // Codec config bytes are already part of the format given to addTrack, so zeroing the size
        // keeps them out of the sample data.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          // The codec config data was pulled out and fed to the muxer when we got
          // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
          mBufferInfo.size = 0;
        }

        if (mBufferInfo.size != 0) {
          if (!mMuxerStarted) {
            throw new RuntimeException("muxer hasn't started");
          }

          // adjust the ByteBuffer values to match BufferInfo (not needed?)
          Log.v(TAG, "Draining " + mBufferInfo.size + " bytes of " + MediaWriter.TrackTypes[mTrackIndex] + " @ " + mBufferInfo.presentationTimeUs);
          // Position and limit are narrowed so that only the valid bytes described by mBufferInfo
          // are written.
          encodedData.position(mBufferInfo.offset);
          encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

          mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
        }

        // Every dequeued buffer is handed back to the codec, written or not, so the encoder does
        // not run out of output buffers.
        mEncoder.releaseOutputBuffer(encoderStatus, false);

        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          if (!endOfStream) {
            Log.w(TAG, "reached end of stream unexpectedly");
          }
          break;      // out of while
        }
      }
    }
  }
}
