/*
 * Turns the stored accent index into colors, display names, activity themes and a picker dialog,
 * and also offers plain per-channel RGB helpers. The preference "color_accent" holds a small
 * integer index (1 to 18, default 1), not an ARGB value. getAccentColor reads that index, and
 * getColorByIndex, getColorName and applyThemeToActivity each map it through their own if-chain.
 * showColorPicker lists all eighteen indices in a dialog drawn by ColorPickerAdapter, which checks
 * the stored one. A new index has to be added to all three chains and to the picker array to
 * behave the same everywhere.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.ui4.NowPlayingBaseActivity;
import app.ui4.BaseSettingsActivity;

import app.library.TypefaceLoader;

public abstract class AccentColorUtils {
	
	/**
	 * Index used when no preference is stored or no context is given; 1 maps to the cyan resource
	 * in getColorByIndex.
	 */
	public static final int defaultAccent;
    static {
        defaultAccent = 1;
    }

    /**
     * Returns the stored accent index, not a color; pass it to getColorByIndex to get ARGB. A null
     * context gives defaultAccent without touching preferences.
     */
    public static final int getAccentColor(Context con) {
		if(con == null) {
			return defaultAccent;
		}
        SharedPreferences colorPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        final int accent = colorPrefs.getInt("color_accent", defaultAccent);
        return accent;
    }


    public static final int getColorByIndex(Context context, int index) {

        // Without a context no resource can be read, so a fixed ARGB constant is returned instead.
        if (context == null) return 0xFF80DEEA;

        // Indices 13, 14 and 18 are literal ARGB values and the rest come from color resources.
        // The branches are not in numeric order, but each index appears once, so the order does
        // not change the result.
        if (index == 1) {
            // Cyan8
            return context.getResources().getColor(R.color.Material_cyan);
        } else if (index == 2) {
            // Purple8
            return context.getResources().getColor(R.color.Material_purple);
        } else if (index == 3) {
            // Yellow8
            return context.getResources().getColor(R.color.Material_yellow);
        } else if (index == 4) {
            // Green8
            return context.getResources().getColor(R.color.Material_green);
        } else if (index == 5) {
            // Blue8
            return context.getResources().getColor(R.color.Material_blue);
        } else if (index == 6) {
            // Red8
            return context.getResources().getColor(R.color.Material_red);
        } else if (index == 7) {
            // pinkRed
            return context.getResources().getColor(R.color.Material_pinkred);
        } else if (index == 8) {
            // Orange8
            return context.getResources().getColor(R.color.Material_orange);
        } else if (index == 9) {
            // Blue Grey
            return context.getResources().getColor(R.color.Material_bluegrey);
        } else if (index == 10) {
            // 10=teal
            return context.getResources().getColor(R.color.Material_teal);
        } else if (index == 11) {
            // 11=limegreen
            return context.getResources().getColor(R.color.Material_limegreen);
        } else if (index == 12) {
            // 12=Gold
            return context.getResources().getColor(R.color.Material_gold);
        } else if (index == 16) {
            // 16=brown
            return context.getResources().getColor(R.color.Material_brown);
        } else if (index == 17) {
            // 17=mint
            return context.getResources().getColor(R.color.Material_mint);
        } else if (index == 15) {
            // 15=indigo
            return context.getResources().getColor(R.color.Material_indigo);
        } else if (index == 13) {
            // white
            return 0xFFFFFFFF;
        } else if (index == 14) {
            // black
            return 0xFF000000;
        } else if (index == 18) {
            // 18=Light Teal
            return 0xFF79CB9D;
        }

        // Any index outside 1 to 18, e.g. 0 or 19, falls back to the cyan resource, the same as
        // index 1.
        return context.getResources().getColor(R.color.Material_cyan);
    }

    /**
     * Maps an accent index to a display label. Only indices 13 and 14 use the context, for
     * localized strings, so a null context fails only for those two.
     */
    public static final String getColorName(int color, BaseSettingsActivity context) {
		// Returned unchanged for any index not listed below.
		String colorName = "Unknown color";
        if (color == 1) {
            // Cyan8
            colorName = "Cyan";
        } else if (color == 2) {
            // Purple8
            colorName = "Purple";
        } else if (color == 3) {
            // Yellow8
            colorName = "Yellow";
        } else if (color == 4) {
            // Green8
            colorName = "Green";
        } else if (color == 5) {
            // Blue8
            colorName = "Blue";
        } else if (color == 6) {
            // Red8
            colorName = "Red";
        } else if (color == 7) {
            // pinkRed
            colorName = "Pink Red";
        } else if (color == 8) {
            // Orange8
            colorName = "Orange";
        } else if (color == 9) {
            // Blue Grey
            colorName = "Blue Grey";
        } else if (color == 10) {
            // 10=teal
            colorName = "Teal";
        } else if (color == 11) {
            // 11=limegreen
            colorName = "Lime Green" ;
        } else if (color == 12) {
            // 12=Gold
            colorName = "Gold";
        } else if (color == 15) {
            // 15=Indigo
            colorName = "Indigo";
        } else if (color == 16) {
            // 16=Brown
            colorName = "Brown";
        } else if (color == 17) {
            // 17=Mint
            colorName = "Mint";
        } else if (color == 13) {
            // white
            colorName = context.getString(R.string.white);
        } else if (color == 14) {
            // black
            colorName = context.getString(R.string.black);
        } else if (color == 18) {
            // 18=Light Teal
            colorName =  "Light Teal";
        }

		return colorName;
	}
	
	/**
	 * Chains the stored index into its color; with a null context this yields the fixed constant
	 * from getColorByIndex.
	 */
	public static final int getCurrentAccentColor(Context context) {
		int accent = getAccentColor(context);
		return AccentColorUtils.getColorByIndex(context, accent);
	}

	public static boolean isDarkColor(int color) {
		// Weighted channel sum using the common 0.299/0.587/0.114 luma weights, range 0 to 255.
		// Example: pure red gives 0.299*255 ≈ 76.2, which is at most 186, so it counts as dark;
		// white gives 255, so it does not.
		float luminance = 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color);
		return luminance <= 186f;
	}
	
	public static boolean needsLightText(int c) {
		// On API 23 and up, the answer depends on whether white text has a higher contrast ratio
		// against the color than black text; older versions use the luminance threshold in
		// isDarkColor.
		if(BPUtils.sdkAtLeast23) {
			// calculateContrast rejects a translucent background, so alpha is forced to fully
			// opaque first.
			final int color = ColorUtils.setAlphaComponent(c, 0xFF);
			return ColorUtils.calculateContrast(Color.BLACK, color) < ColorUtils.calculateContrast(Color.WHITE, color);
		} else {
			return isDarkColor(c);
		}
	}

	/**
	 * Per-channel sum clamped to 255; the alpha of both inputs is ignored and the result is
	 * opaque. Example: (200,100,0) plus (100,100,50) gives (255,200,50).
	 */
	public static int addColors(int c1, int c2) {
		final int red = Color.red(c1);
		final int red2 = Math.min(red + Color.red(c2), 255);
		
		final int green = Color.green(c1);
		final int green2 = Math.min(green + Color.green(c2), 255);
		
		final int blue = Color.blue(c1);
		final int blue2 = Math.min(blue + Color.blue(c2), 255);
		final int res = Color.rgb(red2, green2, blue2);
		return res;
	}
	
	/**
	 * Per-channel difference clamped at 0, with an opaque result. Example: (100,50,20) minus
	 * (50,80,20) gives (50,0,0).
	 */
	public static int subtractColors(int c1, int c2) {
		final int red = Color.red(c1);
		final int red2 = Math.max(red - Color.red(c2), 0);
		
		final int green = Color.green(c1);
		final int green2 = Math.max(green - Color.green(c2), 0);
		
		final int blue = Color.blue(c1);
		final int blue2 = Math.max(blue - Color.blue(c2), 0);
		final int res = Color.rgb(red2, green2, blue2);
		return res;
	}
	
	public static int withAlpha(int rgb, int alpha) {
		// Keeps the low 24 RGB bits and puts alpha in the top byte. Only the low 8 bits of alpha
		// survive the shift, so it should be 0 to 255. Example: 0x123456 with 128 gives
		// 0x80123456.
		return (rgb & 0xFFFFFF) | (alpha << 24);
	}
	
	/**
	 * Scales each channel by mult and clamps at 255, always returning an opaque color. Example:
	 * mult 1.5 turns a channel of 100 into 150 and a channel of 200 into 255.
	 */
	public static int brightenColor(int color, float mult) {
		final int alpha = 255;
		final int red = Math.min((int) (Color.red(color)*mult), 255);
		final int blue = Math.min((int) (Color.blue(color)*mult), 255);
		final int green = Math.min((int) (Color.green(color)*mult), 255);
		final int argb = Color.argb(alpha, red, green, blue);
		return argb;
	}

	/**
	 * Scales each channel by mult with only a lower clamp at 0, and returns an opaque color.
	 * Example: mult 0.5 turns (200,100,40) into (100,50,20).
	 */
	public static int darkenColor(int color, float mult) {
		final int alpha = 255;
		final int red = (int) Math.max((Color.red(color)*mult), 0);
		final int blue = (int) Math.max((Color.blue(color)*mult), 0);
		final int green = (int) Math.max((Color.green(color)*mult), 0);
		final int argb = Color.argb(alpha, red, green, blue);
		return argb;
	}
	
	/**
	 * Picks a theme style from the stored accent index. setTheme only affects views inflated
	 * afterwards, so this has to run before the activity sets its content. An index outside 1 to
	 * 18 leaves the current theme as it is.
	 */
	public static void applyThemeToActivity(AppCompatActivity activity) {
		final int accent = getAccentColor(activity);
		
		final boolean transparentTheme = BPUtils.sdkAtLeast22;
		
		if(accent == 1) {
			// Cyan8
			activity.setTheme(R.style.Theme_Transparent_NowPlaying);
		} else if (accent == 2) {
			// Purple8
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Purple);
		} else if(accent == 3) {
			// Yellow8
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Yellow);
		} else if(accent == 4) {
			// Green8
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Green);
		} else if(accent == 5) {
			// Blue8
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Blue);
		} else if(accent == 6) {
			// Red8
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Red);
		} else if (accent == 8) {
			// Orange8
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Orange);
		} else if (accent == 7) {
			// pinkRed
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_PinkRed);
		} else if (accent == 9) {
			// Blue Grey
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_BlueGrey);

		} else if (accent ==  10) {
			// teal
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Teal);

		} else if (accent ==  11) {
			// Lime Green
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_LimeGreen);
		} else if (accent ==  12) {
			// Gold
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Gold);
		} else if (accent == 13) {
			// White
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_White);
		} else if (accent == 14) {
			// Black
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Black);
		} else if (accent == 15) {
			// Indigo
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Indigo);
		} else if (accent == 16) {
			// Brown
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Brown);
		} else if (accent == 17) {
			// Mint
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Mint);
		} else if (accent == 18) {
			// light teal
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_TealLight);
		}

		final int savedListPosition = NowPlayingBaseActivity.savedListPosition;
		
		// In portrait layout, clear the translucent navigation bar flag
		if(BPUtils.isPortrait(activity.getResources())) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
	}
	
	/**
	 * Builds a dialog listing every accent option. The adapter draws the rows and marks the stored
	 * index, and DialogClickListener2 is handed the tapped position.
	 */
	public static void showColorPicker(final BaseSettingsActivity context) {
		
		final boolean materialTheme = BPUtils.sdkAtLeast22;
		
		// The Material dialog theme is applied through the wrapper whatever the API level, so the
		// builder inflates its views with that theme.
		ContextThemeWrapper theme = new ContextThemeWrapper(context, android.R.style.Theme_Material_Dialog);
		AlertDialog.Builder ab = new AlertDialog.Builder(theme);

		String title = context.getString(R.string.Select_X, context.getString(R.string.Color));
		ab.setTitle(title);
		ab.setCancelable(true);
		
		// Display order of the picker. The boolean marks an item as premium; the one-argument
		// items use ColorOption's own default.
		final ColorOption[] colors = new ColorOption[]{
				
				new ColorOption(1, false),
				new ColorOption(10, false),
				new ColorOption(18, true),
				new ColorOption(7, false),
				new ColorOption(17),
				new ColorOption(5),
				new ColorOption(12),


				new ColorOption(9, true),
				new ColorOption(15, true),
				new ColorOption(2, true),
				new ColorOption(6, true),
				new ColorOption(8, true),
				new ColorOption(3, true),
				new ColorOption(11, true),
				new ColorOption(4, true),
				new ColorOption(16, true),
				new ColorOption(13, true),
				new ColorOption(14, true)

	    };
		

		// Custom listadapter
		final ColorPickerAdapter adapter = new ColorPickerAdapter();
		// The adapter's fields are public and must all be set before the dialog asks for rows,
		// because getView reads every one of them.
		adapter.inflater = LayoutInflater.from(context);
		adapter.typeface = TypefaceLoader.getRegularTypeface(context);
		adapter.colors = colors;
		// The stored index; each option's index is compared against it to place the check mark.
		adapter.selectedColor = getAccentColor(context);
		adapter.context = context;

		// Gets the same array as the adapter, so a tapped position lines up with the option drawn
		// at that position.
		DialogClickListener2 listener = new DialogClickListener2(colors, context, 0);
		
		ab.setAdapter(adapter, listener);
		ab.setNegativeButton(android.R.string.cancel, null);
		// Any failure while showing is swallowed; the picker then simply does not appear.
		try {
			ab.show();
		}
		catch (Throwable e) {
		}
	}

}
