/*
 * Returns fixed material drawable ids for previous, next, pause and play. MaterialController,
 * ImmersiveController and Concept3Controller override none of them, so a change here changes all
 * three.
 */
package app.controls;

import com.musicplayer.blackplayerfree.R;

import app.ui.bitmap.Controller;

/**
 * The material button icons, which the material, immersive and concept 3 controllers share.
 */
public abstract class MaterialIconController extends Controller {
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
