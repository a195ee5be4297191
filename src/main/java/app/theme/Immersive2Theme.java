/*
 * Describes the "Immersive 2" control theme as a set of constant resources: a black background,
 * the Material-style previous, play and next icons, its own controller layout and a flat
 * placeholder color. Each call to createEffect builds a new Immersive2Controls, while the footer
 * controller is the shared one from MaterialController.getInstance.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

import app.ui.bitmap.Controller;
import app.controls.Immersive2Controls;
import app.controls.MaterialController;
import app.ui4.NowPlayingBaseActivity;

public final class Immersive2Theme extends Theme {
	public static Immersive2Theme instance;
	/**
	 * Returns one lazily built instance. The check is repeated under the class lock so that a
	 * caller that waited reuses the object made before it.
	 */
	public static Immersive2Theme getInstance() {
		if (instance == null) {
			synchronized (Immersive2Theme.class) {
				if (instance == null) {
					instance = new Immersive2Theme();
				}
			}
		}
		return instance;
	}

	@Override
	public final boolean isClassic() {
		return true;
	}

	@Override
	public final int getBackgroundColor() {
		return 0xff000000;
	}

	@Override
	public final int getFullThemeDrawable() {
		return R.drawable.theme_full_immersive2;
	}

	@Override
	public final int getPreviousIcon() {
		return R.drawable.btn_mtl_previous;
	}

	@Override
	public final int getPlayIcon() {
		return R.drawable.btn_mtl_play;
	}

	@Override
	public final int getNextIcon() {
		return R.drawable.btn_mtl_next;
	}

	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_immersive2;
	}

	@Override
	public final int applyTint(int color) {
		// No masking is applied here, so a color such as 0xff336699 comes back as 0xff336699.
		return color;
	}

	@Override
	public final String getName() {
		return "Immersive 2";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		return new ColorDrawable(0xff151515);
	}

	@Override
	public final ButtonStyle createEffect(Context c) {
		return new Immersive2Controls();
	}

	@Override
	public final Controller getFooterStyle() {
		return MaterialController.getInstance();
	}

}
