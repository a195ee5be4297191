/*
 * Supplies stock-style drawable ids for the previous, next, pause and play buttons through the
 * Controller overrides, from one shared instance that is created lazily.
 */
package app.controls;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;

/**
 * Stock-style button icons.
 */
public final class StockController extends Controller {
	public static StockController instance;

	/**
	 * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
	 * the second test under the class lock keeps two racing threads from building two instances.
	 */
	public static StockController getInstance() {
		if (instance == null) {
			synchronized (StockController.class) {
				if (instance == null) {
					instance = new StockController();
				}
			}
		}
		return instance;
	}

	@Override
	public int getPreviousResId() {
		return R.drawable.btn_stock_prev;
	}

	@Override
	public int getNextResId() {
		return R.drawable.btn_stock_next;
	}

	@Override
	public int getPauseResId() {
		return R.drawable.btn_stock_pause;
	}

	@Override
	public int getPlayResId() {
		return R.drawable.btn_stock_play;
	}
}
