/*
 * Static helpers, mostly joining strings with + or StringBuilder, plus an integer scale step, a
 * code check and a null test. No state is shared between calls. The helpers that take a
 * StringBuilder modify the caller's builder.
 */
package app.task;

import androidx.fragment.app.Fragment;

import java.util.Iterator;

public abstract class Utils {
   
   
    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }
    
    /**
     * Multiplies before dividing, in int arithmetic: scaleAndAdd(7, 3, 2, 1) gives 21 / 2 = 10,
     * plus 1 = 11. The product can overflow, and d2 of 0 throws ArithmeticException.
     */
    public static int scaleAndAdd(int a, int d1, int d2, int c) {
        return a * d1 / d2 + c;
    }
    
    // Accepts only the codes 1 to 4; any other value throws.
    public static int normalizeCode(int code) {
        return switch (code) {
            case 1 -> 1;
            case 2 -> 2;
            case 3 -> 3;
            case 4 -> 4;
            // throw null raises a NullPointerException.
            default -> throw null;
        };
    }
    
    /**
     * Consumes one element and returns, rather than throws, a new ClassCastException. next throws
     * on an exhausted iterator, and getClass throws on a null element.
     */
    public static ClassCastException nextAsClassCast(Iterator iterator) {
        Object elem = iterator.next();
        elem.getClass();
        return new ClassCastException();
    }
    
    public static String concatIntString(int number, String suffix) {
        // The number follows the suffix: concatIntString(5, "px") gives "px5".
        return new StringBuilder(suffix).append(number).toString();
    }
    
    public static String concatIntStrings(int number, String a, String b) {
        return new StringBuilder(a).append(number).append(b).toString();
    }
    
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        // The fragment appears through its toString; a null fragment appends "null".
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }
    
    public static String concatStrings(String a, String b) {
        return a + b;
    }
    
    public static String concat3Strings(String a, String b, String c) {
        // new StringBuilder(a) throws NullPointerException for null a, whereas the + forms print
        // "null".
        return new StringBuilder(a).append(b).append(c).toString();
    }
    
    public static String concat4Strings(String a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }
    
    public static String concat5Strings(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }
    
    /**
     * The appended text stays in the caller's builder, so repeated calls accumulate.
     */
    public static String appendIntAndString(StringBuilder sb, int i, String s) {
        sb.append(i);
        sb.append(s);
        return sb.toString();
    }
    
    public static String appendLongAndString(StringBuilder sb, long lng, String message) {
        sb.append(lng);
        sb.append(message);
        return sb.toString();
    }
    
    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
    
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }
    
    public static StringBuilder newBuilderWith(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
    
    public static StringBuilder newBuilderWithLong(String a, String b, long lng) {
        // The long goes between the strings: ("a", "b", 3) gives "a3b".
        return new StringBuilder(a).append(lng).append(b);
    }
    
    public static boolean isNotNull(Object o) {
        return o != null;
    }
    
    public static String concatToBuilder(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }
}
