package app.controls;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;

/**
 * Button icons of the immersive, outline 2, concept 2 and elegant themes.
 */
public final class ImmersiveController extends Controller {
	public static ImmersiveController instance;

	public static ImmersiveController getInstance() {
		if (instance == null) {
			synchronized (ImmersiveController.class) {
				if (instance == null) {
					instance = new ImmersiveController();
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
