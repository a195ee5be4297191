package app.controls;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;

/**
 * Button icons of the concept 3 theme.
 */
public final class Concept3Controller extends Controller {
	public static Concept3Controller instance;

	public static Concept3Controller getInstance() {
		if (instance == null) {
			synchronized (Concept3Controller.class) {
				if (instance == null) {
					instance = new Concept3Controller();
				}
			}
		}
		return instance;
	}

	@Override
	public int getPreviousResId() {
		return R.drawable.btn_mtl_previous;
	}

	@Override
	public int getNextResId() {
		return R.drawable.btn_mtl_next;
	}

	@Override
	public int getPauseResId() {
		return R.drawable.btn_mtl_pause;
	}

	@Override
	public int getPlayResId() {
		return R.drawable.btn_mtl_play;
	}
}
