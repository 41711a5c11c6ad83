/*
 * Transition identifiers valued consecutively from the ordinal of BaseOfEnums.TRANSITION_FLIP,
 * with fromInt mapping an int back to its constant.
 */
package com.htc.htcvheffct.enums;

import java.util.Map;
import java.util.TreeMap;

public enum EnumTransition {
	TRANSITION_FLIP,				
	TRANSITION_FADE_IN_OUT,			
	TRANSITION_BLUR_IN_OUT,            
	TRANSITION_COLOR_IN_OUT,			    
	TRANSITION_SOLID_COLOR,			
	TRANSITION_CIRCLE_IN_OUT,	
	TRANSITION_SLIDE_IN,					
	TRANSITION_N_PART_IN,		    
	TRANSITION_OPEN_CLOSE_IN,					
	TRANSITION_BLENDING_IN,                          
	TRANSITION_LUMINANCE_IN_OUT,											
	TRANSITION_STEP_IN,					
	TRANSITION_SLIDE,								
	TRANSITION_MASK_IN_OUT,
	TRANSITION_FILM_BURN;
	final private static int BEGINNING_VALUE = BaseOfEnums.TRANSITION_FLIP.ordinal();
	private static Map<Integer, EnumTransition> valueMap = new TreeMap<Integer, EnumTransition>();
	static {
		// values() returns a new array on each call, but its elements are the shared constants, so
		// each constant's value is set here; TRANSITION_FILM_BURN, at ordinal 14, gets the
		// beginning value plus 14.
		for ( int i=0; i < values().length; ++i ) {
			values()[i].value = BEGINNING_VALUE + i;
			valueMap.put( values()[i].value, values()[i] );
		}
	}
	public static EnumTransition fromInt( int value ) { return valueMap.get( value ); }
	public int value() { return value; }
	private int	value;
}
