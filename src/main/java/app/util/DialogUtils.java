/*
 * Reads colour and theme preferences from the default SharedPreferences, each under a fixed key
 * with a built-in default, and exposes them through many alias getters that reduce to a few base
 * keys. The apply and tint helpers push those colours onto dialogs, snackbars and progress bars,
 * tolerating null inputs by using defaults or doing nothing. writeMap and readMap are a pair that
 * round-trips a preference map through XML.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Window;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.drawable.ButtonColorListener;
import app.ui2.AccentColorUtils;
import app.ui2.SlideInAnimator;
import app.ui2.ViewAnimator;
import app.widget.Snackbar2;

/**
 * Theme colours chosen in the settings, and helpers that apply them to dialogs, snackbars and
 * progress bars. Also reads and writes the settings backup file.
 */
public abstract class DialogUtils {

	// Defaults of the colour preferences; the settings screen resets to the same values.
	public static final int DEFAULT_MAIN_WINDOW = -15921907;
	public static final int DEFAULT_WINDOW = -15198184;
	public static final int DEFAULT_ACTIONBAR = -15856114;
	public static final int DEFAULT_NOWPLAYING = -15592942;
	public static final int SLIDING_MENU_LIGHT = -1842205;
	public static final int SLIDING_MENU_DARK = -15329770;

	/** Returns the default preferences, or null without a context. */
	public static SharedPreferences getPrefs(Context context) {
		// Every getter below goes through this, so a null context always yields the default colour
		// or false rather than a crash.
		if (context == null) {
			return null;
		}
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getColor(Context context, String key, int defaultColor) {
		SharedPreferences prefs = getPrefs(context);
		// An absent key gives the default; a value of another type stored under the key makes
		// getInt throw ClassCastException.
		return prefs == null ? defaultColor : prefs.getInt(key, defaultColor);
	}

	/** Background of the library pages ("color_main_window"). */
	public static int getPrimaryColor(Context context) {
		return getColor(context, "color_main_window", DEFAULT_MAIN_WINDOW);
	}

	/**
	 * Main action bar colour ("color_main_actionbar"). A transparent action bar, or none chosen,
	 * gives the page background, which the main screen treats as a see-through bar.
	 */
	public static int getSecondaryColor(Context context) {
		// Read first because it is both the transparent result and the fallback: with the flag
		// set, or with no context, a stored color_main_actionbar is ignored.
		int primary = getPrimaryColor(context);
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null || prefs.getBoolean("transparent_main_actionbar", false)) {
			return primary;
		}
		return prefs.getInt("color_main_actionbar", primary);
	}

	public static int getActionbarColor(Context context) {
		// The action bar and the quick-nav bar share one colour; changing getSecondaryColor
		// changes both.
		return getSecondaryColor(context);
	}

	public static int getQuickNavColor(Context context) {
		return getSecondaryColor(context);
	}

	// List and header backgrounds of the library screens use the page background.
	public static int getThemeColor(Context context) {
		return getPrimaryColor(context);
	}

	public static int getListTheme(Context context) {
		return getPrimaryColor(context);
	}

	public static int getListStyle(Context context) {
		return getPrimaryColor(context);
	}

	public static int getStyle(Context context) {
		return getPrimaryColor(context);
	}

	public static int getInstance(Context context) {
		return getPrimaryColor(context);
	}

	/** Background of the other windows, dialogs, cards and button bars ("color_window"). */
	public static int getBackgroundColor(Context context) {
		return getColor(context, "color_window", DEFAULT_WINDOW);
	}

	/**
	 * Dialogs, cards and button bars all read color_window, so none of them can get its own colour
	 * without changing these bodies.
	 */
	public static int getDialogColor(Context context) {
		return getBackgroundColor(context);
	}

	public static int getDialogBackgroundColor(Context context) {
		return getBackgroundColor(context);
	}

	public static int getCardColor(Context context) {
		return getBackgroundColor(context);
	}

	public static int getButtonBackgroundColor(Context context) {
		return getBackgroundColor(context);
	}

	public static int getBarBackgroundColor(Context context) {
		return getBackgroundColor(context);
	}

	/** Action bar and status bar colour of the other windows ("color_actionbar"). */
	public static int getStatusBarColor(Context context) {
		return getColor(context, "color_actionbar", DEFAULT_ACTIONBAR);
	}

	public static int getHeaderColor(Context context) {
		return getStatusBarColor(context);
	}

	/** Now playing background ("color_nowplaying"). */
	public static int getPlayerColor(Context context) {
		return getColor(context, "color_nowplaying", DEFAULT_NOWPLAYING);
	}

	public static int getAccentColor(Context context) {
		// The accent has no key here; it comes from AccentColorUtils for the given context.
		return AccentColorUtils.getCurrentAccentColor(context);
	}

	public static int getActivityAccentColor(Context context) {
		return getAccentColor(context);
	}

	/** True when the sliding menu uses its light theme ("slidingmenu_light_theme"). */
	public static boolean isLightTheme(Context context) {
		SharedPreferences prefs = getPrefs(context);
		// No context, or no stored flag, means the dark theme.
		return prefs != null && prefs.getBoolean("slidingmenu_light_theme", false);
	}

	public static boolean isLightListTheme(Context context) {
		return isLightTheme(context);
	}

	public static boolean isLightBackground(Context context) {
		return isLightTheme(context);
	}

	/** Sets the sliding menu colour to the light or dark default, following its theme flag. */
	public static void applyLightTheme(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null) {
			return;
		}
		// Replaces any colour stored under color_sliding_menu with a default: a set light flag
		// stores SLIDING_MENU_LIGHT, otherwise SLIDING_MENU_DARK.
		prefs.edit().putInt("color_sliding_menu", isLightTheme(context) ? SLIDING_MENU_LIGHT : SLIDING_MENU_DARK).apply();
	}

	/**
	 * Gives the dialog window the dialog colour. Works before or after show(), and leaves any
	 * show listener in place.
	 */
	public static void applyDialogTheme(Dialog dialog) {
		if (dialog == null) {
			return;
		}
		Window window = dialog.getWindow();
		// A dialog without a window is left as it is; the colour comes from the dialog's own
		// context, not the caller's.
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(getDialogColor(dialog.getContext())));
		}
	}

	public static void applyDialogStyle(Dialog dialog) {
		// This and styleDialog(Dialog) only set the background, never the button colours.
		applyDialogTheme(dialog);
	}

	public static void styleDialog(Dialog dialog) {
		applyDialogTheme(dialog);
	}

	/**
	 * Dialog colour now, and accent coloured bold buttons once shown. Must be called before
	 * show(); it replaces the dialog's show listener.
	 */
	public static void styleDialog(Dialog dialog, Context context) {
		if (dialog == null) {
			return;
		}
		// The background is set now, but the buttons exist only once the dialog shows, so their
		// colour waits for the show listener.
		applyDialogTheme(dialog);
		// The androidx dialog gets mode 0 and the platform one mode 1; any other dialog gets the
		// background only and keeps its show listener.
		if (dialog instanceof androidx.appcompat.app.AlertDialog) {
			dialog.setOnShowListener(new ButtonColorListener(context, dialog, 0));
		} else if (dialog instanceof android.app.AlertDialog) {
			dialog.setOnShowListener(new ButtonColorListener(context, dialog, 1));
		}
	}

	public static void applyDialogStyle(Dialog dialog, Context context) {
		// This and the next four names all run the full styleDialog, including the show listener
		// replacement.
		styleDialog(dialog, context);
	}

	public static void applyStyle(Dialog dialog, Context context) {
		styleDialog(dialog, context);
	}

	public static void applyTheme(Dialog dialog, Context context) {
		styleDialog(dialog, context);
	}

	public static void setupDialog(Dialog dialog, Context context) {
		styleDialog(dialog, context);
	}

	public static void fitDialog(Dialog dialog, Context context) {
		styleDialog(dialog, context);
	}

	/** Colours the action text with the accent colour. */
	public static void styleSnackbar(Snackbar2 snackbar, Context context) {
		if (snackbar != null && context != null) {
			// Without a context the snackbar keeps its own action colour.
			snackbar.setActionTextColor(getAccentColor(context));
		}
	}

	/** Tints the progress and, on a seek bar, the thumb. */
	public static void tintFull(ProgressBar bar, int color) {
		if (bar == null) {
			return;
		}
		ColorStateList tint = ColorStateList.valueOf(color);
		bar.setProgressTintList(tint);
		// Only seek bars have a thumb; a plain progress bar gets the progress tint alone.
		if (bar instanceof AbsSeekBar) {
			((AbsSeekBar) bar).setThumbTintList(tint);
		}
	}

	/** Tints only the progress. */
	public static void tintProgress(ProgressBar bar, int color) {
		if (bar != null) {
			bar.setProgressTintList(ColorStateList.valueOf(color));
		}
	}

	public static void tintProgressBar(ProgressBar bar, int color) {
		tintProgress(bar, color);
	}

	/**
	 * Any ProgressBar is accepted; only an AbsSeekBar also gets its thumb tinted.
	 */
	public static void tintSeekBar(ProgressBar bar, int color) {
		tintFull(bar, color);
	}

	/**
	 * The animation for changing title texts, from "text_animation": "None" gives null (no
	 * animation), anything else a short slide-in.
	 */
	public static ViewAnimator getTextAnimator(Context context) {
		SharedPreferences prefs = getPrefs(context);
		// No context behaves like the default Slide.
		String mode = prefs == null ? "Slide" : prefs.getString("text_animation", "Slide");
		// The match is exact and case-sensitive, so a stored "none" or any other value still gives
		// the slide-in.
		if ("None".equals(mode)) {
			return null;
		}
		return new SlideInAnimator(false, false);
	}

	public static ViewAnimator createTextAnimator(Context context) {
		return getTextAnimator(context);
	}

	public static ViewAnimator createViewAnimator(Context context) {
		return getTextAnimator(context);
	}

	/**
	 * Writes the map in the shared preferences XML format: a map element with one child per entry,
	 * named after the value type (string, int, long, float, boolean, set, null). Values of other
	 * types are skipped.
	 */
	public static void writeMap(Map map, OutputStream out) throws XmlPullParserException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		// Output is UTF-8, and the declaration marks the document standalone.
		serializer.setOutput(out, "utf-8");
		serializer.startDocument(null, Boolean.TRUE);
		serializer.startTag(null, "map");
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			// Keys must be strings; any other key type throws ClassCastException here.
			String name = (String) entry.getKey();
			Object value = entry.getValue();
			if (value == null) {
				// A null value keeps only its name, so readMap can restore the key with null.
				serializer.startTag(null, "null");
				serializer.attribute(null, "name", name);
				serializer.endTag(null, "null");
			} else if (value instanceof String) {
				serializer.startTag(null, "string");
				serializer.attribute(null, "name", name);
				serializer.text((String) value);
				serializer.endTag(null, "string");
			} else if (value instanceof Set) {
				serializer.startTag(null, "set");
				serializer.attribute(null, "name", name);
				for (Object item : (Set) value) {
					serializer.startTag(null, "string");
					// Set items are written as text, so a set of non-strings comes back from
					// readMap as a set of strings.
					serializer.text(String.valueOf(item));
					serializer.endTag(null, "string");
				}
				serializer.endTag(null, "set");
			} else {
				String tag;
				if (value instanceof Integer) {
					tag = "int";
				} else if (value instanceof Long) {
					tag = "long";
				} else if (value instanceof Float) {
					tag = "float";
				} else if (value instanceof Boolean) {
					tag = "boolean";
				} else {
					// Other value types, such as Double, are dropped without trace and so are lost
					// from the backup.
					continue;
				}
				serializer.startTag(null, tag);
				serializer.attribute(null, "name", name);
				// The value goes into an attribute through toString, so Integer 5 becomes
				// value="5" and Boolean true becomes value="true".
				serializer.attribute(null, "value", value.toString());
				serializer.endTag(null, tag);
			}
		}
		serializer.endTag(null, "map");
		serializer.endDocument();
		// Flushes so everything reaches the stream, which stays open for the caller to close.
		serializer.flush();
	}

	/**
	 * Reads a map written by writeMap. Unknown elements are skipped; a malformed number throws
	 * NumberFormatException.
	 */
	public static HashMap<String, Object> readMap(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Depth 2 picks only the direct children of the root map; the strings inside a set sit
			// at depth 3 and are read by the inner loop below.
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				String tag = parser.getName();
				String name = parser.getAttributeValue(null, "name");
				// This attribute is absent on string, set and null elements; a missing value on an
				// int or long element throws NumberFormatException, while on a boolean it gives
				// false.
				String value = parser.getAttributeValue(null, "value");
				if ("string".equals(tag)) {
					// nextText reads the element's text, so an empty element restores an empty
					// string.
					map.put(name, parser.nextText());
				} else if ("int".equals(tag)) {
					map.put(name, Integer.valueOf(value));
				} else if ("long".equals(tag)) {
					map.put(name, Long.valueOf(value));
				} else if ("float".equals(tag)) {
					map.put(name, Float.valueOf(value));
				} else if ("boolean".equals(tag)) {
					map.put(name, Boolean.valueOf(value));
				} else if ("null".equals(tag)) {
					map.put(name, null);
				} else if ("set".equals(tag)) {
					HashSet<String> set = new HashSet<String>();
					// Consumes events up to the closing set tag; the outer next() then moves on
					// past it.
					while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
							set.add(parser.nextText());
						} else if (event == XmlPullParser.END_TAG && "set".equals(parser.getName())) {
							break;
						}
					}
					// Duplicate names overwrite, so the last element with a given name wins; an
					// empty set is still stored.
					map.put(name, set);
				}
			}
			event = parser.next();
		}
		return map;
	}

	/**
	 * The 53-bit significand of a finite double (app.math.DoubleMath): the implicit leading bit is
	 * set for a normal value; a subnormal's fraction is shifted to its scale.
	 */
	public static long getSignificand(double d) {
		// The mask keeps the 52 stored fraction bits and drops the sign and exponent.
		long bits = Double.doubleToRawLongBits(d) & 0xFFFFFFFFFFFFFL;
		// Math.getExponent gives MIN_EXPONENT - 1 for zero and subnormals, and those are shifted
		// one place; other values gain the implicit bit 2^52, so 1.0 gives 2^52 and 1.5 gives 2^52
		// + 2^51.
		return Math.getExponent(d) == Double.MIN_EXPONENT - 1 ? bits << 1 : bits | 0x10000000000000L;
	}
}
