/*
 * Transform identifiers valued consecutively from the ordinal of BaseOfEnums.TRANSFORM_SCALE;
 * fromInt maps an int back to its constant, or to null.
 */
package com.htc.htcvheffct.enums;

import java.util.Map;
import java.util.TreeMap;

public enum EnumTransform {
	TRANSFORM_SCALE,							
	TRANSFORM_SCALE_IN_OUT,	
	TRANSFOM_KENBURN,								
	TRANSFOM_ZOOM,							
	TRANSFORM_ZOOM_IN_OUT;	
	/**
	 * Values follow declaration order, so TRANSFOM_ZOOM, at ordinal 3, is the beginning value plus
	 * 3.
	 */
	final private static int BEGINNING_VALUE = BaseOfEnums.TRANSFORM_SCALE.ordinal();
	private static Map<Integer, EnumTransform> valueMap = new TreeMap<Integer, EnumTransform>();
	static {
		for ( int i=0; i < values().length; ++i ) {
			values()[i].value = BEGINNING_VALUE + i;
			valueMap.put( values()[i].value, values()[i] );
		}
	}
	public static EnumTransform fromInt( int value ) { return valueMap.get( value ); }
	public int value() { return value; }
	private int	value;
}
