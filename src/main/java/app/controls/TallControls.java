/*
 * Gives the tall layouts a play-button background that createBackground builds from the current
 * accent colour, and reports white icons for that background.
 */
package app.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.ui2.AccentColorUtils;
import app.ui2.CircleDrawable;

/**
 * Tall (concept) layouts: a shaded accent circle behind the play button.
 */
public final class TallControls extends ButtonStyle {
	@Override
	public Drawable getPlayBackground(Context c) {
		final int accent = AccentColorUtils.getCurrentAccentColor(c);
		return createBackground(c, accent);
	}

	@Override
	public boolean hasWhiteIcons(Context c) {
		return true;
	}
}
