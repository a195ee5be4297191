package app.controls;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;

/**
 * Material button icons, shared by the classic, material, concept and outline themes.
 */
public final class MaterialController extends Controller {
	public static MaterialController instance;

	public static MaterialController getInstance() {
		if (instance == null) {
			synchronized (MaterialController.class) {
				if (instance == null) {
					instance = new MaterialController();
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
