/*
 * Extracts a depth map stored after the JPEG end-of-image marker of a merged photo, and picks a
 * usable file from a dual-lens set. splitImage checks the EXIF UserComment and reads the whole
 * file. It then checks the 8-byte trailer signature and takes the width and height from the 8
 * bytes before it. Scanning backwards for the tagged block, it reads a 16-bit length, a 16-byte
 * MD5 and the depth bytes, AES-decrypting them when needed before checking the checksum. Call
 * splitImage before the getters, and call finish to drop the buffers; the depth size fields are
 * static, so every instance shares them.
 */
package com.htc.htcvheffects;

import android.media.ExifInterface;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DepthResolver {
	private static final String LOG_TAG = "MacroImageMergeSplit";
	public static final int TYPE_DIM_PLUS = 0;
	public static final int TYPE_FOREGROUNDER = 1;

	static {
		System.loadLibrary("HMSZero_vheffects");
	}

	private static final int MD5_LENGTH = 16;
	/**
	 * Defaults of 320x180 that splitImage overwrites from the trailer or restores when the stored
	 * length matches neither layout.
	 */
	private static int mDepthWidth = 320;
	private static int mDepthHeight = 180;
	/**
	 * Two bytes that must directly follow the FF D9 end marker for the block to count as the depth
	 * block.
	 */
	private final byte[] MACRO_IMAGE_TAG = { (byte) 0x10, (byte) 0x00 };
	private final byte[] MACRO_SIGNATURE = { (byte) 0x68, (byte) 0x74, (byte) 0x63, (byte) 0x00, (byte) 0x74,
			(byte) 0x77, (byte) 0x74, (byte) 0x70 };
	private byte[] mByteBuffImg;
	private byte[] mByteBuffDep;
	private byte[] mByteBuffAll;
	private byte[] mMD5;
	/**
	 * The JPEG end-of-image marker.
	 */
	private static final Byte JPEG_FEND[] = { (byte) 0xFF, (byte) 0xD9 };
	private final String MACRO_EXIF_TAG = "hTC_3D";
	private ExifInterface mExif;
	/**
	 * Used when the caller passes a timeout of zero or less.
	 */
	private static final long DEPTH_VERITY_TIMEOUT = 500L;

	private boolean mDebug = false;

	private static final String USER_COMMENT = "UserComment";

	static native public byte[] preprocessDepth(byte[] buff, int width, int height, int type);

	public native static byte[] resolveDualLensDepth(String inputPath);

	public native static byte[] resolveDualLensRawDepth(String inputPath);

	public native static int getResolveDepthWidth();

	public native static int getResolveDepthHeight();

	public native static int getRawDepthWidth();

	public native static int getRawDepthHeight();

	public native static float getDepthQuality();

	static private class VerifyData {
		public int index;
		public String fileName;

		VerifyData(int index, String fileName) {
			this.index = index;
			this.fileName = fileName;
		}
	};

	/**
	 * Picks files at random until one has a depth quality above 0.5 or the timeout runs out.
	 * 
	 * @return the index of the accepted file or -1.
	 */
	static public int verifyDualLensDepthQuality(List<String> fileList, long timeout) {

		// Wraps each name with its position so the index returned still refers to fileList after
		// rejected entries are removed.
		List<VerifyData> verifyList = new ArrayList<VerifyData>();
		int index = 0;
		for (String fileName : fileList) {
			verifyList.add(new VerifyData(index++, fileName));
		}

		if (timeout <= 0) {
			timeout = DEPTH_VERITY_TIMEOUT;
		}
		Log.i(LOG_TAG, "verifyDualLensDepthQuality: timeout set to:" + timeout + "ms");

		long beginTime = System.currentTimeMillis();
		int total_scan = 0, index4Return = -1;
		do {
			if (verifyList.size() <= 0) { // No any depth exist.
				break;
			}
			// Math.random() is below 1, so the product is normally below the size; the clamp below
			// guards the edge.
			int verifyIndex = (int) (verifyList.size() * Math.random());

			if (verifyIndex >= verifyList.size()) {
				verifyIndex = verifyList.size() - 1;
			}

			// The returned depth is discarded; only the quality read next decides acceptance.
			resolveDualLensDepth(verifyList.get(verifyIndex).fileName);

			if (DepthResolver.getDepthQuality() > 0.5f) {
				index4Return = verifyList.get(verifyIndex).index;
				break;
			}

			// A rejected file is dropped so it is never tried twice, and an empty list ends the
			// loop with -1.
			verifyList.remove(verifyIndex);

			total_scan++;

			// The clock is checked only after a failed attempt, so at least one file is resolved
			// however short the timeout is.
			if ((System.currentTimeMillis() - beginTime) > timeout) {
				break;
			}

		} while (true);

		Log.i(LOG_TAG, "verifyDualLensDepthQuality: " + " Total scan:" + total_scan + "  verify time "
				+ (System.currentTimeMillis() - beginTime) + "ms" + " selected index: " + index4Return);

		return index4Return;
	}

	/**
	 * 
	 * @param isDebug
	 *            enable debug logging
	 */
	public DepthResolver(boolean isDebug) {
		mDebug = isDebug;
	}

	/**
	 * 
	 * @param path
	 *            the path of the merged JPEG image.
	 * @param postfix
	 *            unused
	 * @return the result of the split
	 */
	public ErrorMessage splitImage(String path, String postfix) {
		ErrorMessage ret = ErrorMessage.NO_ERROR;
		if (path == null) {
			return ErrorMessage.NULL_PATH;
		}

		try {
			mExif = new ExifInterface(path);
			String eixfTag = mExif.getAttribute(USER_COMMENT);
			// A missing UserComment passes; only a present but different value is rejected.
			if (eixfTag != null) {
				if (eixfTag.compareTo(MACRO_EXIF_TAG) != 0) {
					if (mDebug) {
						Log.e(LOG_TAG, "Invalid EXIF.");
					}
					return ErrorMessage.INVALID_EXIF;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			if (mDebug) {
				Log.e(LOG_TAG, "EXIF IOException.");
			}
			return ErrorMessage.EXIF_IOEXECEPTION;
		}

		File file = new File(path);

		String inputDirPath = path;
		int bufferSize = (int) file.length();
		mByteBuffAll = new byte[bufferSize];

		readFile(inputDirPath, mByteBuffAll);

		// The file must hold at least the signature plus the 4-byte width and 4-byte height
		// fields, 16 bytes.
		if (mByteBuffAll.length < MACRO_SIGNATURE.length + 8) {
			if (mDebug) {
				Log.e(LOG_TAG, "Invalid signature.");
			}
			mByteBuffAll = null;
			return ErrorMessage.INVALID_SIGNATURE;
		}

		byte[] signature = new byte[8];
		System.arraycopy(mByteBuffAll, mByteBuffAll.length - 8, signature, 0, 8);
		if (Arrays.equals(signature, MACRO_SIGNATURE)) {
			mDepthWidth = 0x0;
			mDepthHeight = 0x0;
			// Both fields are big-endian: i = 0 takes the byte nearest the signature as the low
			// byte, so bytes 00 00 01 40 ending at length-13 give width 320.
			for (int i = 0; i < 4; i++) {
				mDepthWidth |= ((mByteBuffAll[mByteBuffAll.length - 13 - i] & 0xFF) << (8 * i));
				mDepthHeight |= ((mByteBuffAll[mByteBuffAll.length - 9 - i] & 0xFF) << (8 * i));
			}
			int depthLength = mDepthWidth * mDepthHeight;
			int newDepthLength = depthLength;
			int indexEndPoint = -1;
			byte[] macroTag = new byte[2];
			byte[] originalMD5 = new byte[MD5_LENGTH];
			byte[] key = new byte[MD5_LENGTH * 2];
			// Find the macro image tag
			long movLength = file.length() - 1;
			int isEncryption = 0;
			// Walks backwards from the last byte, so the block found is the last FF D9 followed by
			// the tag.
			while (movLength >= 1) {
				if (movLength + 2 < mByteBuffAll.length
						&& mByteBuffAll[(int) movLength - 1] == JPEG_FEND[0].byteValue()
						&& mByteBuffAll[(int) movLength] == JPEG_FEND[1].byteValue()) {
					// After the marker come the 2-byte tag, a 2-byte big-endian length at +3 and
					// +4, 16 MD5 bytes at +5 and the depth data at +21.
					macroTag[0] = mByteBuffAll[(int) movLength + 1];
					macroTag[1] = mByteBuffAll[(int) movLength + 2];
					if (macroTag[0] == MACRO_IMAGE_TAG[0] && macroTag[1] == MACRO_IMAGE_TAG[1])
						break;
					Log.d(LOG_TAG, "MIMS splitImage() Invalid tag.");
				} else if (movLength == 1) {
					Log.e(LOG_TAG, "MIMS splitImage() Loading JPG error.");
					mByteBuffAll = null;
					return ErrorMessage.JPG_ERROR;
				}
				movLength--;
			}
			if (movLength < 1) { // tag not found
				movLength = indexEndPoint;
			}
			int movLength_int = (int) movLength;
			if ((long) movLength_int + 5 + MD5_LENGTH > mByteBuffAll.length) {
				Log.e(LOG_TAG, "MIMS splitImage() Loading JPG error.");
				mByteBuffAll = null;
				return ErrorMessage.JPG_ERROR;
			}
			int depthLengthCheck = (mByteBuffAll[movLength_int + 3] & 0xFF) << 8
					| (mByteBuffAll[movLength_int + 4] & 0xFF);
			// Makes sure the checksum and the whole declared depth payload lie inside the file
			// before copying.
			if ((long) movLength_int + 5 + MD5_LENGTH + depthLengthCheck > mByteBuffAll.length) {
				Log.e(LOG_TAG, "MIMS splitImage() Loading JPG error.");
				mByteBuffAll = null;
				return ErrorMessage.JPG_ERROR;
			}

			Log.i(LOG_TAG, String.format(
					"MIMS file info: checkLength=%d, depthLength=%d, mDepthWidth=%d, mDepthHeight=%d",
					depthLengthCheck, depthLength, mDepthWidth, mDepthHeight));
			if (depthLengthCheck != depthLength) {
				newDepthLength = depthLength + MD5_LENGTH;
				// One extra 16-byte block over width*height marks encrypted data; for 320x180 that
				// is 57616 bytes against 57600.
				if (depthLengthCheck == newDepthLength) { // encrypted depth data
					isEncryption = 1;
				} else { // unknown layout, fall back to the default size
					// The depth buffer below still takes depthLengthCheck bytes; only the reported
					// size changes.
					mDepthWidth = 320;
					mDepthHeight = 180;
				}
			} else {
				depthLength = depthLengthCheck;
			}

			System.arraycopy(mByteBuffAll, movLength_int + 5, originalMD5, 0, MD5_LENGTH);
			mByteBuffDep = new byte[depthLengthCheck];
			System.arraycopy(mByteBuffAll, movLength_int + 5 + originalMD5.length, mByteBuffDep, 0, depthLengthCheck);

			if (isEncryption == 1) {
				try {
					byte[] encryptData = mByteBuffDep;
					// The key interleaves the checksum with its reverse
					for (int i = 0; i < originalMD5.length; i++) {
						key[2 * i] = originalMD5[i];
						key[2 * i + 1] = originalMD5[originalMD5.length - i - 1];
					}
					byte[] decryptData = doDecrypt(encryptData, key);
					mByteBuffDep = decryptData;
					if (mByteBuffDep == null) {
						Log.e(LOG_TAG, "MIMS splitImage() decrypt depth error.");
						return ErrorMessage.DECRYPT_ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(LOG_TAG, "MIMS splitImage() decrypt depth error.");
					return ErrorMessage.DECRYPT_ERROR;
				}
			}

			mMD5 = new byte[MD5_LENGTH];
			mMD5 = convertDepthToMD5(mByteBuffDep);
			if (null == mMD5) {
				Log.e(LOG_TAG, "MIMS mergeImages() " + "convertDepthToMD5 error");
				return ErrorMessage.MD5_ERROR;
			}

			// The stored MD5 is compared against the decrypted depth, so a wrong key or corrupt
			// data both end here.
			if (!Arrays.equals(originalMD5, mMD5)) {
				Log.e(LOG_TAG, "MIMS splitImage() Invalid depth checksum.");
				mByteBuffAll = null;
				mByteBuffImg = null;
				mByteBuffDep = null;
				return ErrorMessage.INVALID_CHECKSUM;
			}

			// On success only the depth buffer is kept for getDepthByteBuffer.
			mByteBuffAll = null;
			mByteBuffImg = null;
		} else {
			if (mDebug) {
				Log.e(LOG_TAG, "Invalid signature.");
			}
			mByteBuffAll = null;
			return ErrorMessage.INVALID_SIGNATURE;
		}
		Log.d(LOG_TAG, "MIMS splitImage() -");
		return ret;
	}

	private ErrorMessage readFile(String path, byte[] fileByteBuff) {
		Log.d(LOG_TAG, "MIMS readFile() filePath: " + path);

		try {
			DataInputStream inf = new DataInputStream(new FileInputStream(path));
			// readFully fills exactly the array's length and throws an IOException if the file is
			// shorter.
			inf.readFully(fileByteBuff);
			inf.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.e(LOG_TAG, "MIMS readFile() FileNotFoundException");
			return ErrorMessage.READFILE_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "MIMS readFile() IOException");
			return ErrorMessage.READFILE_ERROR;
		}

		return ErrorMessage.NO_ERROR;
	}

	private byte[] doDecrypt(byte[] data, byte[] customKey) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] orgData = null;
		// Null inputs return null, which splitImage reports as a decrypt error; cipher failures
		// propagate to its catch.
		if (data == null) {
			Log.e(LOG_TAG, "doDecrypt error: data == null.");
			return orgData;
		}

		if (customKey == null) {
			Log.e(LOG_TAG, "doDecrypt error: customKey == null.");
			return orgData;
		}

		// The "AES" transformation uses the provider's default mode and padding.
		SecretKeySpec keySpec = new SecretKeySpec(customKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		orgData = cipher.doFinal(data);

		return orgData;
	}

	private byte[] convertDepthToMD5(byte[] buffIn) {
		Log.d(LOG_TAG, "MIMS convertDepthToMD5() +");
		byte[] buff = null;

		if (null == buffIn) {
			Log.e(LOG_TAG, "MIMS convertDepthToMD5() buffIn is null");
			return null;
		}

		try {
			// Produces the 16-byte digest that splitImage compares with the stored checksum.
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(buffIn, 0, buffIn.length);
			buff = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "MIMS convertDepthToMD5() -");
			return null;
		}
		return buff;
	}

	public byte[] getImageByteBuffer() {
		return mByteBuffImg;
	}

	public byte[] getDepthByteBuffer() {
		return mByteBuffDep;
	}

	/**
	 * Static values, so they reflect the last splitImage run by any instance.
	 */
	public int getDepthWidth() {
		return mDepthWidth;
	}

	public int getDepthHeight() {
		return mDepthHeight;
	}

	/**
	 * Releases the buffers; the shared depth width and height keep their last values.
	 */
	public void finish() {
		if (mDebug) {
			Log.e(LOG_TAG, "Finish resolver.");
		}

		mByteBuffAll = null;
		mByteBuffImg = null;
		mByteBuffDep = null;
		mMD5 = null;
	}

	/**
	 * MIMS error messages
	 */
	public enum ErrorMessage {
		NO_ERROR, NULL_PATH, INVALID_PATH, INVALID_EXIF, EXIF_IOEXECEPTION, INVALID_SIGNATURE, JPG_ERROR, INVALID_CHECKSUM, ENCRYPT_ERROR, DECRYPT_ERROR, MD5_ERROR, DATAOUTPUT_ERROR, READFILE_ERROR,
	}

}
