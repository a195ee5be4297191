/*
 * Static tests on doubles and a base-2 logarithm, built on Math.getExponent and the bits from
 * DialogUtils.getSignificand. isPowerOfTwo feeds log2Ceiling, whose rounding mode is fixed to
 * CEILING, so only that switch case is taken: the exponent, plus one unless x is a power of two.
 */
package app.math;

import app.util.DialogUtils;

import java.math.RoundingMode;

public abstract class DoubleMath {
    
    public static final int ZERO;
    
    static {
        ZERO = 0;
        
        Math.log(2.0);
    }
    
    
    /**
     * Non-finite values fail and zero passes at once; otherwise 52 minus the trailing zeros of the
     * significand bits must not exceed the exponent.
     */
    public static boolean isMathematicalInteger(double x) {
        return Double.isFinite(x)
        && (x == 0.0 ||
        52 - Long.numberOfTrailingZeros(
                DialogUtils.getSignificand(x)) <= Math.getExponent(x));
    }
    
    public static boolean isPowerOfTwo(double x) {
        if (x > ZERO && Double.isFinite(x)) {
            long bits = DialogUtils.getSignificand(x);
            // bits & (bits - 1) clears the lowest set bit, so it is zero only when at most one bit
            // is set.
            if ((bits & (bits - 1)) == ZERO) {
                return true;
            }
        }
        return false;
    }
    
    public static int log2Ceiling(double x) {
        RoundingMode c_roundingMode = RoundingMode.CEILING;
        boolean z = x > ZERO && Double.isFinite(x);
        
        if (!z) {
            throw new IllegalArgumentException(
                    "x must be positive and finite");
        }
        
        int i_exponent = Math.getExponent(x);
        
        // Math.getExponent gives Double.MIN_EXPONENT - 1 for subnormals, so only normal values
        // enter. E.g. 5.0 has exponent 2 and gives 3 when isPowerOfTwo is false for it.
        if (Math.getExponent(x) >= Double.MIN_EXPONENT) {
            switch (c_roundingMode) {
                case UNNECESSARY: {
                    if (!isPowerOfTwo(x)) {
                        throw new ArithmeticException("mode was UNNECESSARY"
                        + ", but rounding was necessary");
                    }
                }
                case FLOOR: {
                    return i_exponent;
                }
                case CEILING: {
                    return i_exponent + (isPowerOfTwo(x) ? 0 : 1);
                }
                case DOWN: {
                    return i_exponent + ((i_exponent < ZERO
                            & !isPowerOfTwo(x)) ? 1 : 0);
                }
                case UP: {
                    return i_exponent + (((i_exponent >= ZERO)
                            & !isPowerOfTwo(x)) ? 1 : 0);
                }
                case HALF_DOWN:
                case HALF_UP:
                case HALF_EVEN: {
                    // Keeps the 52 fraction bits under a zero exponent, giving a value in [1, 2);
                    // its square exceeds 2 when it is above the square root of 2.
                    double xScaled =
                            Double.longBitsToDouble(
                                    Double.doubleToRawLongBits(x)
                                            & 0xFFFFFFFFFFFFFL
                                            | 0x3FF0000000000000L);
                    
                    return i_exponent + (((xScaled * xScaled) > 2.0) ? 1 : 0);
                }
                default: {
                    throw new AssertionError();
                }
            }
        }
        
        // Subnormal input: scale up by 2^52 and correct the result
        return log2Ceiling(x * (1L << 52)) - 52;
    }
}
