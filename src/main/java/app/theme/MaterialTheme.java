/*
 * Describes the "Material" control theme with constant resources: a dark grey background,
 * Material-style icons, its own controller layout and a flat near-black placeholder. It shares
 * MaterialControls and MaterialController with Material 2. It differs in layout, full-theme
 * drawable and placeholder, and it reports no support for color tint, while applyTint still
 * returns colors unchanged.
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

public final class MaterialTheme extends Theme {
	public static MaterialTheme instance;
	/**
	 * Created on the first call. The second null check under the class lock stops a waiting caller
	 * from making another instance.
	 */
	public static MaterialTheme getInstance() {
		if (instance == null) {
			synchronized (MaterialTheme.class) {
				if (instance == null) {
					instance = new MaterialTheme();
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
		return R.drawable.theme_full_material;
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
		return R.layout.fragment_controller_material;
	}

	@Override
	public final int applyTint(int color) {
		return color;
	}

	@Override
	public final String getName() {
		// Must equal the "Material" key that ThemeProvider.getTheme matches against the stored
		// controller_theme preference.
		return "Material";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		return new ColorDrawable(0xff191919);
	}

	@Override
	public final ButtonStyle createEffect(Context c) {
		return new MaterialControls();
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
