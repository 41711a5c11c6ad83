/*
 * Fixed-size ring buffer of floats for moving averages. add overwrites the oldest slot once the
 * buffer is full, average covers the values held so far, and getPrevious reads backwards from the
 * newest entry.
 */
package com.htc.zeroediting.detector.segment;

public class FloatWindow2 {

    private float[] floats;
    int index = -1;
    int size = 0;
    int count = 0;


    public FloatWindow2(int size) {
        this.size = size;
        floats = new float[size];
    }


    public float average() {
        float sum = 0.0f;

        for (int i = 0; i < size; i++) {
            if (i < count) {
                sum += floats[i];
            } else {
                break;
            }
        }

        // Until the buffer fills, only count values exist, so the sum is divided by count; with
        // nothing added yet this is 0/0 and returns NaN.
        if (size < count) {
            return (sum / size);
        } else {
            return (sum / count);
        }
    }


    public void add(float f) {
        index++;
        if (index >= size) {
            index = 0;
        }

        floats[index] = f;

        count++;
    }


    public float getPrevious(int value) {

        if (value > size) {
            throw new IllegalArgumentException("offset must be <= size");
        }

        int i = index - value;
        if (i < 0) {
            i = i + size;
        }

        return floats[i];
    }

    public float getMiddle() {
        return getPrevious((size + 1) / 2);
    }
}
