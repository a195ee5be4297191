/*
 * Supplies the fixed resources for one player-control theme: background and placeholder colors,
 * button icons, controller layout, display name and footer controller. All of these are constants,
 * and tint colors pass through unchanged. ThemeProvider.getTheme returns the single shared
 * instance when the stored theme name is "Futuristic".
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;
import app.controls.FuturisticController;
import app.ui4.NowPlayingBaseActivity;

public final class FuturisticTheme extends Theme {

	public static FuturisticTheme instance;
	/**
	 * Creates the instance on the first call. The second null check inside the class lock lets a
	 * caller that waited on the lock return the object built by the caller ahead of it, instead of
	 * building another.
	 */
	public static FuturisticTheme getInstance() {
		if (instance == null) {
			synchronized (FuturisticTheme.class) {
				if (instance == null) {
					instance = new FuturisticTheme();
				}
			}
		}
		return instance;
	}

	@Override
	public final int getBackgroundColor() {
		return 0xff070707;
	}

	@Override
	public final int getFullThemeDrawable() {
		return R.drawable.theme_full_futuristic;
	}

	@Override
	public final int getPreviousIcon() {
		return R.drawable.btn_fut_prev;
	}

	@Override
	public final int getPlayIcon() {
		return R.drawable.btn_fut_play;
	}

	@Override
	public final int getNextIcon() {
		return R.drawable.btn_fut_next;
	}

	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_fut;
	}

	@Override
	public final int applyTint(int color) {
		return color;
	}

	@Override
	public final String getName() {
		return "Futuristic";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		return new ColorDrawable(0xff131313);
	}

	@Override
	public final Controller getFooterStyle() {
		// Lazily fills FuturisticController's public static field, so later calls return that same
		// controller.
		if (FuturisticController.instance == null) {
			synchronized (FuturisticController.class) {
				if (FuturisticController.instance == null) {
					FuturisticController.instance = new FuturisticController();
				}
			}
		}
		return FuturisticController.instance;
	}

	@Override
	public final boolean supportsColorTint() {
		return true;
	}


}
