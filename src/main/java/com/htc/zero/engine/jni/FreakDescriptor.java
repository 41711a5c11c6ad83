package com.htc.zero.engine.jni;

import com.htc.zero.engine.Settings;

/**
 * exposes a Descriptor calculated using Freak algorithm
 * @see ImageProcessing#freakDescriptor(DetectResult, byte[], int, int, int)
 *
 */
public class FreakDescriptor implements ImageDescriptor {

	private static ImageProcessing ip = ImageProcessing.getInstance();
	private byte[] descriptors;
	private int size;

    /**
     * builds a FreakDescriptor object
     * @param descriptors byte[] as from freakDescriptor
     */
	public FreakDescriptor(byte[] descriptors) {
		this.descriptors = descriptors;
		// Same 128-byte unit as DetectResult: a 1280-byte array gives a size of 10.
		this.size = descriptors.length / 128;
	}
	
	@Override
	public float distanceTo(ImageDescriptor that) {
		// that must also be a FreakDescriptor, or the cast throws ClassCastException. The debug
		// flag only picks which native call measures the distance.
		return Settings.FREAK_DISTANCE_DEBUG ? ip.distanceOfD(this.descriptors, ((FreakDescriptor) that).descriptors)
				: ip.distanceOf(this.descriptors, ((FreakDescriptor) that).descriptors);
	}

	@Override
	public int getSize() {
		return this.size;
	}

}
