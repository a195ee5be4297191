/*
 * Holds colour filters that are built once when the class loads, and a lookup that leaves a
 * theme's button style to the theme itself. The lookup returns null when the activity or the theme
 * is missing.
 */
package app.controls;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.fragment.app.FragmentActivity;

import app.theme.Theme;

/**
 * Shared colour filters for player icons and the lookup of a theme's button style.
 */
public final class Palette2 {
	/** Paints every opaque pixel black, keeping alpha: white icons on light backgrounds. */
	public static final ColorMatrixColorFilter darkFilter = solidFilter(0);
	/** Paints every opaque pixel white, keeping alpha. */
	public static final ColorMatrixColorFilter whiteFilter = solidFilter(255);
	/** Light grey for secondary icons on dark backgrounds. */
	public static final ColorMatrixColorFilter iconFilter = solidFilter(0xCC);
	/** Dark grey tint for icons on light backgrounds. */
	public static final int darkIconColor = 0xFF3C3C3C;

	/** A filter that replaces the RGB channels with value and keeps the alpha channel. */
	public static ColorMatrixColorFilter solidFilter(int value) {
		// Each colour row has zero weights and value as its offset, and the alpha row copies
		// alpha. With value 255, a pixel (10, 200, 30, alpha 128) becomes (255, 255, 255, 128).
		return new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				0, 0, 0, 0, value,
				0, 0, 0, 0, value,
				0, 0, 0, 0, value,
				0, 0, 0, 1, 0 }));
	}

	/** The filter for play/pause icons drawn on a style's coloured play background. */
	public static ColorMatrixColorFilter getColorFilter() {
		// Always white, whatever the style.
		return whiteFilter;
	}

	/** The button style of the theme, or null when the theme keeps plain buttons. */
	public static ButtonStyle getButtonStyle(FragmentActivity activity, Theme theme) {
		if (activity == null || theme == null) {
			return null;
		}
		return theme.createEffect(activity);
	}
}
