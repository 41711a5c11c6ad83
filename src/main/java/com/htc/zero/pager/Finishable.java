/*
 * One-method contract; implementers decide what finishCurrent ends.
 */
package com.htc.zero.pager;

public interface Finishable {
    void finishCurrent();
}
