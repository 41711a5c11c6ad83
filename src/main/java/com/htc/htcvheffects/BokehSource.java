/*
 * Supplies one still image as a visual source node. prepare starts a background thread that
 * decodes a JPEG, scales it, draws it once into a SurfaceTexture built on the texture name from
 * setOutputBuffer, and records the size and EXIF rotation in the shared VisualFormat. The image is
 * cut from the file either by trailing offsets or by a block found after an 8-byte marker; the
 * marker path falls back to decoding the whole file. mLock guards the state, texture, listeners
 * and format shared between callers and the decode thread. pull reports Ready only after that
 * thread sets Prepared, and seekTo completes at once.
 */
package com.htc.htcvheffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.util.Log;
import android.view.Surface;

import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.Common.MediaType;
import com.htc.videoengine.common.Common.NodeType;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualSourceNode;
import com.htc.videoengine.interfaces.IVisualAttachFormatCallback;
import com.htc.videoengine.interfaces.IVisualPullCallback;
import com.htc.videoengine.interfaces.OnSourcePreparedListener;
import com.htc.videoengine.interfaces.OnSourceSeekCompleteListener;
import com.htc.videoengine.interfaces.ISourceNode$State;
import com.htc.videoengine.interfaces.IVisualSourceNode$PullState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class BokehSource extends Node implements IVisualSourceNode {
  private static final boolean DEBUG = false;

  protected final Object mLock = new Object();

  protected final String mPath;
  protected final boolean mFront;
  protected final int mMaxWidth;
  protected final int mMaxHeight;

  protected long mDuration = 0x3FFFFFFFFFFFFFFFL;
  /**
   * Moves Idle to Initialized (init), to Preparing (prepare), then to Prepared or Error (decode
   * thread); release returns it to Idle.
   */
  protected ISourceNode$State mState = ISourceNode$State.Idle;
  /**
   * The decode thread builds the SurfaceTexture on this texture name, so setOutputBuffer must be
   * called before prepare.
   */
  protected int mTextureID;
  protected SurfaceTexture mSurfaceTexture;
  /**
   * Holds the decoded image only while the decode thread runs; after drawing it is recycled and
   * cleared, so getInternalBitmap returns null after a successful prepare.
   */
  protected Bitmap mBitmap;
  /**
   * Handed out by getOutputFormat; the decode thread fills in width, height and rotation.
   */
  protected final VisualFormat mFormat = new VisualFormat();
  /**
   * When true, parseUnprocessed is used instead of parseProcessed.
   */
  protected boolean mUnprocessed = false;
  protected OnSourcePreparedListener mOnPreparedListener;
  protected OnSourceSeekCompleteListener mOnSeekCompleteListener;
  protected IVisualAttachFormatCallback mAttachFormatCallback;

  public BokehSource(String path, boolean front, int w, int h) {
    mPath = path;
    mFront = front;
    mMaxWidth = w;
    mMaxHeight = h;
    mFormat.setTextureFormat(2);
    mFormat.setStill(true);
  }

  public BokehSource(String path, boolean front, int w, int h, boolean unprocessed) {
    mPath = path;
    mFront = front;
    mMaxWidth = w;
    mMaxHeight = h;
    mUnprocessed = unprocessed;
    mFormat.setTextureFormat(2);
    mFormat.setStill(true);
  }

  public Bitmap getInternalBitmap() {
    return mBitmap;
  }

  public void setOnPreparedListener(OnSourcePreparedListener l) {
    synchronized (mLock) {
      mOnPreparedListener = l;
    }
  }

  public void setOnSeekCompleteListener(OnSourceSeekCompleteListener l) {
    synchronized (mLock) {
      mOnSeekCompleteListener = l;
    }
  }

  public void setAttachFormatPropertyCallback(IVisualAttachFormatCallback callback) {
    synchronized (mLock) {
      mAttachFormatCallback = callback;
    }
  }

  public MediaType getMediaType() {
    return MediaType.Visual;
  }

  public NodeType getNodeType() {
    return NodeType.Source;
  }

  public boolean isSuspendable() {
    return false;
  }

  public boolean isCriticalResource() {
    return false;
  }

  public ISourceNode$State getState() {
    return mState;
  }

  public void setDuration(long duration) {
    synchronized (mLock) {
      mDuration = duration;
    }
  }

  public long getDuration() {
    return mDuration;
  }

  public boolean needSeek(long timestamp) {
    return false;
  }

  public boolean needDropFrame(long timestamp, long threshold) {
    return false;
  }

  public void setOutputBuffer(int textureID) {
    synchronized (mLock) {
      mTextureID = textureID;
    }
  }

  public VisualFormat getOutputFormat() {
    return mFormat;
  }

  public void init() {
    synchronized (mLock) {
      mState = ISourceNode$State.Initialized;
    }
  }

  /**
   * Frees the texture like release but leaves mState as it is.
   */
  public void releaseAsync() {
    synchronized (mLock) {
      mTextureID = 0;
      if (this.mSurfaceTexture != null) {
        this.mSurfaceTexture.release();
      }
      this.mSurfaceTexture = null;
    }
    super.release();
  }

  public void release() {
    synchronized (mLock) {
      mState = ISourceNode$State.Idle;
      mTextureID = 0;
      if (this.mSurfaceTexture != null) {
        this.mSurfaceTexture.release();
      }
      this.mSurfaceTexture = null;
    }
    super.release();
  }

  /**
   * Returns at once; the result arrives through the prepared listener on the decode thread. mState
   * is set here without taking mLock.
   */
  public void prepare(long presetFlags) {
    if (DEBUG)
      Log.i("VideoEngine", "BokehSource starts prepare");

    mState = ISourceNode$State.Preparing;
    Thread t = new Thread(mDecodeProc, "BokehDecode");
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
  }

  /**
   * A still image has nothing to seek, so completion is reported to the listener at once, on the
   * caller's thread.
   */
  public void seekTo(long timestamp) {
    synchronized (mLock) {
      if (mOnSeekCompleteListener != null)
        mOnSeekCompleteListener.onSeekComplete(this, timestamp);
    }
  }

  /**
   * Uses mSurfaceTexture, so it works only after a successful prepare and before release.
   */
  public void updateOutputBuffer(float[] matrix) {
    synchronized (mLock) {
      this.mSurfaceTexture.updateTexImage();
      if (matrix != null) {
        this.mSurfaceTexture.getTransformMatrix(matrix);
      }
    }
  }

  /**
   * Any state other than Prepared, Preparing or Seeking, such as Idle, Initialized or Error,
   * throws.
   */
  public void pull(long timestamp, IVisualPullCallback callback) throws CommonException {
    if (DEBUG)
      Log.i("VideoEngine", "BokehSource calls to pull");

    synchronized (mLock) {
      if (mState == ISourceNode$State.Prepared) {
        callback.callback(this, timestamp, IVisualSourceNode$PullState.Ready);
      } else if ((mState == ISourceNode$State.Preparing) || (mState == ISourceNode$State.Seeking)) {
        callback.callback(this, timestamp, IVisualSourceNode$PullState.NotReady);
      } else {
        throw new CommonException("Operation state error", -1);
      }
    }
  }

  /**
   * Holds mLock for the whole decode, so pull and the setters wait until it finishes; the
   * listeners are called on this thread while the lock is still held.
   */
  private final Runnable mDecodeProc = new Runnable() {
    public void run() {
      synchronized (mLock) {
        try {
          if (mUnprocessed)
            mBitmap = BokehSource.this.parseUnprocessed(mPath, mFront);
          else
            mBitmap = BokehSource.this.parseProcessed(mPath, mFront);

          int w = mBitmap.getWidth();
          int h = mBitmap.getHeight();

          // Landscape images are bounded only by width, and others only by height. For example,
          // 4000x3000 with a 1920 width limit gives h = 1920*3000/4000 = 1440 and w = 1920.
          if (w > h) {
            if (w > mMaxWidth) {
              h = mMaxWidth * h / w;
              w = mMaxWidth;
            }
          } else if (h > mMaxHeight) {
            w = mMaxHeight * w / h;
            h = mMaxHeight;
          }

          if (DEBUG)
            Log.i("VideoEngine", "BokehSource is about to create a SurfaceTexture");

          // The buffer size matches the scaled image, so the canvas below covers it exactly.
          mSurfaceTexture = new SurfaceTexture(mTextureID);
          mSurfaceTexture.setDefaultBufferSize(w, h);
          mFormat.setWidth(w);
          mFormat.setHeight(h);
          mFormat.setStill(true);

          ExifInterface exif = new ExifInterface(mPath);
          int orientation = exif.getAttributeInt("Orientation", 0);
          // Maps the EXIF orientation tag to degrees: 3 gives 180, 6 and 5 give 90, 8 and 7 give
          // 270, and anything else gives 0. The mirror in tags 5 and 7 is not applied.
          orientation = (orientation == 3) ? 180 : (orientation == 6 || orientation == 5) ? 90 : (orientation == 8 || orientation == 7) ? 270 : 0;
          mFormat.setRotation(orientation);

          if (DEBUG)
            Log.i("VideoEngine", "BokehSource is about to draw the image");

          Surface s = new Surface(mSurfaceTexture);
          Canvas c = s.lockCanvas(null);
          Rect r = new Rect(0, 0, mFormat.getWidth(), mFormat.getHeight());
          // A null source rect draws the whole bitmap, scaled into the destination rect.
          c.drawBitmap(mBitmap, null, r, null);
          s.unlockCanvasAndPost(c);

          if (DEBUG)
            Log.i("VideoEngine", "BokehSource finishes prepare");

          // Set before either callback runs, so a pull made from inside one already sees Ready.
          mState = ISourceNode$State.Prepared;

          if (mAttachFormatCallback != null) {
            mAttachFormatCallback.callback(BokehSource.this, mFormat);
          }

          // The pixels have already been posted to the texture, so the bitmap is no longer needed.
          mBitmap.recycle();
          mBitmap = null;
          if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(BokehSource.this);
        } catch (Exception e) {
          // Any failure, including a null bitmap from decoding, ends in Error and is reported
          // through onPrepareError.
          e.printStackTrace();
          mState = ISourceNode$State.Error;
          if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepareError(BokehSource.this, e);
        }
      }
    }
  };

  /**
   * Reads the bounds first, then picks inSampleSize so the longer side shrinks to about the larger
   * limit. For example, 4000x3000 with limits 1920x1080 gives ceil(4000/1920) = 3. inNativeAlloc
   * is set by reflection when the field exists; if it does not, the exception is printed and the
   * options are still returned.
   */
  private BitmapFactory.Options getDecodeOpts(String pathName) {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(pathName, opts);
    opts.inSampleSize = (int) Math.ceil(Math.max(opts.outWidth, opts.outHeight) / (float) Math.max(this.mMaxWidth, this.mMaxHeight));
    opts.inJustDecodeBounds = false;
    try {
      Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
      f.setBoolean(opts, true);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    return opts;
  }

  /**
   * Same sample-size rule as the path version, measured on a byte range of an in-memory JPEG.
   */
  private BitmapFactory.Options getDecodeOpts(byte[] jpegData, int offset, int length) {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(jpegData, offset, length, opts);
    opts.inSampleSize = (int) Math.ceil(Math.max(opts.outWidth, opts.outHeight) / (float) Math.max(this.mMaxWidth, this.mMaxHeight));
    opts.inJustDecodeBounds = false;
    try {
      Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
      f.setBoolean(opts, true);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    return opts;
  }

  /**
   * Front images decode the whole file. Other images search for an embedded block and decode that,
   * falling back to the whole file if none is found or it fails to decode.
   */
  final Bitmap parseUnprocessed(String filePath, boolean front) throws IOException {
    Bitmap bmp = null;

    File file = new File(filePath);
    if (front) {
      bmp = BitmapFactory.decodeFile(filePath, getDecodeOpts(filePath));
      return bmp;
    }

    try {
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
      // The buffer is sized from the file length and filled with one read.
      byte[] jpegData = new byte[(int) file.length()];
      bis.read(jpegData);
      bis.close();
      int i = 0;
      // Stopping at length-7 keeps i+7 inside the array while the marker is compared.
      int r = jpegData.length - 7;

      // Scan for the 8-byte marker that precedes the embedded bokeh image
      while (i < r)
      {
        if ((jpegData[i] == 104) && (jpegData[(i + 1)] == 116) && (jpegData[(i + 2)] == 99) && (jpegData[(i + 3)] == 73) && (jpegData[(i + 4)] == -7) && (jpegData[(i + 5)] == -6) && (jpegData[(i + 6)] == -5) && (jpegData[(i + 7)] == -4))
          break;

        i++;
      }

      // i < r means the scan stopped on a match; the second test ensures the four length bytes
      // after the marker exist.
      if (i < r && i + 12 <= jpegData.length) {
        // Little-endian length follows the marker, image data follows the length
        int offset = i + 12;
        // Little-endian, so the bytes 0x10 0x27 0x00 0x00 give 10000.
        int length = jpegData[(i + 8)] & 0xFF | jpegData[(i + 9)] << 8 & 0xFF00 | jpegData[(i + 10)] << 16 & 0xFF0000 | jpegData[(i + 11)] << 24 & 0xFF000000;

        // An out-of-range length leaves bmp null, which leads to the whole-file decode below.
        if (isInBounds(jpegData, offset, length))
          bmp = BitmapFactory.decodeByteArray(jpegData, offset, length, getDecodeOpts(jpegData, offset, length));
        if (bmp == null)
          Log.i("VideoEngine", "BokehSource cannot decode the bokeh image");

      }
      else
      {
        Log.i("VideoEngine", "BokehSource cannot find the bokeh image");
      }
    }
    catch (IOException ioe) {
      // Read errors are passed to the caller, which marks the source as Error.
      ioe.printStackTrace();
      throw ioe;
    }
    catch (Exception e) {
      // Other failures are only printed and fall through to the whole-file decode.
      e.printStackTrace();
    }

    if (bmp == null)
    {
      bmp = BitmapFactory.decodeFile(filePath, getDecodeOpts(filePath));
    }

    return bmp;
  }

  /**
   * The last 12 bytes hold two little-endian offsets. Front images decode bytes 0 to offset0, and
   * others decode offset1-8 bytes starting at offset0+4.
   */
  final Bitmap parseProcessed(String filePath, boolean front)
    throws IOException
  {
    Bitmap bmp = null;

    File file = new File(filePath);
    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
    byte[] jpegData = new byte[(int)file.length()];
    bis.read(jpegData);

    // At least 12 bytes are needed to read both trailing fields.
    if (jpegData.length < 12) {
      bis.close();
      throw new IOException("Invalid image data");
    }

    // For example, bytes 0x60 0xEA 0x00 0x00 at length-12 up to length-9 give offset0 = 60000.
    // With offset1 = 30008, a back image is 30000 bytes starting at 60004.
    int offset0 = (jpegData[(jpegData.length - 9)] << 24 & 0xFF000000 | jpegData[(jpegData.length - 10)] << 16 & 0xFF0000 | jpegData[(jpegData.length - 11)] << 8 & 0xFF00 | jpegData[(jpegData.length - 12)] & 0xFF) & 0xFFFFFFFF;

    int offset1 = (jpegData[(jpegData.length - 5)] << 24 & 0xFF000000 | jpegData[(jpegData.length - 6)] << 16 & 0xFF0000 | jpegData[(jpegData.length - 7)] << 8 & 0xFF00 | jpegData[(jpegData.length - 8)] & 0xFF) & 0xFFFFFFFF;

    // Rejects offsets that are negative or run past the array before any decode is tried.
    boolean valid = front
        ? isInBounds(jpegData, 0, offset0)
        : (offset0 >= 0 && offset1 >= 8 && isInBounds(jpegData, offset0 + 4, offset1 - 8));
    if (!valid) {
      bis.close();
      throw new IOException("Invalid image data");
    }

    if (front) {
      bmp = BitmapFactory.decodeByteArray(jpegData, 0, offset0, getDecodeOpts(jpegData, 0, offset0));
    } else {
      bmp = BitmapFactory.decodeByteArray(jpegData, offset0 + 4, offset1 - 8, getDecodeOpts(jpegData, offset0 + 4, offset1 - 8));
    }

    bis.close();
    return bmp;
  }

  /**
   * Adding as longs stops a huge length from wrapping offset+length negative and passing the
   * check.
   */
  private static boolean isInBounds(byte[] data, int offset, int length) {
    return offset >= 0 && length >= 0 && (long) offset + (long) length <= data.length;
  }
}
