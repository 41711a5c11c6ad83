/*
 * Replaces characters in listed emoji and symbol ranges, plus '/' and NUL, with underscores, one
 * underscore per UTF-16 unit, so the output has as many chars as the input. On devices that
 * HDKLib0Util does not report as HTC, colons are replaced too.
 */
package com.htc.zero.utils;

import android.util.Log;

import com.htc.lib0.HDKLib0Util;

public class CharacterUtil {
	
    private static final String TAG = CharacterUtil.class.getSimpleName();
    
    public static String replaceIllegalCharacters(String str){
    	int len = str.length();
        StringBuilder sb = new StringBuilder(len);
        
        for(int i=0; i<len; i++){
            char hs = str.charAt(i);
            
            Log.d(TAG, i+" , hs = "+Integer.toHexString(hs));

            int uc = 0; // unicode

            if(0xd800 <= hs && hs <= 0xdbff){
                char ls = str.charAt(i+1);
                // Combines the surrogate pair into a code point: 0xd83d then 0xde00 gives
                // 0x3d*0x400 + 0x200 + 0x10000 = 0x1f600, inside the range below, so the pair
                // becomes "__".
                uc = ((hs - 0xd800) * 0x400) + (ls - 0xdc00) + 0x10000;
                
                Log.d(TAG, "ls = "+Integer.toHexString(ls)+", uc = "+Integer.toHexString(uc));

                // emoji
                if(0x1d000 <= uc && uc <= 0x1f77f){
                    sb.append('_').append('_');
                    // Skips the low surrogate already accounted for.
                    i += 1;
                    continue;
                }
                // Outside the range only the high surrogate is written here; the low one is copied
                // on the next pass by the final else, as none of the single-char ranges include
                // it.
                sb.append(hs);
                
            }else if(Character.isHighSurrogate(hs)){
            	char ls = str.charAt(i+1);
                
                boolean isKeyCap = false;
            	
                Log.d(TAG, "ls = "+Integer.toHexString(ls));
                
                isKeyCap = (ls == '\u20E3');
                
                if(isKeyCap){
                    sb.append('_').append('_');
                    i += 1;
                    continue;
                }
                sb.append(hs);
            }else{
            	// non base emoji
                if(0x2100 <= hs && hs <= 0x27ff){
                    sb.append('_');
                }else if(0x2b05 <= hs && hs <= 0x2b07){
                    sb.append('_');
                }else if(0x2934 <= hs && hs <= 0x2935){
                    sb.append('_');
                }else if(0x3297 <= hs && hs <= 0x3299){
                    sb.append('_');
                }else if(hs == 0xa9 || hs == 0xae || hs == 0x303d || hs == 0x3030
                        || hs == 0x2b55 || hs == 0x2b1c || hs == 0x2b1b
                        || hs == 0x2b50){
                    sb.append('_');
                }else if (hs == '/' || hs == 0){
                	sb.append('_');
                }else{
                    sb.append(hs);
                }
            }
        }
        
        String result = sb.toString();

        Log.d(TAG, "result = " + result);
        if(!HDKLib0Util.isHTCDevice()){
        	result = result.replace(":", "_");
        }
        
        return result;
    }
}
