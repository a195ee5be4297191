/*
 * Puts loaded cover bitmaps into a genre view and fades it to full opacity over 120 milliseconds
 * with a shared interpolator.
 */
package app.ui2;

import com.ixvivio.bpcommon.view.GenreDrawableView;

import java.util.List;

import app.library.AlbumArtCollector;

/**
 * Runs on the UI thread: shows the covers loaded for a genre tile and fades the tile in (the
 * adapter hid it while loading).
 */
public final class GenreImageUpdate implements Runnable {
	public List bitmaps;
	public GenreDrawableView view;

	@Override
	public final void run() {
		// Both fields must be set before run; a null view throws here.
		view.setAlbums(bitmaps);
		view.animate().alpha(1.0F).setInterpolator(AlbumArtCollector.interpolator).setDuration(120L).start();
	}
}
