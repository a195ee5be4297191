package app.strings;

import kotlin.jvm.internal.Intrinsics;

public abstract class SubstringUtils {
    // Returns the part of str after its last '.' (char 46), or str itself if there is none.
    public static String substringAfterLast(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        String missingDelimiterValue = str;
        Intrinsics.checkNotNullParameter(str, "missingDelimiterValue");
        // For an empty string the start index is -1, which finds nothing, so "" is returned. A
        // trailing '.' gives "".
        int index = str.lastIndexOf(46, str.length() - 1);
        if (index == -1) {
            return missingDelimiterValue;
        }
        String substring = str.substring(index + 1, str.length());
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        return substring;
    }
}
