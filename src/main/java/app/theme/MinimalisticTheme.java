/*
 * Describes the "Minimalistic" control theme: constant icons, layout, background and name, plus
 * two behaviors that differ from most themes. applyTint ignores its argument and always yields
 * opaque white. The placeholder depends on whether Prefs.isTablet reports a tablet. The footer
 * controller is created lazily in MinimalisticController's public static field and reused
 * afterwards.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;
import app.controls.MinimalisticController;
import app.library.Prefs;
import app.ui4.NowPlayingBaseActivity;

public final class MinimalisticTheme extends Theme {

	public static MinimalisticTheme instance;
	/**
	 * Creates a lazy single instance, re-checked under the class lock so that a waiting caller
	 * reuses the one already made.
	 */
	public static MinimalisticTheme getInstance() {
		if (instance == null) {
			synchronized (MinimalisticTheme.class) {
				if (instance == null) {
					instance = new MinimalisticTheme();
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
		return R.drawable.theme_full_minimalistic;
	}

	@Override
	public final int getPreviousIcon() {
		return R.drawable.btn_min_prev;
	}

	@Override
	public final int getPlayIcon() {
		return R.drawable.btn_min_play;
	}

	@Override
	public final int getNextIcon() {
		return R.drawable.btn_min_next;
	}

	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_min;
	}

	@Override
	public final int applyTint(int color) {
		// Any input, for example 0xff336699 or 0, returns 0xffffffff.
		return 0xffffffff;
	}

	@Override
	public final String getName() {
		return "Minimalistic";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		// Tablets get a vertical gradient from the first color at the top to the second at the
		// bottom, and other devices get solid black. A new drawable is made on each call.
		if (Prefs.isTablet(context)) {
			return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff020202, 0xff202636 });
		}
		return new ColorDrawable(0xff000000);
	}

	@Override
	public final Controller getFooterStyle() {
		if (MinimalisticController.instance == null) {
			synchronized (MinimalisticController.class) {
				if (MinimalisticController.instance == null) {
					MinimalisticController.instance = new MinimalisticController();
				}
			}
		}
		return MinimalisticController.instance;
	}

}
