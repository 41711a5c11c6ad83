/*
 * Gray level choices, stored by ordinal in FilterInitParameter.grayLevel.
 */
package com.htc.htcvheffects;

public enum HtcEffect$GrayLevel
{
    GRAY_LEVEL_COLORFUL, 
    GRAY_LEVEL_BW;
    
    private HtcEffect$GrayLevel() {
    }
}
