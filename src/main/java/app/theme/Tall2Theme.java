/*
 * Describes the "Tall 2" control theme with constant resources: a black background, Material-style
 * icons, its own layout and a flat dark placeholder. It has no getInstance of its own;
 * ThemeProvider.getTheme builds the instance and stores it in the public static field. Each
 * createEffect call makes a new TallControls, the footer is the shared MaterialController, and the
 * theme reports no color-tint support.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

import app.ui.bitmap.Controller;
import app.controls.MaterialController;
import app.controls.TallControls;
import app.ui4.NowPlayingBaseActivity;

public final class Tall2Theme extends Theme {
	// Created lazily by ThemeProvider
	public static Tall2Theme instance;

	@Override
	public final int getBackgroundColor() {
		return 0xff000000;
	}

	@Override
	public final int getFullThemeDrawable() {
		return R.drawable.theme_full_tall1;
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
		return R.layout.fragment_controller_tall2;
	}

	@Override
	public final int applyTint(int color) {
		return color;
	}

	@Override
	public final String getName() {
		// Matches the "Tall 2" key that ThemeProvider.getTheme tests before building this theme.
		return "Tall 2";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		return new ColorDrawable(0xff181818);
	}

	@Override
	public final ButtonStyle createEffect(Context c) {
		return new TallControls();
	}

	@Override
	public final Controller getFooterStyle() {
		return MaterialController.getInstance();
	}
	
	@Override
	public final boolean supportsColorTint() {
		return false;
	}

}
