/*
 * Chooses by kind. Kind 3 builds an outline selector from the current accent and a copy of it at
 * alpha 0x80, and every other kind gets the dark press circle. Only kind 0 reports white icons, so
 * kind 3 icons are not white.
 */
package app.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.ui2.AccentColorUtils;
import app.ui2.CircleDrawable;

/**
 * Flat round buttons: kind 0 (dark theme) a dark grey play circle, kind 3 an accent-coloured
 * outline around the play button.
 */
public final class ButtonControls extends ButtonStyle {
	public final int kind;

	public ButtonControls(int kind) {
		this.kind = kind;
	}

	@Override
	public Drawable getPlayBackground(Context c) {
		if (kind == 3) {
			final int accent = AccentColorUtils.getCurrentAccentColor(c);
			return CircleDrawable.createOutlineSelector(c, accent, AccentColorUtils.withAlpha(accent, 0x80));
		}
		return CircleDrawable.createPressSelector(c, 0xFF1E1E1E, 0xFF3A3A3A, 200);
	}

	@Override
	public boolean hasWhiteIcons(Context c) {
		return kind == 0;
	}
}
