/*
 * Base of the play-button styles. Subclasses supply the play background and the icon colour, and
 * the previous and next buttons share styleSide, which paints a circular press selector in
 * getSidePressedColor. The default pressed colour applies to every style that does not override
 * it, and returning 0 leaves the layout's background in place. styleSide is final, so a subclass
 * changes the side buttons through the colour or by overriding stylePrevious and styleNext.
 */
package app.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.ui2.AccentColorUtils;
import app.ui2.CircleDrawable;

/**
 * Backgrounds of a player theme's previous, play and next buttons.
 */
public abstract class ButtonStyle {
	/** Background of the play button, or null to keep the layout's. */
	public abstract Drawable getPlayBackground(Context c);

	/** True if the play/pause icons are drawn white on the play background. */
	public abstract boolean hasWhiteIcons(Context c);

	/** Pressed-state colour of the previous/next buttons; 0 leaves them unstyled. */
	public int getSidePressedColor(Context c) {
		return 0x33FFFFFF;
	}

	public void stylePrevious(Context c, View button) {
		styleSide(c, button);
	}

	public void styleNext(Context c, View button) {
		styleSide(c, button);
	}

	public final void styleSide(Context c, View button) {
		final int pressed = getSidePressedColor(c);
		if (pressed != 0) {
			button.setBackgroundDrawable(CircleDrawable.createPressSelector(c, 0, pressed, 200));
		}
	}

	/** Play background shaded from color to a darker tone of it. */
	public Drawable createBackground(Context c, int color) {
		GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
				new int[] { color, AccentColorUtils.darkenColor(color, 0.7f) });
		d.setShape(GradientDrawable.OVAL);
		return d;
	}
}
