/*
 * Returns no background, so the layout's own circle stays for the screen to colour; icons are
 * always reported white.
 */
package app.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Filled circle behind the play button; the now-playing screen colours it from the artwork.
 */
public final class ImmersiveControls extends ButtonStyle {
	@Override
	public Drawable getPlayBackground(Context c) {
		return null;
	}

	@Override
	public boolean hasWhiteIcons(Context c) {
		return true;
	}
}
