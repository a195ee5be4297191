package app.strings;

public abstract class SubstringUtils extends l8.f_2 {
    // Returns the part of str after its last '.' (char 46), or str itself if there is none.
    public static String substringAfterLast(String str) {
        f8.g.f(str, "<this>");
        String missingDelimiterValue = str;
        f8.g.f(str, "missingDelimiterValue");
        // For an empty string the start index is -1, which finds nothing, so "" is returned. A
        // trailing '.' gives "".
        int index = str.lastIndexOf(46, str.length() - 1);
        if (index == -1) {
            return missingDelimiterValue;
        }
        String substring = str.substring(index + 1, str.length());
        f8.g.e(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        return substring;
    }
}
