/*
 * Filter identifier whose single constant takes the ordinal of
 * BaseOfEnums.FILTER_MULTI_TEXTURE_COMPOSITION as its int value; fromInt maps that int back and
 * returns null for any other.
 */
package com.htc.htcvheffct.enums;

import java.util.Map;
import java.util.TreeMap;

public enum EnumFilter {
	FILTER_MULTI_TEXTURE_COMPOSITION;
	final private static int BEGINNING_VALUE = BaseOfEnums.FILTER_MULTI_TEXTURE_COMPOSITION.ordinal();
	private static Map<Integer, EnumFilter> valueMap = new TreeMap<Integer, EnumFilter>();
	static {
		for ( int i=0; i < values().length; ++i ) {
			values()[i].value = BEGINNING_VALUE + i;
			valueMap.put( values()[i].value, values()[i] );
		}
	}
	public static EnumFilter fromInt( int value ) { return valueMap.get( value ); }
	public int value() { return value; }
	private int	value;
}
