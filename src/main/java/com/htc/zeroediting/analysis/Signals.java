/*
 * Static helpers that reduce a float array to one statistic (mean, energy as the sum of squares,
 * power as energy per element, Euclidean norm, minimum, maximum) or scale it in place, with power
 * and norm both derived from energy.
 */
package com.htc.zeroediting.analysis;

public class Signals {
	
    public static float mean(float[] array) {
        float res = 0;
        for (int i = 0; i < array.length; i++) {
            res += array[i];
        }
        // An empty array gives 0/0 here, so the mean is NaN; power behaves the same way.
        res /= array.length;
        return  res;
    }
	
    public static float energy(float[] array) {
        float res = 0;
        for (int i = 0; i < array.length; i++) {
            res += array[i] * array[i];
        }
        return res;
    }
	
    public static float power(float[] array) {
        return energy(array) / array.length;
    }
    
    public static float norm(float[] array) {
        return (float)Math.sqrt(energy(array));
    }
   
    public static float minimum(float[] array) {
        // Starting at positive infinity means an empty array returns infinity, and maximum
        // likewise returns negative infinity.
        float res = Float.POSITIVE_INFINITY;
        for (int i = 0; i < array.length; i++) {
            res = Math.min(res, array[i]);
        }
        return res;
    }
   
    public static float maximum(float[] array) {
        float res = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < array.length; i++) {
            res = Math.max(res, array[i]);
        }
        return res;
    }
    
    public static void scale(float[] array, float factor) {
        for (int i = 0; i < array.length; i++) {
            array[i] *= factor;
        }
    }
    
}
