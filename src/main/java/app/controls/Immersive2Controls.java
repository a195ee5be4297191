/*
 * Builds a new press selector on every call, with two colours that differ only in alpha, 0x40
 * against 0x80. Icons are always reported white.
 */
package app.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.ui2.AccentColorUtils;
import app.ui2.CircleDrawable;

/**
 * Translucent white circle behind the play button.
 */
public final class Immersive2Controls extends ButtonStyle {
	@Override
	public Drawable getPlayBackground(Context c) {
		return CircleDrawable.createPressSelector(c, 0x40FFFFFF, 0x80FFFFFF, 200);
	}

	@Override
	public boolean hasWhiteIcons(Context c) {
		return true;
	}
}
