/*
 * Fills an int table indexed by RoundingMode.ordinal(), giving each of the eight rounding modes a
 * fixed case number from 1 to 8. A switch over these numbers does not depend on the enum's
 * declaration order. Slots that are never assigned keep the default 0.
 */
package app.math;

import java.math.RoundingMode;

public abstract class RoundingModeOrdinalTable {
    // Case index for each RoundingMode, looked up by ordinal
    public static final int[] SWITCH_INDEX = new int[RoundingMode.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time raises
        // NoSuchFieldError only for itself, leaving that slot 0 while the rest still fill.
        try {
            SWITCH_INDEX[RoundingMode.UNNECESSARY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_INDEX[RoundingMode.DOWN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_INDEX[RoundingMode.FLOOR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_INDEX[RoundingMode.UP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_INDEX[RoundingMode.CEILING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_INDEX[RoundingMode.HALF_DOWN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_INDEX[RoundingMode.HALF_UP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_INDEX[RoundingMode.HALF_EVEN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
