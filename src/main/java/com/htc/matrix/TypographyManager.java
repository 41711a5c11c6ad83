/*
 * Two int-backed enums, each pairing a constant with a stored number. getValue gives the number,
 * and getKey turns a number back into its constant through a static SparseArray. Enum constants
 * initialize before the static field and block that follow them in declaration order, so
 * EnumSet.allOf already sees every constant when the table is filled.
 */
package com.htc.matrix;

import android.util.SparseArray;

import java.util.EnumSet;

public class TypographyManager {

    public static enum ComponentId {

        COMPONENT0(0),
        COMPONENT1(1),
        COMPONENT2(2),
        COMPONENT3(3),
        COMPONENT4(4),
        COMPONENT5(5),
        COMPONENT6(6),
        COMPONENT7(7),
        /**
         * Stores 8, the count of the real ids, and is itself put in the lookup table, so getKey(8)
         * returns this constant.
         */
        NUM_OF_COMPONENT_ID(8);

        /**
         * Filled once by the static block below and only read afterwards.
         */
        private static SparseArray<ComponentId> mComponentIdArray = new SparseArray<ComponentId>();

        static {
            for (ComponentId e : EnumSet.allOf(ComponentId.class)) {
                mComponentIdArray.put(e.getValue(), e);
            }
        }

        /**
         * SparseArray.get returns null for a missing key, so getKey(-1) or getKey(9) gives null.
         */
        public static ComponentId getKey(int value) {
            return mComponentIdArray.get(value);
        }

        private final int value;
        ComponentId(final int iValue) {
            value = iValue;
        }

        public int getValue() {
            return value;
        }
    }

    public static enum ComponentsGroup {

        DATE_INFO(0),
        GPS_INFO(1),
        /**
         * Stores 2, the count of real groups, and getKey(2) returns it.
         */
        NUM_OF_GROUP(2);

        private static SparseArray<ComponentsGroup> mComponentsGroupArray = new SparseArray<ComponentsGroup>();

        static {
            for (ComponentsGroup e : EnumSet.allOf(ComponentsGroup.class)) {
                mComponentsGroupArray.put(e.getValue(), e);
            }
        }

        /**
         * Gives null for any number other than 0, 1 or 2.
         */
        public static ComponentsGroup getKey(int value) {
            return mComponentsGroupArray.get(value);
        }

        private final int value;
        ComponentsGroup(final int iValue) {
            value = iValue;
        }

        public int getValue() {
            return value;
        }
    }

}
