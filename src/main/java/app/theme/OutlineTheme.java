/*
 * Defines the "Outline" control theme, which ThemeProvider also returns for unknown names and,
 * when BPUtils.sdkAtLeast26 is false, as the default. Its resources are constants: a black
 * background, Material-style icons, its own layout and a flat dark placeholder. createEffect picks
 * the button style per call from two settings, and the footer is the shared MaterialController. It
 * reports no color-tint support, while applyTint still passes colors through.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

import app.controls.ButtonControls;
import app.ui.bitmap.Controller;
import app.controls.ImmersiveControls;
import app.controls.MaterialController;
import app.library.Prefs;
import app.ui4.NowPlayingBaseActivity;
import app.ui5.NowPlayingFragment;

public final class OutlineTheme extends Theme {
	public static OutlineTheme instance;
	/**
	 * Creates a lazy single instance. The second null check under the class lock keeps a waiting
	 * caller from creating a duplicate.
	 */
	public static OutlineTheme getInstance() {
		if (instance == null) {
			synchronized (OutlineTheme.class) {
				if (instance == null) {
					instance = new OutlineTheme();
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
		return R.drawable.theme_full_outline;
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
		return R.layout.fragment_controller_outline;
	}

	@Override
	public final int applyTint(int color) {
		return color;
	}

	@Override
	public final String getName() {
		return "Outline";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		return new ColorDrawable(0xff181818);
	}

	@Override
	public final ButtonStyle createEffect(Context c) {
		// If either setting is on, the result is ImmersiveControls; if both are off, it is
		// ButtonControls(3).
		if (NowPlayingFragment.useColorButtons(c) || Prefs.isDominatingUi(c)) {
			return new ImmersiveControls();
		}
		return new ButtonControls(3);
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
