/*
 * Describes the "Stock" control theme: constant stock icons, controller layout, name and a
 * background color that the flat placeholder repeats. applyTint masks the alpha of incoming
 * colors, and the footer is the shared StockController instance.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;
import app.controls.StockController;
import app.ui4.NowPlayingBaseActivity;

public final class StockTheme extends Theme {

	public static StockTheme instance;
	/**
	 * Creates a lazy single instance. The inner null check runs under the class lock so that a
	 * caller that waited reuses it.
	 */
	public static StockTheme getInstance() {
		if (instance == null) {
			synchronized (StockTheme.class) {
				if (instance == null) {
					instance = new StockTheme();
				}
			}
		}
		return instance;
	}

	@Override
	public final int getBackgroundColor() {
		return 0xff171717;
	}

	@Override
	public final int getFullThemeDrawable() {
		return R.drawable.theme_full_stock;
	}

	@Override
	public final int getPreviousIcon() {
		return R.drawable.btn_stock_prev;
	}

	@Override
	public final int getPlayIcon() {
		return R.drawable.btn_stock_play;
	}

	@Override
	public final int getNextIcon() {
		return R.drawable.btn_stock_next;
	}

	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_stock;
	}

	@Override
	public final int applyTint(int color) {
		// The AND with 0x77ffffff keeps RGB and only the alpha bits also in 0x77. For example,
		// 0xff112233 becomes 0x77112233, and alpha 0x88 gives 0x00.
		return 0x77ffffff & color;
	}

	@Override
	public final String getName() {
		return "Stock";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		return new ColorDrawable(0xff171717);
	}

	@Override
	public final Controller getFooterStyle() {
		return StockController.getInstance();
	}

}
