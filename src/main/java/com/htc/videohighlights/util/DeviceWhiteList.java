/*
 * Decides whether the current device may use the feature. It matches Build.DEVICE, and then the
 * CPU key from DeviceInfo, against fixed allow and deny lists, and falls back to customization
 * flags. The constructor runs once from a static initializer: it loads every allow array into one
 * map and every deny array into another, and only key presence is used. isDeviceInWhiteList
 * checks, in order: device name allowed, device name denied, CPU key allowed, then a customization
 * reader chosen by API level. The result starts as allowed, and only explicit denials or
 * exceptions turn it false.
 */
package com.htc.videohighlights.util;

import android.os.Build;
import android.util.Log;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

import java.util.HashMap;

public class DeviceWhiteList {
    private static final String LOGTAG = DeviceWhiteList.class.getSimpleName();
    private static DeviceWhiteList mInstance = new DeviceWhiteList();
    
    private String[] KNOWN_NONE_HTC_DEVICES = {"unknown1"};    
    /**
     * Refused device names; since the allow map is consulted first, a name that is also allowed
     * still passes.
     */
    private String[] KNOWN_NOT_SUPPORT_NONE_HTC_DEVICES = {
            "ja3g",
            "ja3gduosctc",
            "jaltektt",
            "jaltelgt",
            "jalteskt",
            "jflte",
            "jflteaio",
            "jflteatt",
            "jfltecan",
            "jfltecri",
            "jfltecsp",
            "jfltelra",
            "jflterefreshspr",
            "jfltespr",
            "jfltetfnatt",
            "jfltetfntmo",
            "jfltetmo",
            "jflteusc",
            "jfltevzw",
            "jftdd",
            "jfvelte",
            "jfwifi",
            "ks01lte",
            "ks01ltektt",
            "ks01ltelgt",
            "ks01lteskt",
            "SC-04E",
    };    
    /**
     * Refused device names; repeated entries collapse into one map key.
     */
    private String[] KNOWN_NOT_SUPPORT_HTC_DEVICES = {
            "htc_a3tl",
            "htc_a3qhdul",
            "htc_a5dug",
            "htc_a5dwg",
            "htc_a5tl",
            "htc_a5ul",
            "m4",
            "htc_memul",
            "htc_memwl",
            "htc_a11chl",
            "htc_a11ul",
            "htc_a11ul8x26",
            "htc_a11aul8x26",
            "htc_a3ul",
            "htc_a31dtgl",
            "htc_a31dtul",
            "htc_a31dugl",
            "htc_a31ul",
            "htc_a32dcgl",
            "htc_a32ul",
            "htc_a3qhdcl",
            "htc_a3qhdul",
            "htc_a5chl",
            "htc_a5dug",
            "htc_a5dugl",
            "htc_a5dwg",
            "htc_a5dwgl",
            "htc_a5tl",
            "htc_a5ul",
            "htc_a31aml",
            "htc_a50ml",
            "htc_a51aml",
            "htc_a12ul",
            "htc_a13ul",
            "htc_a13wl",
            "htc_a13wlpp",
            "htc_a32ul_emea",
            "htc_a32ecl",
            "htc_a32eul",
            "htc_a32eulatt",
            "htc_a32ewhl",
            "htc_a32ewl",
            "htc_a50aml",
            "htc_a50bml"
    };
    
    /**
     * Allowed device names, checked before any deny list.
     */
    private String[] KNOWN_HTC_DEVICES = {
            "m7wls",
            "m7dtu",
            "m7cdtu",
            "m7",
            "m7wlv",
            "m7cdug",
            "m7dcg",
            "m7wlj",
            "m7cdwg",
            "m7dug",
            "m7dtg",
            "t6",
            "t6ul",
            "t6wl",
            "t6dwg",
            "t6whl",
            "t6uhl",
            "t6dug",
            "t6tl",
            "dlpdug",
            "dlxpul",
            "dlpdwg",
            "dlxpwl",
            "dlpdtu",
            "htc_m8ulj",
            "htc_m8tl",
            "m8",
            "htc_m8wlj",
            "htc_m8uhl",
            "htc_m8ul",
            "htc_m8",
            "htc_m8dwg",
            "htc_m8wlct",
            "htc_m8wl",
            "htc_m8dug",
            "htc_m8whl"
    };    
    
    /**
     * CPU keys in the implementer_architecture_variant_part_revision form that DeviceInfo builds;
     * they share the allow map with device names and are matched in the third step.
     */
    private String[] KNOWN_CPU_ARCHITECURES_DEVICES = {
            "81_7_2_111_1",
            "81_7_0_111_2",
            "81_7_1_111_0"
    };

    /**
     * Only containsKey is used on these maps; the stored Boolean values are never read.
     */
    private HashMap<String, Boolean> whitelist = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> blacklist = new HashMap<String, Boolean>();

    
    /**
     * Loading order within each map is irrelevant because only presence counts.
     */
    private DeviceWhiteList() {
        if(KNOWN_NONE_HTC_DEVICES != null){
            for(int i =0;i<KNOWN_NONE_HTC_DEVICES.length;i++) {
                whitelist.put(KNOWN_NONE_HTC_DEVICES[i], true);
            }
        }
        if (KNOWN_HTC_DEVICES != null) {
            for (String device : KNOWN_HTC_DEVICES) {
                whitelist.put(device, true);
            }
        }
        if(KNOWN_NOT_SUPPORT_NONE_HTC_DEVICES != null){
            for (String device : KNOWN_NOT_SUPPORT_NONE_HTC_DEVICES) {
                blacklist.put(device, true);
            }
        }
        if (KNOWN_NOT_SUPPORT_HTC_DEVICES != null) {
            for (String device : KNOWN_NOT_SUPPORT_HTC_DEVICES) {
                blacklist.put(device, true);
            }
        }
        if(KNOWN_CPU_ARCHITECURES_DEVICES != null){
            for (String device : KNOWN_CPU_ARCHITECURES_DEVICES) {
                whitelist.put(device, true);
            }
        }
    }

    public static boolean isDeviceInWhiteList() {
        // Starts as allowed; the branches below only ever set it to false, so a device that
        // matches nothing and skips both flag branches passes.
        boolean inWhiteList = true;
        try {
            String device = Build.DEVICE;
            Log.i(LOGTAG, "First pass=" + device);
            if (mInstance.whitelist.containsKey(device)) {
                Log.i(LOGTAG, "Pass");
            } else {
                Log.i(LOGTAG, "second pass=" + device);
                if (mInstance.blacklist.containsKey(device)) {
                    Log.i(LOGTAG, "Fail");
                    inWhiteList = false;
                } else {
                    // The key may be null when cpuinfo lacked an implementer; HashMap's
                    // containsKey(null) then returns false and the flow moves on to the flag
                    // checks.
                    String key = DeviceInfo.getCPUArchitectureKey();
                    Log.i(LOGTAG, "Second pass=" + key);
                    if (mInstance.whitelist.containsKey(key)) {
                        Log.i(LOGTAG, "Pass");
                    } else if (Build.VERSION.SDK_INT > 21){
                        HtcWrapCustomizationManager accMgr = new HtcWrapCustomizationManager();
                        HtcWrapCustomizationReader reader = accMgr.getCustomizationReader("HTCVideoWidget", 1, false);
                        if(reader != null){
                            boolean disable_background_saving = reader.readBoolean("disable_background_saving", false);
                            Log.d(LOGTAG, "Get disable_background_saving acc flag = "+disable_background_saving);
                            if(disable_background_saving){
                                inWhiteList = false;
                            }
                        }
                        else{
                            Log.w(LOGTAG, "Can't find HTCVideoWidget acc flag");
                            inWhiteList = false;
                        }                        
                    }else if (Build.DEVICE.equals("unknown")) {
                        HtcWrapCustomizationManager accMgr = new HtcWrapCustomizationManager();
                        HtcWrapCustomizationReader reader = accMgr.getCustomizationReader("HTCAlbum", 1, false);
                        if(reader != null){
                            boolean disable_zoom = reader.readBoolean("disable_zoe_harry_porter_effect", false);
                            Log.d(LOGTAG, "Build.DEVICE is unknown, Get acc flag = "+disable_zoom);
                            if(disable_zoom){
                                inWhiteList = false;
                            }
                        }
                        else{
                            Log.w(LOGTAG, "Build.DEVICE is unknown, Can't find acc flag");
                            inWhiteList = false;
                        }
                    }                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            inWhiteList = false;
        }
        Log.d(LOGTAG, "isDeviceInWhiteList: " + inWhiteList);
        return inWhiteList;
    }

}
