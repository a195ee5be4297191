/*
 * Defines the "Material 2" control theme as constants: a dark grey background, Material-style
 * icons, its controller layout and a mostly transparent white placeholder. createEffect builds a
 * fresh MaterialControls per call, and the footer is the shared MaterialController instance. Tint
 * colors are returned unchanged.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

import app.ui.bitmap.Controller;
import app.controls.MaterialController;
import app.controls.MaterialControls;
import app.ui4.NowPlayingBaseActivity;

public final class Material2Theme extends Theme {
	public static Material2Theme instance;
	/**
	 * Creates a lazy single instance. The repeated null check inside the class lock keeps a caller
	 * that waited from building a second one.
	 */
	public static Material2Theme getInstance() {
		if (instance == null) {
			synchronized (Material2Theme.class) {
				if (instance == null) {
					instance = new Material2Theme();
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
		return 0xff202020;
	}

	@Override
	public final int getFullThemeDrawable() {
		return R.drawable.theme_full_material2;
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
		return R.layout.fragment_controller_material2;
	}

	@Override
	public final int applyTint(int color) {
		return color;
	}

	@Override
	public final String getName() {
		return "Material 2";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		// The alpha byte 0x1a (26 of 255, about 10%) sits over white, so the placeholder shows the
		// surface beneath it almost unchanged.
		return new ColorDrawable(0x1affffff);
	}

	@Override
	public final ButtonStyle createEffect(Context c) {
		return new MaterialControls();
	}

	@Override
	public final Controller getFooterStyle() {
		return MaterialController.getInstance();
	}

}
