/*
 * Reports two device hardware facts: a CPU identity key and how many AVC decoder instances the
 * platform allows at a given size. The key comes from a private singleton created in a static
 * initializer. That singleton parses /proc/cpuinfo once, when the class is first used, and the key
 * never changes afterwards. The decoder count is recomputed from the codec list on each call.
 */
package com.htc.videohighlights.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceInfo {
    
    private final static Logger LOG = Logger.getLogger(DeviceInfo.class.getName());
    
    /**
     * Created eagerly, so the first use of this class reads /proc/cpuinfo.
     */
    private static DeviceInfo mDeviceInfo = new DeviceInfo();
    private String mKey = null;
    
    public static String getCPUArchitectureKey(){
        // Null when the CPU implementer could not be read.
        return mDeviceInfo.mKey;
    }
    
    /**
     * How many videos of width x height the device can decode at once: the most instances that
     * any AVC decoder supporting that size allows, or 0 when none supports it.
     */
    public static int getMaxVideoDecoderNumbers(int width, int height) {
        int max = 0;
        // Only regular codecs are listed and encoders are skipped, because only decoding capacity
        // counts.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                    if (caps.getVideoCapabilities() != null && caps.getVideoCapabilities().isSizeSupported(width, height)) {
                        // Keeps the largest count across decoders; e.g. two decoders that support
                        // the size with 16 and 4 instances give 16.
                        max = Math.max(max, caps.getMaxSupportedInstances());
                    }
                }
            }
        }
        LOG.log(Level.FINE, "Max video decoders for " + width + "x" + height + "=" + max);
        return max;
    }

    private DeviceInfo(){
        process();
    }

    private void process() {        
        String[] arrCpuInfo = FileUtils.loadTextFile(new File("/proc/cpuinfo")).split("\n");
        int implementer = FileUtils.converNumberStringForKey(arrCpuInfo, "CPU implementer");
        // Only the implementer result is checked against -1; the other fields are appended as
        // returned, e.g. 81, 7, 2, 111, 1 become 81_7_2_111_1.
        if (implementer != -1){
            int architecture = FileUtils.converNumberStringForKey(arrCpuInfo, "CPU architecture");
            int variant = FileUtils.converNumberStringForKey(arrCpuInfo, "CPU variant");
            int part = FileUtils.converNumberStringForKey(arrCpuInfo, "CPU part");
            int revision = FileUtils.converNumberStringForKey(arrCpuInfo, "CPU revision");
            mKey = new StringBuilder()
            .append(Integer.toString(implementer))
            .append("_")
            .append(Integer.toString(architecture))
            .append("_")
            .append(Integer.toString(variant))
            .append("_")
            .append(Integer.toString(part))
            .append("_")
            .append(Integer.toString(revision))
            .toString();
            LOG.log(Level.FINE, "CPU Architecture key=" + mKey);
        }
        else{
            LOG.log(Level.WARNING, "Fail to query cpu implementer: " + Arrays.toString(arrCpuInfo));
        }        
    }

}
