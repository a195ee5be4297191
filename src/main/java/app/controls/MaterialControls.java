/*
 * Reads the accent on every call, so a new accent shows the next time a background is built. The
 * pressed state uses the accent darkened with factor 0.8.
 */
package app.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.ui2.AccentColorUtils;
import app.ui2.CircleDrawable;

/**
 * Material play button: an accent-coloured circle with white icons.
 */
public final class MaterialControls extends ButtonStyle {
	@Override
	public Drawable getPlayBackground(Context c) {
		final int accent = AccentColorUtils.getCurrentAccentColor(c);
		return CircleDrawable.createPressSelector(c, accent, AccentColorUtils.darkenColor(accent, 0.8f), 200);
	}

	@Override
	public boolean hasWhiteIcons(Context c) {
		return true;
	}
}
