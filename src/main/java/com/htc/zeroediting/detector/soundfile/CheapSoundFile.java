/*
 * Builds and fills a sound-file object for an audio file, using a registry of factories keyed by
 * lowercase extension that the static block fills from five format subclasses. The three create
 * overloads share the same opening checks: the file must exist and its name must contain a dot.
 * Two of them choose the factory by the MIME type of the file's first track as reported by
 * MediaExtractor, while the ProgressListener overload uses the name's last extension. The Context
 * overload fills MP3 and WMA results from a decoder through setters instead of ReadFile. The base
 * class methods return 0, null or "Unknown", or do nothing, and format subclasses override them.
 */
package com.htc.zeroediting.detector.soundfile;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.htc.zeroediting.detector.AudioDecoder2;
import com.htc.zeroediting.detector.segment.Mp3Decoder;
import com.htc.zeroediting.detector.segment.Waveform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CheapSoundFile {
    static Factory[] sSubclassFactories;
    static ArrayList<String> sSupportedExtensions;
    static HashMap<String, Factory> sExtensionMap;

    static {
        sSubclassFactories = new Factory[] {
            CheapAAC.getFactory(),
            CheapAMR.getFactory(),
            CheapMP3.getFactory(),
            CheapWAV.getFactory(),
            CheapWMA.getFactory()
        };

        sSupportedExtensions = new ArrayList<String>();
        sExtensionMap = new HashMap<String, Factory>();
        // Registration order matters: if two factories list the same extension, the later one wins
        // in sExtensionMap while sSupportedExtensions lists the extension twice.
        for (Factory f : sSubclassFactories) {
            for (String extension : f.getSupportedExtensions()) {
                sSupportedExtensions.add(extension);
                sExtensionMap.put(extension, f);
            }
        }
    }

    public interface ProgressListener {
        /**
         * Will be called by the CheapSoundFile subclass periodically
         * with values between 0.0 and 1.0.  Return true to continue
         * loading the file or recording the audio, and false to cancel or stop recording.
         */
        public boolean reportProgress(double fractionComplete);
    }

    /**
     * A CheapSoundFile.Factory can create an appropriate CheapSoundFile
     * subclass given a filename.
     */
    public interface Factory {
        /**
         * Returns an instance that the caller then fills through ReadFile or the setters.
         */
        public CheapSoundFile create();
        public String[] getSupportedExtensions();
    }

    /**
     * Create and return a CheapSoundFile object given a input filename.
     * Throws an exception if there's a problem reading the file or
     * if its audio format is not supported.
     */
    public static CheapSoundFile create(String fileName)
            throws java.io.FileNotFoundException,
                   java.io.IOException {
        Log.d("CheapSoundFile", "[samtrim5+] fileName = " + fileName);
        File f = new File(fileName);
        if (!f.exists()) {
            throw new java.io.FileNotFoundException(fileName);
        }
        // Only the presence of a dot is tested here: "song" splits into one component and returns
        // null. The extension text itself plays no part in choosing the factory.
        String name = f.getName().toLowerCase();
        String[] components = name.split("\\.");
        if (components.length < 2) {
            return null;
        }
        // The format comes from the file's content, so a file named ".m4a" that holds MPEG audio
        // maps to "mp3". A type other than mp3, aac or wma, or a file MediaExtractor cannot open,
        // ends in an IOException.
        String finalExtension = CheapSoundFile.checkMusicFileMime(fileName);
        Log.d("CheapSoundFile", "[samtrim5+] finalExtension = " + finalExtension);
        if (finalExtension == null) {
            throw new java.io.IOException("File format not supported.");
        }

        Factory factory = sExtensionMap.get(finalExtension);
        Log.d("CheapSoundFile", "[samtrim5+] factory = " + factory);
        // A recognized type with no registered factory gives null rather than an exception.
        if (factory == null) {
            return null;
        }
        Log.d("CheapSoundFile", "[samtrim5+] sound file create");
        CheapSoundFile soundFile = factory.create();
        Log.d("CheapSoundFile", "[samtrim5+] sound file read");
        // The base ReadFile only stores the file; parsing belongs to the subclass override.
        soundFile.ReadFile(f);

        return soundFile;
    }
    
	/**
	 * Like create(String), but decodes MP3 and WMA files to obtain
	 * frame gains and timestamps.
	 */
    public static CheapSoundFile create(String fileName, Context context)
			throws java.io.FileNotFoundException,
			java.io.IOException {
		Log.d("CheapSoundFile", "[samtrim5+] fileName = "+fileName);
		File f = new File(fileName);
		if (!f.exists()) {
			throw new java.io.FileNotFoundException(fileName);
		}
		String name = f.getName().toLowerCase();
		String[] components = name.split("\\.");
		if (components.length < 2) {
			return null;
		}
		String finalExtension = CheapSoundFile.checkMusicFileMime(fileName);
		Log.d("CheapSoundFile", "[samtrim5+] finalExtension = "+finalExtension);
		if (finalExtension == null) {
			throw new java.io.IOException("File format not supported.");
		}

		Factory factory = sExtensionMap.get(finalExtension);
		Log.d("CheapSoundFile", "[samtrim5+] factory = "+factory);
		if (factory == null) {
			return null;
		}
		CheapSoundFile soundFile;
		// MP3 and WMA are measured by a decoder rather than ReadFile, so mInputFile stays null for
		// these objects.
		if (finalExtension.equalsIgnoreCase("mp3")) {
			MediaExtractor mMediaExtractor;
			mMediaExtractor = new MediaExtractor();
			// A second MediaExtractor is opened on the same path to read the duration and sample
			// rate of track 0.
			mMediaExtractor.setDataSource(fileName);
			// duration
			MediaFormat mMediaFormat = mMediaExtractor.getTrackFormat(0);
			long durationUs = mMediaFormat.getLong(MediaFormat.KEY_DURATION);// microseconds
			int sampleRate = mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			Log.d("CheapSoundFile", "[samtrim5+][MP3] fileName = "+ fileName+ " durationUs = "
					+ durationUs+ " sampleRate = "+ sampleRate);
			soundFile = factory.create();
			
			
			//decode mp3
			Mp3Decoder mMp3Decoder = new Mp3Decoder();
			// The duration is passed in milliseconds, e.g. 180,000,000 µs becomes 180,000 ms.
			Waveform mWaveform = mMp3Decoder.decode(fileName, durationUs/1000, context,true);
			soundFile.setFrameGain(mWaveform.getGain());
			soundFile.setFrameTimestamps(mWaveform.getTimeStamp());
			// The frame count is taken from the Waveform's frame list, not from the length of the
			// gain array.
			soundFile.setNumFrames(mWaveform.getFrames().size());
			soundFile.setSampleRate(sampleRate);
		}else if(finalExtension.equalsIgnoreCase("wma")){
			MediaExtractor mMediaExtractor;
			mMediaExtractor = new MediaExtractor();
			mMediaExtractor.setDataSource(fileName);
			// duration
			MediaFormat mMediaFormat = mMediaExtractor.getTrackFormat(0);
			long durationUs = mMediaFormat.getLong(MediaFormat.KEY_DURATION);// microseconds
			int sampleRate = mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			Log.d("CheapSoundFile", "[samtrim5+][WMA] fileName = "+ fileName+ " durationUs = " + durationUs+ " sampleRate = "+ sampleRate);
			soundFile = factory.create();
			
			try {
			    AudioDecoder2 mAudioDecoder = new AudioDecoder2(fileName, null);
                // run() is invoked directly, and its results are read right after it returns.
                mAudioDecoder.run();
	            // Duration and sample rate are set before the gain arrays, so a failure while
	            // copying the decoder's results still leaves those two set.
	            soundFile.setMusicDuration(durationUs/1000);
	            soundFile.setSampleRate(sampleRate);
                soundFile.setFrameGain(mAudioDecoder.getGain());
                soundFile.setFrameTimestamps(mAudioDecoder.getTimestamp());
                soundFile.setNumFrames(mAudioDecoder.getNumFrame());
                Log.d("CheapSoundFile", "[samtrim5+][WMA] create soundFile SUCCESS");
            } catch (Exception e) {
                e.printStackTrace();
            }
		} else {
			Log.d("CheapSoundFile", "[samtrim5+] sound file create");
			// Other types, such as aac, are parsed by the subclass's ReadFile.
			soundFile = factory.create();
			Log.d("CheapSoundFile", "[samtrim5+] sound file read");
			soundFile.ReadFile(f);
		}

		return soundFile;
	}
    
    /**
     * Create and return a CheapSoundFile object given a input filename.
     * Returns null if the file extension has no matching factory;
     * throws an exception if there's a problem reading the file.
     */
    public static CheapSoundFile create(String fileName,
                                        ProgressListener progressListener)
            throws java.io.FileNotFoundException,
                   java.io.IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new java.io.FileNotFoundException(fileName);
        }
        String name = f.getName().toLowerCase();
        String[] components = name.split("\\.");
        if (components.length < 2) {
            return null;
        }
        // Unlike the other overloads, this picks the factory by the last name component without
        // probing the content, e.g. "mix.v2.wav" gives "wav".
        Factory factory = sExtensionMap.get(components[components.length - 1]);
        if (factory == null) {
            return null;
        }
        CheapSoundFile soundFile = factory.create();
        // The listener is attached before ReadFile so the subclass can report progress while
        // reading.
        soundFile.setProgressListener(progressListener);
        soundFile.ReadFile(f);

        return soundFile;
    }

    /**
     * Checks if the filename will be supported by this library.
     */
    public static boolean isFilenameSupported(String filename) {
        // Lowercasing makes "Song.MP3" match "mp3"; a name without a dot is rejected.
        String name = filename.toLowerCase();
        String[] components = name.split("\\.");
        if (components.length < 2) {
            return false;
        } else {
            // Only the extension is checked, while create(String) and create(String, Context)
            // choose by content, so the two can disagree for the same file.
            return sExtensionMap.containsKey(components[components.length - 1]);
        }
    }

    /**
     * Returns an list of extensions that will be supported by this library.
     */
    public static String[] getSupportedExtensions() {
        // Builds a new array of exactly the list's size on each call.
        return sSupportedExtensions.toArray(new String[sSupportedExtensions.size()]);
    }

    protected CheapSoundFile() { }

    public void ReadFile(File inputFile)
            throws java.io.FileNotFoundException,
                   java.io.IOException {
        mInputFile = inputFile;
    }

    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    /**
     * Here through getSeekableFrameOffset, numeric getters return 0, array getters return null and
     * setters ignore their input, so an unpopulated base object reports these defaults.
     */
    public int getNumFrames() {
        return 0;
    }

    public void setNumFrames(int numFrames) {
    }

    public int getSamplesPerFrame() {
        return 0;
    }

    public int[] getFrameOffsets() {
        return null;
    }

    public int[] getFrameLens() {
        return null;
    }

    public int[] getFrameGains() {
        return null;
    }

    public long[] getFrameTimestamps(){
        return null;
    }

    public void setFrameTimestamps(long[] _timestamp){
    }

    public double[] getFrameAvgGains() {
        return null;
    }

    public void setFrameGain(int[] _gain){
    }

    public void setFrameAvgGains(double[] _avgGains){
    }

    public double[] getFrameNorGains() {
        return null;
    }

    public void setFrameNorGains(double[] _norGains,int mNumFrames){
    }

    public boolean[] getIsValleys() {
        return null;
    }

    public void setIsValleys(boolean[] _IsValleys){
    }

    public int[] getHotSpot() {
        return null;
    }

    public void setHotSpot(int[] _hotspots,int mNumFrames){
    }

    public int getFileSizeBytes() {
        return 0;
    }

    public int getAvgBitrateKbps() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }

    public void setSampleRate(int _sampleRate)
    {}

    public int getChannels() {
        return 0;
    }

    public String getFiletype() {
        return "Unknown";
    }

    public void createFakeWaveform(){}

    public void setMusicDuration(long _duration)
    {}

    /**
     * -1 means no seekable offset is known.
     */
    public int getSeekableFrameOffset(int frame) {
        return -1;
    }

    private static final char[] HEX_CHARS = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. The byte is sign-extended to
     * int, but masking with 0xf after the unsigned shift keeps only its own bits, e.g. (byte) 0xff
     * gives x = -1 and "ff". An empty array gives a zero-length result.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int x = (int) bytes[i];
            hexChars[i * 2 + 0] = HEX_CHARS[(x >>> 4) & 0xf];
            hexChars[i * 2 + 1] = HEX_CHARS[x & 0xf];
        }
        return new String(hexChars);
    }

    public void WriteFile(File outputFile, int startFrame, int numFrames)
            throws java.io.IOException {
    }
    /**
     * Shared with subclasses: set by setProgressListener and ReadFile, and null until then.
     */
    protected ProgressListener mProgressListener = null;
    protected File mInputFile = null;
    
    /**
     * Maps the first track's MIME type to the short names used as registry keys: audio/mpeg to
     * "mp3", audio/mp4a-latm to "aac" and audio/x-ms-wma to "wma". Any other type, or a path that
     * setDataSource rejects, gives null.
     */
    private static String checkMusicFileMime(String filePath){
        String fileMime = null;
        MediaExtractor me = new MediaExtractor(); 
        try {
           me.setDataSource(filePath);
        } catch (Exception e) {
            return fileMime;
        }	
	
	    // Track 0 is taken to be the audio track.
	    MediaFormat mft = me.getTrackFormat(0);				
	    mft.getLong(MediaFormat.KEY_DURATION);
        String mime=mft.getString(MediaFormat.KEY_MIME);
        if (mime.equals("audio/mpeg")){
            fileMime="mp3";
        }else if (mime.equals("audio/mp4a-latm")){
            fileMime="aac";
        }else if (mime.equals("audio/x-ms-wma")){
        	fileMime="wma";
        }				

        return fileMime;
    }
}
