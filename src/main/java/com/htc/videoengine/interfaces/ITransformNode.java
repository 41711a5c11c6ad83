/*
 * Transform node contract: reports connected input pin indices into a caller-supplied list, resets
 * pins, prepares, cleans and releases.
 */
package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;

import java.util.List;

/**
 * general transform node
 */
public interface ITransformNode extends IManagedNode {
    void getConnectedPins(List<Integer> result);
    void resetAllPins();
    void resetPin(int index);
    void prepare() throws Common.CommonException;
    void clean();
    void release();  
}
