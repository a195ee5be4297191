/*
 * Combines flag ints by bitwise OR and reads non-overlapping fields back by masking. The fields
 * are core bits 0-2, mode bits 3-4, single bits 5 and 6, state bits 7-8 and layout bits 9-11.
 */
package app.playback;

public abstract class BitmaskUtil {
    public static int withDefaultFlags(int flags) {
        return combineFlags4(flags, 0, 0, 0);
    }

    public static int combineAllFlags(int f1, int f2, int f3, int f4, int f5, int f6) {
        return f1 | f2 | f3 | f4 | f5 | f6;
    }

    /**
     * Always ORs in 128 as the fifth slot. For example, withDefaultFlags(3) gives 3 | 128 = 131.
     */
    public static int combineFlags4(int f1, int f2, int f3, int f4) {
        return combineAllFlags(f1, f2, f3, 0, 128, f4);
    }

    public static int combineFlags5(int f1, int f2, int f3, int f4, int f5) {
        return combineAllFlags(f1, f2, f3, f4, f5, 0);
    }

    public static int getModeBits(int flags) {
        return flags & 0x18;
    }

    public static int getLayoutBits(int flags) {
        return flags & 0xe00;
    }

    public static int getStateBits(int flags) {
        return flags & 0x180;
    }

    public static int getCoreBits(int flags) {
        return flags & 7;
    }

    public static int getFlagBit32(int flags) {
        return flags & 0x20;
    }

    public static int getFlagBit64(int flags) {
        return flags & 0x40;
    }

    /**
     * Example: flags 131 have core 3, so they pass only when allowIdle is true; core 4 passes
     * either way.
     */
    public static boolean isSupportedState(int flags, boolean allowIdle) {
        int core = getCoreBits(flags);
        return core == 4
                || (allowIdle && core == 3);
    }
}
