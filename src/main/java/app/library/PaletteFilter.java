/*
 * Keeps a swatch only when its lightness hsl[2], on a 0 to 1 scale, lies strictly between 0.05 and
 * 0.95. A lightness of 0.03 or 0.97 is dropped.
 */
package app.library;

import androidx.palette.graphics.Palette;

/**
 * Palette filter for cover colours: leaves out near-black and near-white swatches.
 */
public final class PaletteFilter implements Palette.Filter {
	@Override
	public boolean isAllowed(int rgb, float[] hsl) {
		return hsl[2] > 0.05f && hsl[2] < 0.95f;
	}
}
