/*
 * Stateless static helpers. One boolean write goes through SharedPreferences, with writeBoolean
 * and saveBoolean as plain aliases for it, and the string builders join their parts in argument
 * order.
 */
package app.prefs;

import android.content.SharedPreferences;

/**
 * Small shared helpers: writing one boolean preference, and building the short messages used in
 * exceptions and labels.
 */
public abstract class PreferenceWriter {

	/**
	 * Stores one boolean. apply() updates the in-memory values at once and writes the file in the
	 * background. A null preferences object is ignored.
	 */
	public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
		if (prefs != null) {
			prefs.edit().putBoolean(key, value).apply();
		}
	}

	public static void writeBoolean(SharedPreferences prefs, String key, boolean value) {
		putBoolean(prefs, key, value);
	}

	public static void saveBoolean(SharedPreferences prefs, String key, boolean value) {
		putBoolean(prefs, key, value);
	}

	/** For example concat("year == ", 1999) gives "year == 1999". */
	public static String concat(String prefix, long value) {
		// A null prefix becomes the text null, following Java string concatenation, so
		// concat(null, 7) gives null7.
		return prefix + value;
	}

	/** For example formatPair(5, 3, "Invalid index ", ", size is ") gives "Invalid index 5, size is 3". */
	public static String formatPair(int first, int second, String prefix, String middle) {
		return prefix + first + middle + second;
	}

	/** Returns a builder holding prefix, value and suffix, for the caller to continue. */
	public static StringBuilder builderWith(int value, String prefix, String suffix) {
		// A null prefix throws NullPointerException from the StringBuilder constructor; the value
		// and the suffix are appended after the prefix.
		return new StringBuilder(prefix).append(value).append(suffix);
	}

	public static void appendAll(StringBuilder builder, String a, String b, String c, String d) {
		// Appends a, b, c and d in that order, and any null argument is appended as the text null.
		builder.append(a).append(b).append(c).append(d);
	}
}
