/*
 * Discards every byte written to it, because write(int) does nothing.
 */
package com.htc.zero.utils.diskcache;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream {

    @Override
    public void write(int i) {
    }

}
