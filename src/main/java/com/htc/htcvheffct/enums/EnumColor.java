/*
 * Color effect identifiers whose int values run consecutively from the ordinal of
 * BaseOfEnums.COLOR_SATURATION, with fromInt mapping an int back to its constant.
 */
package com.htc.htcvheffct.enums;

import java.util.Map;
import java.util.TreeMap;

public enum EnumColor {
	COLOR_SATURATION,		
	COLOR_UV_TONE,
	COLOR_SEPIA,					
	COLOR_SEPIA2,			
	COLOR_NEGATIVE1,			
	COLOR_NORMAL1,	
	COLOR_GRAY_SACLE,	
	COLOR_INVERT_SOLARIZED,	
	COLOR_BURBIA,			
	COLOR_POLAROID,
	COLOR_BLACK_WHITE,
	COLOR_BLACK_WHITE2,
	COLOR_NASHVILLE,
	COLOR_WHITE_TINT,		
	COLOR_WHITE,				
	COLOR_ATLANTIS,			
	COLOR_HAMMERVILLE,		
	COLOR_LILYTON,
	COLOR_NPR,
		
	/**
	 * This marker takes a value like any other constant, so COLOR_BW_TONAL_RANGE, at ordinal 20,
	 * gets the beginning value plus 20.
	 */
	COLOR_SENSE_5_PLUS_DEFINE_START,

	COLOR_BW_TONAL_RANGE,
	COLOR_BW_CONTRAST,
	COLOR_BW_SEPIA,
	COLOR_KODACHROME,
	COLOR_16MM,
	COLOR_XPROCESS,
	COLOR_POLARIOD_MINNILAND,
	COLOR_TURQUOISE_BLUE,
	COLOR_GREEN_CAST,
	COLOR_RICHARDSON,
	COLOR_8MM,
	COLOR_ROSALA;
    
	final private static int BEGINNING_VALUE = BaseOfEnums.COLOR_SATURATION.ordinal();
	private static Map<Integer, EnumColor> valueMap = new TreeMap<Integer, EnumColor>();
	static {
		for ( int i=0; i < values().length; ++i ) {
			values()[i].value = BEGINNING_VALUE + i;
			valueMap.put( values()[i].value, values()[i] );
		}
	}
	/**
	 * Returns null for any int outside the mapped range.
	 */
	public static EnumColor fromInt( int value ) { return valueMap.get( value ); }
	public int value() { return value; }
	private int	value;
}
