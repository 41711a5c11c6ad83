/*
 * Abstract base for visual transform nodes that keeps one Texture per input pin in a SparseArray
 * keyed by pin number. setInput creates a pin's entry; updateInput and setInputBuffer change an
 * existing one; resetPin and resetAllPins remove entries. A pin must be set with setInput before
 * updateInput or setInputBuffer, or those throw CommonException. Changes to the pin set, a pin's
 * format or the target format raise mPinChange for subclasses to act on. Buffer updates leave the
 * flag alone.
 */
package com.htc.videoengine.vtransform;

import android.util.SparseArray;

import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.Common.MediaType;
import com.htc.videoengine.common.Common.NodeType;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IVisualTransformNode;

import java.util.List;

public abstract class VisualTransformNode extends Node implements IVisualTransformNode {
    protected static final boolean DEBUG = false;
    /**
     * Default equals 2^62 − 1 until setDuration replaces it; getDuration returns it unchanged.
     */
    private long mDuration = 4611686018427387903L;
    /**
     * Set true by setInput, updateInput, resetPin, resetAllPins and setTargetOutputFormat; within
     * this class only release clears it.
     */
    protected boolean mPinChange;
    protected SparseArray<Texture> mPinTextureMap;
    protected final VisualFormat mOutputFormat;
    protected VisualFormat mTargetFormat;

    public NodeType getNodeType() {
        return NodeType.Transform;
    }

    public MediaType getMediaType() {
        return MediaType.Visual;
    }

    public boolean isSuspendable() {
        return false;
    }

    public VisualTransformNode() {
        mPinTextureMap = new SparseArray();
        mOutputFormat = new VisualFormat();
        mTargetFormat = new VisualFormat();
    }

    public void prepare() throws CommonException {
    }

    public void setInput(int pin, VisualFormat format) throws CommonException {
        // Each pin can be assigned once; to reassign it, call resetPin first, otherwise this
        // throws.
        if (mPinTextureMap.get(pin) != null) {
            throw new CommonException("Pin is occupied", -1);
        }

        Texture texture = new Texture();
        texture.mVisualFormat = format;
        mPinTextureMap.put(pin, texture);
        mPinChange = true;

    }

    public void updateInput(int pin, VisualFormat format) throws CommonException {
        Texture texture = mPinTextureMap.get(pin);
        if (texture == null) {
            throw new CommonException("Pin is not set", -1);
        }
        texture.mVisualFormat = format;
        // Re-putting the same Texture leaves the map as it was; the new format is already visible
        // through the shared reference.
        mPinTextureMap.put(pin, texture);
        mPinChange = true;
    }

    /**
     * Replaces only the texture id and matrix and does not raise mPinChange, so per-frame buffer
     * swaps are not treated as pin changes; the matrix array is stored by reference.
     */
    public void setInputBuffer(int pin, int textureID, float[] transformMatrix) throws CommonException {
        Texture texture = mPinTextureMap.get(pin);
        if (texture == null) {
            throw new CommonException("Pin is not set", -1);
        }

        texture.mTextureID = textureID;
        texture.mTransformMatrix = transformMatrix;
    }

    public void getConnectedPins(List<Integer> pins) {
        // Empties the caller's list first, then adds keys in SparseArray order, which is ascending
        // by pin number.
        pins.clear();
        for (int i = 0; i < mPinTextureMap.size(); i++) {
            pins.add(mPinTextureMap.keyAt(i));
        }
    }

    public boolean isPinConnected(int pin) {
        return mPinTextureMap.get(pin) != null;
    }

    public void resetPin(int pin) {
        mPinTextureMap.remove(pin);
        mPinChange = true;
    }

    public void resetAllPins() {
        mPinTextureMap.clear();
        mPinChange = true;
    }

    public void setDuration(long durationInMs) {
        mDuration = durationInMs;
    }

    public void setTargetOutputFormat(VisualFormat format) {
        mTargetFormat = new VisualFormat(format);
        mPinChange = true;
    }

    public VisualFormat getOutputFormat() {
        // Overwrites both fields on every call and returns the same instance each time, so every
        // caller shares one object.
        mOutputFormat.setPixelFormat(6407);
        mOutputFormat.setTextureFormat(1);
        return mOutputFormat;
    }

    public long getDuration() {
        return mDuration;
    }

    public void release() {
        mPinTextureMap.clear();
        // The flag is cleared along with the pins so a later setup starts without a pending
        // change.
        mPinChange = false;
        super.release();
    }

    public void clean() {
    }

    public boolean isCriticalResource() {
        return false;
    }

    public static class Texture {
        public int mTextureID;
        public float[] mTransformMatrix;
        public VisualFormat mVisualFormat;

        protected Texture() {
            mTextureID = 0;
        }
    }
}
