/*
 * Maps the four transport buttons to fixed futuristic drawable ids. Unlike the material and
 * immersive controllers, which build theirs lazily, this class has no factory for instance.
 */
package app.controls;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;

/**
 * Futuristic button icons; the now-playing screen leaves them unfiltered.
 */
public final class FuturisticController extends Controller {
	public static FuturisticController instance;

	@Override
	public int getPreviousResId() {
		return R.drawable.btn_fut_prev;
	}

	@Override
	public int getNextResId() {
		return R.drawable.btn_fut_next;
	}

	@Override
	public int getPauseResId() {
		return R.drawable.btn_fut_pause;
	}

	@Override
	public int getPlayResId() {
		return R.drawable.btn_fut_play;
	}
}
