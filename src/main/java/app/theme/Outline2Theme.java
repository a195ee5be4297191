/*
 * Defines the "Outline 2" control theme: a black background, Material-style icons, its own
 * controller layout and a flat dark placeholder, with tint colors returned unchanged. Its button
 * style is chosen per call from two settings, and it shares ImmersiveController for the footer.
 * Apart from layout, name and full-theme drawable, it behaves like the Immersive theme.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

import app.controls.ButtonControls;
import app.ui.bitmap.Controller;
import app.controls.ImmersiveController;
import app.controls.ImmersiveControls;
import app.library.Prefs;
import app.ui4.NowPlayingBaseActivity;
import app.ui5.NowPlayingFragment;

public final class Outline2Theme extends Theme {
	public static Outline2Theme instance;
	/**
	 * The first call builds the instance. The inner check under the class lock lets a waiting
	 * caller reuse it.
	 */
	public static Outline2Theme getInstance() {
		if (instance == null) {
			synchronized (Outline2Theme.class) {
				if (instance == null) {
					instance = new Outline2Theme();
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
		return R.drawable.theme_full_outline2;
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
		return R.layout.fragment_controller_outline2;
	}

	@Override
	public final int applyTint(int color) {
		return color;
	}

	@Override
	public final String getName() {
		return "Outline 2";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		return new ColorDrawable(0xff151515);
	}

	@Override
	public final ButtonStyle createEffect(Context c) {
		// Returns ImmersiveControls when color buttons are on or the UI is dominating. Only when
		// both checks fail does ButtonControls(3) apply, and a new object is made each time.
		if (NowPlayingFragment.useColorButtons(c) || Prefs.isDominatingUi(c)) {
			return new ImmersiveControls();
		}
		return new ButtonControls(3);
	}

	@Override
	public final Controller getFooterStyle() {
		return ImmersiveController.getInstance();
	}

}
