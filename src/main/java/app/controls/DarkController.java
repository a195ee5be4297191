/*
 * Returns the fixed dark-set drawable ids for the four transport buttons. instance is a bare
 * static field with no factory, so nothing here creates it.
 */
package app.controls;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;

/**
 * Button icons of the dark theme.
 */
public final class DarkController extends Controller {
	public static DarkController instance;

	@Override
	public int getPreviousResId() {
		return R.drawable.btn_ng_prev;
	}

	@Override
	public int getNextResId() {
		return R.drawable.btn_ng_next;
	}

	@Override
	public int getPauseResId() {
		return R.drawable.btn_ng_pause;
	}

	@Override
	public int getPlayResId() {
		return R.drawable.btn_ng_play;
	}
}
