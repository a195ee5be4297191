/*
 * Describes the "Stock 2" control theme: constant stock icons, layout, background and name, a
 * top-to-bottom gradient placeholder and the shared StockController footer. Unlike most themes,
 * applyTint alters the color it is given.
 */
package app.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;
import app.controls.StockController;
import app.ui4.NowPlayingBaseActivity;

public final class Stock2Theme extends Theme {

	public static Stock2Theme instance;
	/**
	 * Creates a lazy single instance, re-checked inside the class lock so that a waiting caller
	 * reuses it.
	 */
	public static Stock2Theme getInstance() {
		if (instance == null) {
			synchronized (Stock2Theme.class) {
				if (instance == null) {
					instance = new Stock2Theme();
				}
			}
		}
		return instance;
	}

	@Override
	public final int getBackgroundColor() {
		return 0xff070809;
	}

	@Override
	public final int getFullThemeDrawable() {
		return R.drawable.theme_full_stock2;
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
		return R.layout.fragment_controller_stock2;
	}

	@Override
	public final int applyTint(int color) {
		// The bitwise AND keeps only the alpha bits that are also set in 0x66 and leaves RGB
		// untouched. For example, 0xff336699 becomes 0x66336699, while alpha 0x80 gives 0x80 &
		// 0x66 = 0x00, which is fully transparent.
		return 0x66ffffff & color;
	}

	@Override
	public final String getName() {
		return "Stock 2";
	}

	@Override
	public final Drawable getPlaceholderDrawable(NowPlayingBaseActivity context) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff020202, 0xff222836 });
	}

	@Override
	public final Controller getFooterStyle() {
		return StockController.getInstance();
	}

	@Override
	public final boolean isClassic() {
		return true;
	}

}
