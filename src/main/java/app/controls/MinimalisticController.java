/*
 * Maps previous, next, pause and play to fixed minimalistic drawable ids; this class never assigns
 * instance.
 */
package app.controls;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;

/**
 * Minimalistic button icons.
 */
public final class MinimalisticController extends Controller {
	public static MinimalisticController instance;

	@Override
	public int getPreviousResId() {
		return R.drawable.btn_min_prev;
	}

	@Override
	public int getNextResId() {
		return R.drawable.btn_min_next;
	}

	@Override
	public int getPauseResId() {
		return R.drawable.btn_min_pause;
	}

	@Override
	public int getPlayResId() {
		return R.drawable.btn_min_play;
	}
}
